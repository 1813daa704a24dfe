package de.syrolio.sendtophone;

import android.content.Context;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Addresses of the file server and the local folders for received files.
 */
public class Globals {

    /**
     * The file server's host; a message URL containing it is a file on that server.
     */
    public static String getWebServerIP() {
        return "relay.example";
    }

    /**
     * Base URL of the stored files; a file is found under it as "messageId&fileName".
     */
    public static String getWebServerPath() {
        return "https://relay.example:8443/files/";
    }

    public static URL getUploadURL() {
        return toURL("https://relay.example:8443/upload");
    }

    public static URL getDeleteURL() {
        return toURL("https://relay.example:8443/delete");
    }

    private static URL toURL(String url) {
        try {
            return new URL(url);
        } catch (MalformedURLException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * One folder per kind of file under the app's external files dir. A null or unknown mime type
     * gives "others". The folder is not created here.
     */
    public static File getDirectory(Context context, String mimeType) {
        String folder = "others";
        if (mimeType != null) {
            if (mimeType.startsWith("image/")) {
                folder = "images";
            } else if (mimeType.equals("application/pdf")) {
                folder = "pdf";
            } else if (mimeType.startsWith("audio/")) {
                folder = "audio";
            } else if (mimeType.startsWith("video/")) {
                folder = "video";
            }
        }
        return new File(context.getExternalFilesDir(null), folder);
    }
}
