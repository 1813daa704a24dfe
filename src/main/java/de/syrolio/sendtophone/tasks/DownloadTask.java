/*
 * Downloads one file Entry from the web server in the background, saves it to the public Downloads
 * folder and, after success, asks the server to delete its copy. onPreExecute takes a partial wake
 * lock, doInBackground streams the response and publishes percentages, and onProgressUpdate writes
 * them into the shared entry on the main thread. onPostExecute releases the lock, sends a last
 * "download_progress" broadcast and stops the timer. In between, a timer thread broadcasts the
 * same entry every 200 ms so listeners can follow its progress. Most failures set the entry's
 * progress back to "0".
 */
package de.syrolio.sendtophone.tasks;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import de.syrolio.sendtophone.BackgroundService;
import de.syrolio.sendtophone.Globals;
import de.syrolio.sendtophone.model.Entry;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Timer;
import java.util.TimerTask;

public class DownloadTask extends AsyncTask<Entry, Integer, Entry> {

    private BackgroundService service;
    private PowerManager.WakeLock mWakeLock;
    private Integer progress;
    Timer myTimer;
    /**
     * Shared by three threads: the worker in doInBackground, the main thread in onProgressUpdate
     * and onPostExecute, and the timer thread that serializes it into broadcasts.
     */
    private Entry entry;

    public DownloadTask(BackgroundService context) {
        this.service = context;
        progress = 0;
        myTimer = new Timer();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        PowerManager pm = (PowerManager) service.getSystemService(Context.POWER_SERVICE);
        mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
        // Acquired without a timeout, so the CPU stays awake until onPostExecute releases it.
        mWakeLock.acquire();
    }

    @Override
    protected Entry doInBackground(Entry... entry) {
        this.entry = entry[0];
        // Replaces the constructor's timer, so the field holds the scheduled timer that
        // onPostExecute cancels.
        myTimer = new Timer();
        MyTimerTask myTask = new MyTimerTask();
        myTimer.scheduleAtFixedRate(myTask, 0, 200);
        InputStream input = null;
        OutputStream output = null;
        HttpURLConnection connection = null;
        boolean loaded = false;
        ContentResolver resolver = service.getContentResolver();

        try {
            // The file name is encoded, so spaces, "#", "%" or "&" in it reach the server as part
            // of the name.
            URL url = new URL(Globals.getWebServerPath() + entry[0].getId() + "&" + Uri.encode(entry[0].getMessage()));
            connection = (HttpURLConnection) url.openConnection();
            connection.connect();
            Log.i("Toast", "" + connection.getResponseCode());
            Log.i("Toast", "" + url.toString());
            // getContentLength gives -1 when the size is unknown, and integer division turns that
            // into 0 MB, so an unknown size never reaches the limit; 150,000,000 bytes gives 143
            // MB.
            int lenghtOfFile = connection.getContentLength();

            long lenghtOfFileInMB = lenghtOfFile / 1024 / 1024;

            //if download is restricted via settings, don't download
            SharedPreferences preferences = service.getSharedPreferences("de.syrolio.send2phone", Context.MODE_PRIVATE);
            // The limit is stored as a string; with the defaults it is active at 100 MB. A
            // non-numeric value throws NumberFormatException, which the generic catch turns into
            // NOT_LOADED.
            int mwAmount = Integer.parseInt(preferences.getString("MWAmount", "100"));

            if (preferences.getBoolean("MWActive", true)) {
                if (lenghtOfFileInMB >= mwAmount) {
                    // Returns before any stream is opened, so isLoading stays false and the entry
                    // is only marked not loaded.
                    if (!service.isConnectedWIFI()) {
                        connection.disconnect();
                        entry[0].setProgress(Entry.NOT_LOADED);
                        return entry[0];
                    }
                }
            }
            // Set before streaming, so the timer's broadcasts show the entry as loading.
            this.entry.setIsLoading(true);

            input = connection.getInputStream();

            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, this.entry.getMessage());
            values.put(MediaStore.MediaColumns.MIME_TYPE, this.entry.getType());

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                String file_path = Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_DOWNLOADS).toString();
                File file = new File(file_path, this.entry.getMessage());
                // "photo.jpg" becomes "photo(1).jpg"; if that exists too, the first dot is
                // replaced again, giving "photo(1)(2).jpg". The entry's message is changed in
                // place, so the saved name travels on with it.
                int i = 1;
                while (file.exists()) {
                    if (this.entry.getMessage().contains("."))
                        this.entry.setMessage(this.entry.getMessage().replaceFirst("\\.", "(" + i + ").")); //Ensures unique file name
                    else
                        this.entry.setMessage(this.entry.getMessage() + "(" + i + ")");//Ensures unique file name
                    file = new File(file_path, this.entry.getMessage());
                    i++;
                }
                File outputFile = new File(file_path + (file_path.endsWith(File.separator) ? "" : File.separator), this.entry.getMessage());
                // Canonical paths resolve ".." segments and links, so a name landing outside
                // Downloads throws here, and the generic catch marks the entry not loaded.
                if (!isInsideFolder(new File(file_path), file) || !isInsideFolder(new File(file_path), outputFile))
                    throw new IllegalArgumentException("Invalid file name: " + this.entry.getMessage());
                this.entry.setFileUri(Uri.fromFile(file));
                output = new FileOutputStream(outputFile);
            } else {
                values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS);
                // MediaStore places the file under Downloads through RELATIVE_PATH, and the
                // content Uri it returns becomes the entry's fileUri.
                this.entry.setFileUri(resolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, values));
                output = resolver.openOutputStream(this.entry.getFileUri());
            }

            byte data[] = new byte[4096];
            long downloaded = 0;
            int count;
            while ((count = input.read(data)) != -1) {
                // A cancelled task returns null; the finally block still disconnects and closes
                // the output.
                if (isCancelled()) {
                    input.close();
                    return null;
                }
                downloaded += count;

                if (lenghtOfFile > 0) {
                    // The +1 keeps any started download above "0": 2048 of 4096 bytes gives 51,
                    // while the full length gives 101.
                    publishProgress((int) ((downloaded / (double) lenghtOfFile) * 100 + 1));
                }
                // writing to file whas part of file was downloaded
                output.write(data, 0, count);
            }

            try {
                output.close();
                input.close();
                // Only after both streams close does progress become exactly "100", the LOADED
                // value.
                publishProgress(100);
                loaded = true;
            } catch (IOException e) {
                entry[0].setProgress(Entry.NOT_LOADED);
            }

        } catch (FileNotFoundException e) {
            // HttpURLConnection throws FileNotFoundException from getInputStream on an error
            // response; listeners get the entry as "message_deleted", and progress is left as it
            // was.
            Log.i("ss", "LLLL");
            Intent intent = new Intent("message_deleted");
            intent.putExtra("msg", this.entry);
            LocalBroadcastManager.getInstance(service).sendBroadcast(intent);
        } catch (IOException e) {
            e.printStackTrace();
            // Removes the partly written download; a file Uri is no content Uri the resolver takes.
            if (this.entry.getFileUri() != null) {
                if ("file".equals(this.entry.getFileUri().getScheme()))
                    new File(this.entry.getFileUri().getPath()).delete();
                else
                    resolver.delete(this.entry.getFileUri(), null, null);
            }
            entry[0].setProgress(Entry.NOT_LOADED);
        } catch (Exception e) {
            e.printStackTrace();
            entry[0].setProgress(Entry.NOT_LOADED);
        } finally {
            // Runs on every path, including the early returns for size limits and cancellation.
            if (connection != null) {
                connection.disconnect();
            }
            try {
                if (output != null)
                    output.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Only a finished download tells the server to delete its copy; after a failure it stays
        // there for the next try.
        if (!loaded)
            return entry[0];
        try {
            URL url = Globals.getDeleteURL();
            HttpURLConnection connection2 = (HttpURLConnection) url.openConnection();

            // This setter is static and applies to every HttpURLConnection in the process.
            HttpURLConnection.setFollowRedirects(true);
            connection2.setConnectTimeout(100000);
            connection2.setReadTimeout(100000);
            connection2.setDoOutput(true);
            //this is the header
            connection2.setRequestProperty("msgid", this.entry.getId());
            connection2.setRequestProperty("name", this.entry.getMessage());
            // getResponseCode sends the request; the server learns which file to delete only from
            // the msgid and name headers.
            int responseCode = connection2.getResponseCode();

            System.out.println(String.valueOf(responseCode));

        } catch (Exception e) {
            // A failed delete request marks the entry not loaded even though the file was saved.
            entry[0].setProgress(Entry.NOT_LOADED);
            e.printStackTrace();
        }
        return entry[0];
    }

    /**
     * Appending the separator stops a sibling such as "Downloads2" from passing as inside
     * "Downloads".
     */
    private static boolean isInsideFolder(File folder, File file) throws IOException {
        String folderPath = folder.getCanonicalPath();
        String filePath = file.getCanonicalPath();
        return filePath.startsWith(folderPath.endsWith(File.separator) ? folderPath : folderPath + File.separator);
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        // Runs on the main thread, while the timer thread reads the same entry.
        progress = values[0];
        entry.setProgress(String.valueOf(progress));

    }

    @Override
    protected void onPostExecute(Entry entry) {
        // Uses the field; the parameter is the same object, because doInBackground returns
        // entry[0]. This runs only for a task that was not cancelled.
        mWakeLock.release();
        this.entry.setIsLoading(false);
        Intent intent = new Intent("download_progress");
        Bundle bundle = new Bundle();
        bundle.putSerializable("entry", this.entry);
        intent.putExtras(bundle);
        LocalBroadcastManager.getInstance(service).sendBroadcast(intent);

        // Cancelled after the final broadcast, so the last message listeners get shows isLoading
        // false.
        myTimer.cancel();
    }

    /**
     * Runs on the timer thread and serializes whatever state the outer entry holds at that moment.
     */
    class MyTimerTask extends TimerTask {
        public void run() {
            Intent intent = new Intent("download_progress");
            Bundle bundle = new Bundle();
            bundle.putSerializable("entry", entry);
            intent.putExtras(bundle);
            LocalBroadcastManager.getInstance(service).sendBroadcast(intent);
        }
    }
}
