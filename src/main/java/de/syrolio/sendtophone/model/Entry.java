/*
 * Holds one item exchanged between a computer and the phone (a text, a link or a file offered for
 * download) and builds it from an incoming Task. generateEntryFromMessage sorts the message text
 * three ways. A web URL containing the server address becomes a downloadable file, named and typed
 * from the URL's last path segment. Any other URL becomes a link, and anything else stays plain
 * text. The progress string tracks the transfer: DownloadTask writes percentages into it and sets
 * the file Uri and loading flag, and isTransmitted reports completion once it reads "100". Being
 * Serializable lets instances travel in Intent extras.
 */
package de.syrolio.sendtophone.model;

import android.net.Uri;
import android.util.Patterns;
import android.webkit.MimeTypeMap;

import de.syrolio.sendtophone.Globals;

import java.io.Serializable;
import java.util.ArrayList;

public class Entry implements Serializable {

    String id;
    String message;
    String url;
    String senderId;
    Uri fileUri;
    String timestamp;
    boolean ownMessage;
    /**
     * Holds MESSAGE or LINK for texts and links, and for downloads the MIME type from MimeTypeMap,
     * which is null when the file extension is unknown.
     */
    String type;
    boolean isLoading;
    String progress;

    /**
     * Progress values are percent strings; DownloadTask writes intermediate values such as "51"
     * between these two ends.
     */
    public final static String NOT_LOADED = "0";
    public final static String LOADED = "100";
    public final static String MESSAGE = "message/msg";
    public final static String LINK = "message/www";
    public final static String OTHERS = "file/others";
    public final static String PDF = "pdf";
    public final static String AUDIO = "audio";
    public final static String VIDEO = "video";
    public final static String IMAGE = "image";

    public Entry(String id, String senderId, String message, String url, Uri fileUri, String timestamp, boolean ownMessage, String type, String progress) {
        this.id = id;
        this.senderId = senderId;
        this.message = message;
        this.url = url;
        this.fileUri = fileUri;
        this.timestamp = timestamp;
        this.ownMessage = ownMessage;
        this.type = type;//this refers to the mimetype and is only used for downloads-entries. For messages, the types are fixed.
        this.isLoading = false;
        this.progress = progress;
    }

    /**
     * Maps a MIME type to a display category, e.g. "audio/mpeg" to AUDIO; the two message
     * constants map to themselves and every unlisted type, such as "image/webp", falls to OTHERS.
     * A null argument throws NullPointerException, because a String switch calls hashCode on it.
     */
    private String getType(String mimetype) {
        String new_type = null;
        switch (mimetype) {
            case "image/gif":
            case "image/png":
            case "image/jpg":
            case "image/jpeg":
            case "image/bmp":
                new_type = IMAGE;
                break;
            case "application/pdf":
                new_type = PDF;
                break;
            case "audio/mp3":
            case "audio/wav":
            case "audio/midi":
            case "audio/mpeg":
                new_type = AUDIO;
                break;
            case "video/mp4":
            case "video/mpeg":
            case "video/quicktime":
            case "video/x-flv":
                new_type = VIDEO;
                break;
            case MESSAGE:
                new_type = MESSAGE;
                break;
            case LINK:
                new_type = LINK;
                break;
            default:
                new_type = OTHERS;
                break;
        }
        return new_type;
    }

    public static Entry generateEntryFromMessage(Task task, ArrayList<Registration> currendRegistrations, Uri fileUri) {

        String msg_id = task.getMessageId();
        String sender_name = task.getComputerName();
        // True when getFrom() differs from the computer name of the task.
        boolean ownMessage = !task.getFrom().equals(sender_name);
        String type = Entry.MESSAGE;
        String url = "";
        String message = task.getMessage();

        // Patterns.WEB_URL also matches host names written without a scheme, so these count as
        // URLs too.
        if (Patterns.WEB_URL.matcher(message).matches()) {// We find a URL!
            // For a server URL ending in "/notes.pdf", the message becomes "notes.pdf", the
            // extension "pdf" and the type "application/pdf"; the passed-in fileUri is kept only
            // in this branch.
            if (message.contains(Globals.getWebServerIP())) {
                url = message;
                message = url.substring(url.lastIndexOf("/") + 1);
                MimeTypeMap mime = MimeTypeMap.getSingleton();
                String ext = MimeTypeMap.getFileExtensionFromUrl(message);
                type = mime.getMimeTypeFromExtension(ext);

            } else {
                if (!message.startsWith("http://") && !message.startsWith("https://"))
                    message = "http://" + message;
                url = message;
                type = Entry.LINK;
                fileUri = null;
            }

        } else {
            fileUri = null;
        }
        String progress = Entry.NOT_LOADED;
        // Plain text, and every task whose getFrom() differs from the computer name, starts as
        // LOADED; only a file or link sent under the computer's name starts at NOT_LOADED.
        if ((!task.getFrom().equals(sender_name) || url.equals(""))) {
            progress = Entry.LOADED;
        }

        Entry currentMessage = new Entry(msg_id, sender_name, message, url, fileUri, task.getTime(), ownMessage, type, progress);
        return currentMessage;
    }


    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public Uri getFileUri() {
        return fileUri;
    }

    public void setFileUri(Uri fileUri) {
        this.fileUri = fileUri;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public boolean isOwnMessage() {
        return ownMessage;
    }

    public void setOwnMessage(boolean ownMessage) {
        this.ownMessage = ownMessage;
    }

    public String getSenderId() {
        return senderId;
    }

    public void setSenderId(String senderId) {
        this.senderId = senderId;
    }

    public String getType() {
        return type;
    }

    public boolean isLoading() {
        return isLoading;
    }

    public void setIsLoading(boolean isLoading) {
        this.isLoading = isLoading;
    }

    public String getProgress() {
        return progress;
    }

    public void setProgress(String progress) {
        this.progress = progress;
    }

    /**
     * Compares the exact string "100"; DownloadTask's rounding can briefly store "101", which does
     * not count as transmitted.
     */
    public boolean isTransmitted() {
        if (progress.equals(LOADED))
            return true;
        else return false;

    }
}
