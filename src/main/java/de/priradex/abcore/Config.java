package de.priradex.abcore;

/**
 * Settings the app gives the library, set before the library is used.
 */
public class Config {

    /**
     * Turns on LogIt's debug and error output (read once when LogIt is loaded).
     */
    public static boolean DEBUG = false;

    /**
     * The build switch for tracking; the user's choice is the Analytics opt-out on top of it.
     */
    public static boolean TRACKING_ENABLED = true;

    /**
     * Drawable resource ids of the app icon; 0 = unset.
     */
    public static int APP_ICON = 0;
    public static int APP_ICON_LARGE = 0;

    /**
     * The app's name; null = unset.
     */
    public static String APP_NAME = null;
}
