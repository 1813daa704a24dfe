package de.syrolio.sendtophone.tasks;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import de.syrolio.sendtophone.BackgroundService;
import de.syrolio.sendtophone.PathHelper;
import de.syrolio.sendtophone.model.Entry;
import de.syrolio.sendtophone.model.Task;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Uploads a file entry to the file server, which stores it as "messageId&name", broadcasts its
 * progress on "download_progress" and hands the result to BackgroundService.sendUpload.
 */
public class UploadTask extends AsyncTask<URL, Integer, Boolean> {

    private Context context;
    private String fileName;
    private Entry entry;
    private BackgroundService service;
    private Task task;

    public UploadTask(Context context, String fileName, Entry entry, BackgroundService service, Task task) {
        this.context = context;
        this.fileName = fileName;
        this.entry = entry;
        this.service = service;
        this.task = task;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        entry.setIsLoading(true);
    }

    /**
     * POSTs the file bytes as the body, with the message id and the file name as the headers
     * "msgid" and "name". Succeeds only when the server answers 2xx.
     */
    @Override
    protected Boolean doInBackground(URL... url) {
        HttpURLConnection connection = null;
        ContentResolver resolver = context.getContentResolver();
        try {
            // The size is only needed for the percentage; an unknown size shows none.
            long length = PathHelper.getFileSize(context, entry.getFileUri());

            connection = (HttpURLConnection) url[0].openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setConnectTimeout(100000);
            connection.setReadTimeout(100000);
            connection.setChunkedStreamingMode(4096);
            connection.setRequestProperty("Content-Type", "application/octet-stream");
            connection.setRequestProperty("msgid", entry.getId());
            connection.setRequestProperty("name", fileName);

            try (InputStream input = resolver.openInputStream(entry.getFileUri());
                 OutputStream output = connection.getOutputStream()) {
                byte data[] = new byte[4096];
                long uploaded = 0;
                int count;
                while ((count = input.read(data)) != -1) {
                    output.write(data, 0, count);
                    uploaded += count;
                    // At most 99 here: only onPostExecute makes the entry "100".
                    if (length > 0)
                        publishProgress((int) Math.min(99, uploaded * 100 / length));
                }
            }

            int responseCode = connection.getResponseCode();
            Log.i("UploadTask", "HTTP " + responseCode + " for " + fileName);
            return responseCode / 100 == 2;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        entry.setProgress(String.valueOf(values[0]));
        Intent intent = new Intent("download_progress");
        Bundle bundle = new Bundle();
        bundle.putSerializable("entry", entry);
        intent.putExtras(bundle);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Runs after every progress update, so the final "100" or "0" is what sendUpload sees.
     */
    @Override
    protected void onPostExecute(Boolean uploaded) {
        entry.setProgress(uploaded ? Entry.LOADED : Entry.NOT_LOADED);
        service.sendUpload(task, entry);
    }
}
