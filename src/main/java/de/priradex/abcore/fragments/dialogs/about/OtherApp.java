package de.priradex.abcore.fragments.dialogs.about;

/**
 * One entry of the other-apps list, filled from one JSON object.
 */
public class OtherApp {
    String app;       // name of the app
    String slogan;
    String url;       // link to open when clicked
    String imageURL;  // icon
}
