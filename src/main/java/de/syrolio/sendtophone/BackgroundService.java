/*
 * Runs as a foreground service that keeps a websocket link, an in-memory list of registrations
 * with their entries, and a SQLite copy of both in step, and announces changes to the app's
 * screens through local "MESSENGER" broadcasts. onStartCommand has to run before the other
 * methods, because it loads the registrations and creates the database helper, the Gson instance
 * and the websocket that they use. The task methods (register, rename, version, delete, new or
 * loaded message) update the matching Registration in values, write the database, then broadcast.
 * Outgoing tasks go through send or sendUpload, which encrypt message text for premium
 * registrations before serializing it to JSON. Three local receivers react to download progress,
 * connectivity changes and message deletion, and the connectivity receiver reopens the socket.
 */
package de.syrolio.sendtophone;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ServiceInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;
import android.util.Patterns;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import de.syrolio.sendtophone.activities.MainActivity;
import de.syrolio.sendtophone.db.SQLLiteHelper;
import de.syrolio.sendtophone.model.Entry;
import de.syrolio.sendtophone.model.Registration;
import de.syrolio.sendtophone.model.Task;
import de.syrolio.sendtophone.tasks.DownloadTask;
import de.syrolio.sendtophone.tasks.UploadTask;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

import org.java_websocket.exceptions.WebsocketNotConnectedException;
import org.jivesoftware.smackx.pubsub.FormType;

public class BackgroundService extends Service {
    /**
     * Returned by onBind; its getService hands bound clients this instance.
     */
    private final IBinder mBinder = new ServiceBinder();
    /**
     * Set from the last connectivity broadcast; connectToSocket and the send failure paths
     * reconnect only when it is true.
     */
    boolean isConnected = false;
    /**
     * True only when the last connectivity broadcast reported Wi-Fi and connected.
     */
    boolean isConnectedWIFI = false;
    private BroadcastReceiver mDataLoadReveiver;
    private BroadcastReceiver mInternetReveiver;
    private BroadcastReceiver mMessageDelection;
    /**
     * Reread from shared preferences in onStartCommand and connectToSocket; null when no "ID" key
     * is stored, which stops connectToSocket from connecting.
     */
    public String ID = "";
    SQLLiteHelper sqlLiteHelper;

    /**
     * Registrations loaded from the database in onStartCommand; null until then, so methods that
     * walk it need a start command first.
     */
    ArrayList<Registration> values;
    private int serviceState;
    /**
     * Created unconnected in onStartCommand and replaced by a fresh instance each time
     * connectToSocket runs.
     */
    WebSocket webSocket;

    Gson gson;
    URI uri;
    private Handler mHandler;
    private int mInterval = 5000;
    /**
     * Notification id passed to startForeground for the ongoing notification.
     */
    final int FOREGROUND_SERVICE_ID = 54312;

    Runnable mStatusChecker;

    FragmentManager stm;

    /**
     * Promotes the service to the foreground with a persistent notification and builds the three
     * broadcast receivers; the receivers are registered only later, in onStartCommand.
     */
    @Override
    public void onCreate() {

        super.onCreate();
        // The network receiver is enabled on the main looper after a 3000 ms delay, not at once.
        Handler h = new Handler(Looper.getMainLooper());
        h.postDelayed(new Runnable() {
            @Override
            public void run() {
                new NetworkReciever().enable(getApplicationContext());
            }
        }, 3000);
        serviceState = 0;


        Intent notificationIntent = new Intent(this, MainActivity.class);
        PendingIntent pendingIntent;
        // Pending intents can be triggered by external applications so you
        // should always guarantee the app that receives the pending intent is
        // aware about the internal purpose of this intent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pendingIntent = PendingIntent.getActivity(getBaseContext(), 0, notificationIntent, PendingIntent.FLAG_MUTABLE);
        } else {
            // Before Android 12 no mutability flag is needed, so 0 is passed.
            pendingIntent = PendingIntent.getActivity(getBaseContext(), 0, notificationIntent, 0);
        }

// Create a notification object
        String channelId = createChannel();

        Notification notification = new NotificationCompat.Builder(this, channelId)

                .setSmallIcon(R.drawable.ic_launcher_transparent).setContentTitle(getResources().getString(R.string.background_on_title))
                .setPriority(Notification.PRIORITY_MAX).setContentText(getResources().getString((R.string.background_on_msg))).setOngoing(true)
                .setContentIntent(pendingIntent).build();
        // Foreground, no-clear and ongoing flags are set on the built notification, so the user
        // cannot swipe it away.
        notification.flags = notification.flags | Notification.FLAG_FOREGROUND_SERVICE;
        notification.flags = notification.flags | Notification.FLAG_NO_CLEAR;
        notification.flags = notification.flags | Notification.FLAG_ONGOING_EVENT;

        // Android 14 and later require a foreground service type, so remote messaging is declared
        // there; older versions use the two-argument form.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            startForeground(FOREGROUND_SERVICE_ID, notification);
        } else {
            startForeground(FOREGROUND_SERVICE_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_REMOTE_MESSAGING);

        }
        getSharedPreferences("de.syrolio.send2phone", MODE_PRIVATE);
        Log.i("dffff", "sdff");
        // Handles "download_progress" broadcasts, including those from sendUpload: the carried
        // entry's progress, file URI and loading flag are copied onto each in-memory entry with
        // the same id, stored and rebroadcast as UPDATE.
        mDataLoadReveiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                // Any exception, such as missing extras or values still null, is swallowed and the
                // rest of the walk is dropped.
                try {

                    Entry loadedEntry = (Entry) intent.getExtras().getSerializable("entry");


                    // Walks a copy of the registration list, so changes to values during the walk
                    // do not break the outer loop; each entry list is still the live one.
                    ArrayList<Registration> registrationsCopy = new ArrayList<>(values);

                    for (Registration r : registrationsCopy) {
                        for (Entry e : r.getEntries()) {
                            // Matching is by entry id alone, across all registrations, so each
                            // duplicate id is updated and broadcast.
                            if (e.getId().equals(loadedEntry.getId())) {
                                e.setProgress(loadedEntry.getProgress());
                                e.setFileUri(loadedEntry.getFileUri());
                                e.setIsLoading(loadedEntry.isLoading());
                                sqlLiteHelper.updateMessageIntoDb(e);
                                Intent intentRestored = new Intent("MESSENGER");
                                intentRestored.putExtra("msg", Task.Type.UPDATE);
                                intentRestored.putExtra("ent", e);
                                LocalBroadcastManager.getInstance(BackgroundService.this).sendBroadcast(intentRestored);
                            }
                        }
                    }

                } catch (Exception e) {

                }
            }
        };
        // Reacts to connectivity broadcasts after a 3000 ms delay on the main looper, updates both
        // connection flags and rebuilds the socket when connected.
        mInternetReveiver = new BroadcastReceiver() {

            @Override
            public void onReceive(final Context context, final Intent intent) {

                Handler h = new Handler(Looper.getMainLooper());
                h.postDelayed(new Runnable() {

                    public void run() {

                        // Missing extras default to false, so a broadcast without them counts as
                        // disconnected.
                        boolean isWifiConnection = intent.getBooleanExtra("isWiFi", false);
                        boolean isMobileData = intent.getBooleanExtra("isMobile", false);
                        isConnected = intent.getBooleanExtra("isConnected", false);
                        Log.i("NETWORK BG", "isWifi: " + String.valueOf(isWifiConnection) + ", isMobile: " + String.valueOf(isMobileData) + ",isConnected: " + String.valueOf(isConnected));
                        if (isWifiConnection) {


                            if (isConnected) {

                                isConnectedWIFI = true;
                            } else {
                                Log.i("APP_TAG", "Wi-Fi - DISCONNECTED");
                                isConnectedWIFI = false;

                            }

                        } else if (isMobileData) {

                            if (isConnected) {
                                Log.i("APP_TAG", "Mobile - CONNECTED");
                                isConnectedWIFI = false;

                            } else {
                                Log.i("APP_TAG", "Mobile - DISCONNECTED");
                                isConnectedWIFI = false;

                            }

                        } else {
                            isConnectedWIFI = false;

                        }

                        // Any connected report closes an open socket and builds a new one through
                        // connectToSocket, so a network switch gets a fresh connection.
                        if (isConnected) {

                            if (webSocket.getConnection().isOpen())
                                webSocket.getConnection().close();
                            connectToSocket();
                        }


                    }
                }, 3000);
            }
        };
        // Handles "message_deleted": each in-memory entry with the carried id is removed from the
        // database and broadcast as DELETE_MSG; the in-memory entry lists stay as they are.
        mMessageDelection = new BroadcastReceiver() {

            @Override
            public void onReceive(final Context context, final Intent intent) {
                {

                    // This receiver reads the entry under the "msg" key, unlike the download
                    // receiver's "entry".
                    Entry receivedEntry = (Entry) intent.getExtras().getSerializable("msg");

                    for (Registration r : values) {
                        for (Entry e : r.getEntries()) {
                            if (e.getId().equals(receivedEntry.getId())) {


                                sqlLiteHelper.removeSingleMsg(e.getId());
                                Intent intentRestored = new Intent("MESSENGER");
                                intentRestored.putExtra("msg", Task.Type.DELETE_MSG);
                                intentRestored.putExtra("ent", e);
                                LocalBroadcastManager.getInstance(BackgroundService.this).sendBroadcast(intentRestored);
                            }
                        }

                    }

                }


            }


        };

    }

    /**
     * Creates the "Send2Phone" channel and returns its id, which is also its name; creating an
     * existing channel again is accepted by the platform. If the notification manager is
     * unavailable the service stops itself, but the id is still returned.
     */
    private synchronized String createChannel() {
        NotificationManager mNotificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        String name = "Send2Phone";
        int importance = NotificationManager.IMPORTANCE_DEFAULT;

        NotificationChannel mChannel = new NotificationChannel(name, name, importance);

        mChannel.enableLights(true);

        mChannel.setLightColor(Color.BLUE);

        if (mNotificationManager != null) {
            mNotificationManager.createNotificationChannel(mChannel);

        } else {
            stopSelf();

        }

        return name;

    }

    /**
     * Marks as LOADED each entry whose id and text equal the task's message id and message, inside
     * registrations matching id, computer id and phone id, and takes the task time as its
     * timestamp. Only the last match is stored and broadcast; with no match nothing is written.
     */
    public void loadedMessage(Task task) {
        String messageID = task.getMessageId();
        String message = task.getMessage();
        Entry tempEntry = null;
        for (int i = 0; i < values.size(); ++i) {
            if (values.get(i).getId().equals(task.getId()) && values.get(i).getComputer_id().equals(task.getComputer_id()) && values.get(i).getPhone_id().equals(task.getPhone_id())) {
                for (Entry e : values.get(i).getEntries()) {
                    Log.i("huhu", e.getId() + " vs " + messageID + " = ");
                    if (e.getMessage().equals(message) && e.getId().equals(messageID)) {
                        e.setProgress(Entry.LOADED);
                        e.setTimestamp(task.getTime());
                        tempEntry = e;
                    }
                }
            }
        }
        if (tempEntry != null) {
            sqlLiteHelper.updateMessageIntoDb(tempEntry);
            Intent intentRestored = new Intent("MESSENGER");
            intentRestored.putExtra("msg", Task.Type.UPDATE);
            intentRestored.putExtra("ent", tempEntry);
            LocalBroadcastManager.getInstance(this).sendBroadcast(intentRestored);
        }

    }

    /**
     * When the sender is the computer itself the text becomes the phone name, otherwise the
     * computer name; e.g. from "C1" with computer id "C1" and message "Pixel" sets phoneName
     * "Pixel". Each registration with that computer id is stored and broadcast as RENAME_REG.
     */
    public void updateRegistration(Task task) {
        for (Registration r : values) {
            if (r.getComputer_id().equals(task.getComputer_id())) {

                if (task.getFrom().equals(task.getComputer_id())) {
                    r.setPhoneName(task.getMessage());
                } else r.setComputerName(task.getMessage());
                sqlLiteHelper.updateRegistration(r);


                Intent intentRestored = new Intent("MESSENGER");
                intentRestored.putExtra("msg", Task.Type.RENAME_REG);
                intentRestored.putExtra("reg", r);
                LocalBroadcastManager.getInstance(this).sendBroadcast(intentRestored);
            }
        }
    }


    /**
     * Boolean.valueOf gives true only for "true", ignoring case, so any other text or null sets
     * premium to false. The PREMIUM broadcast goes out once even with no matching registration,
     * and carries the task URL as "version".
     */
    public void updateVersion(Task task) {

        for (Registration r : values) {
            if (task.getComputer_id().equals(r.getComputer_id())) {
                r.setPremium(Boolean.valueOf(task.getMessage()));
                sqlLiteHelper.updateRegistration(r);


            }
        }
        Intent intentRestored = new Intent("MESSENGER");
        intentRestored.putExtra("msg", Task.Type.PREMIUM);
        intentRestored.putExtra("version", task.getUrl());
        LocalBroadcastManager.getInstance(this).sendBroadcast(intentRestored);
    }

    /**
     * Reports the finished upload with a download_progress broadcast, which the data receiver
     * applies to the stored entries, then sends the task as JSON over the socket.
     */
    public void sendUpload(Task task, Entry newentry) {
        try {

            newentry.setIsLoading(false);

            Intent localIntent =
                    new Intent("download_progress");
            Bundle extras = new Bundle();
            extras.putSerializable("entry", newentry);

            localIntent.putExtras(extras);
            // Broadcasts the Intent to receivers in this app.
            LocalBroadcastManager.getInstance(this).sendBroadcast(localIntent);

            Log.i("uploadFile", "HTTP Response is : "
                    + FormType.result);
            // Entries whose progress is not LOADED are reported but not sent.
            if (newentry.getProgress().equals(Entry.LOADED)) {
                String plain = task.getMessage();
                for (Registration registration : values) {
                    if (task.getComputer_id().equals(registration.getComputer_id())) {
                        if (registration.isPremium() && task.getType().equals(Task.Type.MESSAGE)) {

                            // The message goes out encrypted from its plain text, however many
                            // premium registrations match; the task keeps its plain text.
                            String s = Encryptor.encrypt(plain, task.getId());
                            task.setMessage(s);
                        }
                    }
                }
                // Serialization must happen while the task holds the encrypted text; restoring the
                // plain text first would send it unencrypted.
                String s = gson.toJson(task);
                task.setMessage(plain);
                Log.i("Websocket sent", s);
                webSocket.send(s);

            }


        } catch (WebsocketNotConnectedException notConnectedException) {
            // With the socket down the entry is reported as NOT_LOADED and not loading, and a
            // reconnect is tried only if the network was last reported connected.
            newentry.setIsLoading(false);
            newentry.setProgress(Entry.NOT_LOADED);
            Intent localIntent =
                    new Intent("download_progress");
            Bundle extras = new Bundle();
            extras.putSerializable("entry", newentry);
            localIntent.putExtras(extras);
            LocalBroadcastManager.getInstance(this).sendBroadcast(localIntent);


            if (isConnected)
                connectToSocket();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();

        }


    }


    /**
     * Bound clients get a ServiceBinder for direct calls into this instance.
     */
    @Override
    public IBinder onBind(Intent arg0) {
        return mBinder;
    }




    /**
     * Premium registrations get the message sent as Encryptor.encrypt of text and task id; the
     * task keeps its plain text. Other task types go out unchanged.
     */
    public void send(Task temp) {

        try {
            String plain = temp.getMessage();
            for (Registration r : values) {
                if (temp.getComputer_id().equals(r.getComputer_id()) && r.isPremium()) {
                    if (temp.getType().equals(Task.Type.MESSAGE)) {
                        // Encrypts from the saved plain text rather than the current message, so
                        // several matching premium registrations still give a single layer.
                        String s = Encryptor.encrypt(plain, temp.getId());
                        temp.setMessage(s);
                    }
                }
            }


            String s = gson.toJson(temp);
            temp.setMessage(plain);
            Log.i("Websocket sent", s);
            webSocket.send(s);
        } catch (WebsocketNotConnectedException notConnectedException) {
            // A send while disconnected is dropped; a new socket opens only if the network was
            // last reported connected, and the task is not resent.
            if (isConnected)
                connectToSocket();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    /**
     * Writes to the database only; the caller adds the entry to values itself, as newMessage does.
     */
    public void storeEntry(Entry entry) {

        sqlLiteHelper.insertMessageIntoDb(entry);

    }

    public void register(Task task) {
        try {
            Log.e("looog", task.getPhoneName());
            // The message text is parsed as the premium flag. The registration starts with an
            // empty entry list. The database row is added before the in-memory copy, which goes
            // first, as the database gives the newest registration first.
            Registration registration = new Registration(task.getId(), task.getComputerName(), task.getPhoneName(), task.getComputer_id(), task.getPhone_id(), task.getTime(), new ArrayList<Entry>(), Boolean.valueOf(task.getMessage()));
            sqlLiteHelper.addRegistration(registration);
            values.add(0, registration);
            Log.e("looog2", task.getPhoneName());
            Intent intentRestored = new Intent("MESSENGER");
            intentRestored.putExtra("msg", Task.Type.REGISTER);
            intentRestored.putExtra("reg", registration);
            Log.i("looog", "sendREG");
            LocalBroadcastManager.getInstance(this).sendBroadcast(intentRestored);
        } catch (Exception e) {
            Log.e("LOOOG", "register", e);
        }
    }

    /**
     * Only tells listeners that registration failed; no state changes.
     */
    public void notifyRegError() {
        Intent intentRestored = new Intent("MESSENGER");
        intentRestored.putExtra("msg", Task.Type.REGISTER_ERROR);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intentRestored);
    }

    /**
     * Takes the last registration matching id, computer id and phone id, deletes it from the
     * database and from values, and broadcasts DELETE_DEVICE; with no match nothing happens.
     */
    public void deleteRegistration(Task task) {
        Registration tempReg = null;
        for (int i = 0; i < values.size(); ++i) {
            Log.i("foundppp", values.get(i).getId() + " " + values.get(i).getComputer_id() + " " + values.get(i).getPhone_id());
            if (values.get(i).getId().equals(task.getId()) && values.get(i).getComputer_id().equals(task.getComputer_id()) && values.get(i).getPhone_id().equals(task.getPhone_id())) {
                tempReg = values.get(i);
            }
        }
        if (tempReg != null) {

            sqlLiteHelper.deleteRegistration(tempReg);
            values.remove(tempReg);
            Intent intentRestored = new Intent("MESSENGER");
            intentRestored.putExtra("msg", Task.Type.DELETE_DEVICE);
            intentRestored.putExtra("reg", tempReg);
            LocalBroadcastManager.getInstance(this).sendBroadcast(intentRestored);
        }
    }

    /**
     * Empties the entry list of each registration matching all three ids, but deletes chat rows
     * from the database by computer id alone and broadcasts only the last match.
     */
    public void deleteEntries(Task task) {
        Registration tempReg = null;
        for (int i = 0; i < values.size(); ++i) {
            if (values.get(i).getId().equals(task.getId()) && values.get(i).getComputer_id().equals(task.getComputer_id()) && values.get(i).getPhone_id().equals(task.getPhone_id())) {
                tempReg = values.get(i);
                tempReg.setEntries(new ArrayList<Entry>());


            }
        }
        if (tempReg != null) {
            sqlLiteHelper.deleteChatContents(task.getComputer_id());
            Intent intentRestored = new Intent("MESSENGER");
            intentRestored.putExtra("msg", Task.Type.DELETE_CHAT);
            intentRestored.putExtra("reg", tempReg);
            LocalBroadcastManager.getInstance(this).sendBroadcast(intentRestored);
        }
    }

    /**
     * Builds an Entry from the task, picks its type and load state, adds it to matching
     * registrations, stores and broadcasts it, starts a download for received files and notifies
     * when the app is not in the foreground.
     */
    public void newMessage(Task task, boolean outgoing, Uri uri) {

        // Escaped slashes are unescaped and spaces encoded, so "a\/b c" becomes "a/b%20c".
        String url = task.getUrl().replace("\\/", "/").replace(" ", "%20");
        String message = task.getMessage();
        String type;
        String prog;
        // An entry sent from the phone itself starts NOT_LOADED and any other LOADED; the file
        // branch below resets it to NOT_LOADED in every case.
        if (task.getPhone_id().equals(task.getFrom())) {
            prog = Entry.NOT_LOADED;
        } else prog = Entry.LOADED;

        // A task URL that matches as a web URL makes this a file entry, and the extension of the
        // message text decides whether it is refused.
        if (Patterns.WEB_URL.matcher(url).matches()) {
            // A name with no dot is refused with a toast, posted to the main looper because Toast
            // needs a looper thread, and nothing is stored or broadcast.
            if (task.getMessage().lastIndexOf(".") == -1) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(), R.string.sus_file, Toast.LENGTH_LONG).show();

                    }
                });
                return;
            }
            // The extension keeps its dot, e.g. "setup.exe" gives ".exe"; ones flagged by
            // ExecutableChecker are refused the same way.
            String ext = task.getMessage().substring(task.getMessage().lastIndexOf("."));
            if (ExecutableChecker.isHarmfulExecutable(ext)) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(), R.string.sus_exec_file, Toast.LENGTH_LONG).show();

                    }
                });
                return;
            }
            type = "";
            Uri tempuri = uri;
            // The name is the text after the last slash, or all of it when there is none, e.g.
            // "docs/a.pdf" gives "a.pdf".
            String name = message.substring(message.lastIndexOf("/") + 1);

            // Without a given URI the MIME type is guessed from a file of that name in the app's
            // external files folder, and the URI becomes the directory Globals.getDirectory picks
            // for that type; a given URI is kept and only typed.
            if (uri == null) {
                File file = new File(getExternalFilesDir(null).getAbsolutePath() + "/" + name);

                type = PathHelper.getMimeType(this, Uri.fromFile(file));
                tempuri = Uri.fromFile(Globals.getDirectory(this, type));


            } else {
                type = PathHelper.getMimeType(this, uri);


            }


            // An unknown MIME type falls back to OTHERS.
            if (type == null) {
                type = Entry.OTHERS;

            }
            prog = Entry.NOT_LOADED;

            // Reassigning the parameter makes the Entry below carry the chosen URI.
            uri = tempuri;


        } else if (Patterns.WEB_URL.matcher(message).matches() || message.startsWith("https://") || message.startsWith("http://")) {
            type = Entry.LINK;

            if (message.startsWith("http://") || message.startsWith("https://")) {


            } else {
                message = "http://" + message;
            }

            url = message;
            Log.i("SSSSSOOO", message);

        } else {

            type = Entry.MESSAGE;
        }

        // The entry keeps the task's original text as its message; only the URL holds the prefixed
        // link.
        Entry tempentry = new Entry(task.getMessageId(), task.getComputer_id(), task.getMessage(), url, uri, task.getTime(), outgoing, type, prog);

        // The entry joins each registration matching id, computer id and phone id; with none it is
        // only stored in the database.
        for (int i = 0; i < values.size(); ++i) {
            if (values.get(i).getId().equals(task.getId()) && values.get(i).getComputer_id().equals(task.getComputer_id()) && values.get(i).getPhone_id().equals(task.getPhone_id())) {
                values.get(i).getEntries().add(tempentry);
            }
        }

        storeEntry(tempentry);
        Log.i("lll", tempentry.getId());
        Intent intentRestored = new Intent("MESSENGER");
        intentRestored.putExtra("msg", Task.Type.MESSAGE);
        intentRestored.putExtra("ent", tempentry);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intentRestored);
        // Only received, non-link entries with a non-empty URL start a download.
        if (tempentry.getUrl().length() > 0 && !tempentry.isOwnMessage()) {
            if (!tempentry.getType().equals(Entry.LINK)) {
                startDownloadTaskInParallel(new DownloadTask(this), tempentry);
            }
        }
        // Looks for a running process of this package at foreground importance; when there is
        // none, a notification is posted.
        boolean isInForeground = false;
        ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo process : manager.getRunningAppProcesses()) {
            if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                for (String activeProcess : process.pkgList) {
                    if (activeProcess.equals(getPackageName())) {
                        isInForeground = true; //If your app is the process in foreground, then it's not in running in background
                    }
                }
            }
        }
        Log.i("runningInForeground", String.valueOf(isInForeground));
        if (!isInForeground) {
            // The "new_msg" channel is created again before each notification, at high importance,
            // and the fixed notification id makes each new message replace the previous
            // notification.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this.getApplicationContext(), "new_msg");

            Intent mainIntent = new Intent(this, MainActivity.class);

            // Android 12 and later require an explicit mutability flag
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 124, mainIntent,
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_IMMUTABLE : 0);

            builder.setContentIntent(pendingIntent);

            builder.setSmallIcon(R.drawable.ic_launcher_transparent);

            builder.setContentTitle(getResources().getString(R.string.new_message));

            builder.setContentText(tempentry.getMessage());
            builder.setPriority(Notification.PRIORITY_MAX);
            builder.setAutoCancel(true);
// Create a notification object
            NotificationManager mNotificationManager =
                    (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel mChannel = new NotificationChannel(
                    "new_msg", getResources().getString(R.string.new_message), NotificationManager.IMPORTANCE_HIGH);


            mNotificationManager.createNotificationChannel(mChannel);
            builder.setChannelId("new_msg");
            //Send the notification:
            mNotificationManager.notify(124, builder.build());
        }
    }


    /**
     * Each start reloads the preference ID, a database helper, a Gson that leaves HTML characters
     * unescaped, the registrations and a new unconnected websocket; the socket connects only
     * later, through connectToSocket.
     */
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.e("NETWORK", "startsBG");
        // Registered here, not in onCreate; each start command unregisters them first, so a
        // receiver is registered once however often the service is started.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mDataLoadReveiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mInternetReveiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageDelection);
        LocalBroadcastManager.getInstance(this).registerReceiver(
                mDataLoadReveiver, new IntentFilter("download_progress"));
        LocalBroadcastManager.getInstance(this).registerReceiver(
                mInternetReveiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
        LocalBroadcastManager.getInstance(this).registerReceiver(
                mMessageDelection, new IntentFilter("message_deleted"));
        SharedPreferences sharedPreferences = getSharedPreferences("de.syrolio.send2phone", MODE_PRIVATE);

        ID = sharedPreferences.getString("ID", null);
        sqlLiteHelper = new SQLLiteHelper(this);
        gson = new GsonBuilder().disableHtmlEscaping().create();
        // values is reloaded from the database on every start, replacing the list loaded by the
        // previous start.
        values = sqlLiteHelper.readRegisteredDevices();

        sqlLiteHelper = new SQLLiteHelper(this);

        uri = null;
        // If the address fails to parse, uri stays null and the websocket is built with it.
        try {
            uri = new URI("wss://relay.example/ws");
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }

        webSocket = new WebSocket(uri, gson, this);


        // START_STICKY has the system recreate the service after it is killed and call this again
        // with a null intent; the intent is not read here.
        return START_STICKY;

    }


    /**
     * Closes the socket, stops the status checker if a handler was set and unregisters the three
     * receivers.
     */
    public void onDestroy() {
        super.onDestroy();
        webSocket.close();

        if (mHandler != null) {
            mHandler.removeCallbacks(mStatusChecker);
        }

        Log.i("backgroundservice", "has gone");
        LocalBroadcastManager.getInstance(this).unregisterReceiver(
                mDataLoadReveiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(
                mInternetReveiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(
                mMessageDelection);
    }

    /**
     * Returns the live list, not a copy, so changes by callers change this service's state.
     */
    public ArrayList<Registration> getValues() {
        return values;
    }

    public Gson getGson() {
        return gson;
    }

    /**
     * connectToSocket replaces this instance on reconnect, so a reference kept by a caller can
     * point at an old connection.
     */
    public WebSocket getWebSocket() {
        return webSocket;
    }

    /**
     * The upload targets Globals.getUploadURL(), and the UploadTask receives this service and the
     * task.
     */
    public void upload(Context context, String fileName, Entry tempentry, Task task) {

        startUploadTaskInParallel(new UploadTask(context, fileName, tempentry, this, task), Globals.getUploadURL());
    }

    /**
     * Runs on AsyncTask.SERIAL_EXECUTOR, so uploads and downloads queue and run one at a time in
     * the process.
     */
    public void startUploadTaskInParallel(UploadTask uploadTask, URL url) {


        uploadTask.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, url);
    }

    /**
     * Shares the serial executor with uploads, so a download waits behind any running upload.
     */
    public void startDownloadTaskInParallel(DownloadTask task, Entry entry) {


        task.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, entry);
    }

    /**
     * Lets a component bound in the same process call this service's methods directly.
     */
    public class ServiceBinder extends Binder {
        public BackgroundService getService() {
            return BackgroundService.this;
        }
    }

    /**
     * Rereads ID and, only when one is stored and the network was last reported connected,
     * replaces webSocket with a new instance and connects it; the previous socket is not closed
     * here, and failures are only logged.
     */
    public void connectToSocket() {
        SharedPreferences sharedPreferences = getSharedPreferences("de.syrolio.send2phone", MODE_PRIVATE);

        ID = sharedPreferences.getString("ID", null);
        Log.i("isConnected", "" + ID);
        if (ID != null && isConnected) {

            try {
                URI socketUri = new URI("wss://relay.example/ws");
                Log.e("ASASAS WS", "Connect to socket");
                webSocket = new WebSocket(socketUri, gson, this);
                webSocket.connect();
            } catch (Exception e) {
                Log.e("ASASAS WS", e.getMessage());

                e.printStackTrace();
            }
        }
    }

    /**
     * Reflects the latest connectivity broadcast; false until one arrives.
     */
    public boolean isConnectedWIFI() {
        return isConnectedWIFI;
    }

    public boolean isConnected() {
        return isConnected;
    }

}
