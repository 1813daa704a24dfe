/*
 * Runs the phone's WebSocket link to the server and turns each incoming JSON text into a Task that
 * is dispatched on its type to the BackgroundService. On connect, onOpen first sends any
 * registration queued in preferences, then announces the device with a FETCH task, then retries
 * the pending entries of the service's registrations. Outgoing tasks go through service.send,
 * except the FETCH reply in onMessage, which this socket sends itself as JSON. The preference file
 * "de.syrolio.send2phone" is shared state: "advert" is read in the constructor and cleared at most
 * once, "PCV" holds the computer version, "ID" the registration ID, and "sendRegAfterConnect" a
 * one-shot queued registration.
 */
package de.syrolio.sendtophone;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.Gson;

import de.syrolio.sendtophone.activities.MainActivity;
import de.syrolio.sendtophone.model.Entry;
import de.syrolio.sendtophone.model.Registration;
import de.syrolio.sendtophone.model.Task;
import de.syrolio.sendtophone.tasks.DownloadTask;
import de.syrolio.sendtophone.tasks.UploadTask;

import java.io.IOException;
import java.net.URI;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.UUID;

import javax.net.ssl.SSLContext;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.drafts.Draft_6455;
import org.java_websocket.handshake.ServerHandshake;

public class WebSocket extends WebSocketClient {
    /**
     * Computer version string; the code falls back to "1.6" when none is known, and it is
     * refreshed from "PCV" in onOpen and from the url field of REGISTER and PREMIUM tasks.
     */
    String version;
    int on;
    BackgroundService service;
    /**
     * Mirrors the "advert" preference (default true); PREMIUM clears the field and the preference
     * together, so the version-1.6 notice runs at most once per install.
     */
    boolean advert;
    /**
     * Registration ID read from preferences in onOpen and reused by the FETCH reply in onMessage;
     * null if nothing is stored or before onOpen has run.
     */
    String ID;
    Gson gson;

    public WebSocket(URI serverUri, Gson gson, BackgroundService service) {
        // Draft_6455 selects the standard RFC 6455 WebSocket protocol.
        super(serverUri, new Draft_6455());
        SharedPreferences pref = service.getSharedPreferences("de.syrolio.send2phone", Context.MODE_PRIVATE);
        this.advert = pref.getBoolean("advert", true);
        try {
            // Default trust managers validate the server certificate
            SSLContext sslContext = SSLContext.getInstance("TLS");
            // Null key and trust managers make the context use the platform defaults; if any step
            // throws, the error is only printed and setSocketFactory is not reached.
            sslContext.init(null, null, new SecureRandom());

            setSocketFactory(sslContext.getSocketFactory());

        } catch (Exception e) {
            e.printStackTrace();
        }
        this.service = service;
        this.gson = gson;

    }


    @Override
    public void onOpen(ServerHandshake handshakedata) {
        Log.i("Websocket", "Opened");
        String devId = Settings.Secure.getString(service.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        SharedPreferences pref = service.getSharedPreferences("de.syrolio.send2phone", Context.MODE_PRIVATE);
        // The stored computer version defaults to "1.6" when "PCV" was never written.
        version = pref.getString("PCV", "1.6");
        // A registration queued while offline is sent before the FETCH task and then removed, so a
        // later reconnect does not send it again.
        if (pref.getString("sendRegAfterConnect", null) != null) {
            String registrationJson = pref.getString("sendRegAfterConnect", null);
            Log.i("looog", registrationJson);
            Task registrationTask = gson.fromJson(registrationJson, Task.class);
            service.send(registrationTask);

            SharedPreferences.Editor editor = pref.edit();
            // Putting null into a SharedPreferences editor removes the key, which makes the check
            // above false on the next open.
            editor.putString("sendRegAfterConnect", null);
            editor.apply();
        }
        ID = pref.getString("ID", null);
        // Both phone ID and sender are the ANDROID_ID, the name is Build.MODEL, the ID is a fresh
        // UUID and the timestamp is in whole seconds, e.g. 12345678 ms gives "12345".
        service.send(new Task(ID, devId, "", "", devId, "", Build.MODEL, Task.Type.FETCH,
                "", UUID.randomUUID().toString(), (System.currentTimeMillis() / 1000) + "", Globals.getWebServerPath()));
        // Only entries with progress "0" are retried. Text without a URL is resent as MESSAGE, a
        // foreign file is downloaded, and an own file is uploaded with url set to the web server
        // path plus the message. Links ("message/www") that have a URL fall into none of these
        // cases. The lists are copied, as the socket's own thread adds registrations and entries
        // meanwhile when onOpen is called from the main thread.
        for (Registration registration : new ArrayList<>(service.values)) {
            Log.i("Websocket", "Opened " + registration.getEntries().size());
            for (Entry entry : new ArrayList<>(registration.getEntries())) {
                if (entry.getUrl().length() == 0 && entry.getProgress().equals(Entry.NOT_LOADED)) {
                    // The task reuses the entry's own ID, so a resent message keeps the same ID as
                    // the stored entry.
                    Task task = new Task(registration.getId(), registration.getPhone_id(), registration.getComputer_id(), registration.getComputer_id(), registration.getPhone_id(),
                            registration.getComputerName(), registration.getPhoneName(), Task.Type.MESSAGE, entry.getMessage(), entry.getId(), (System.currentTimeMillis() / 1000) + "", "");
                    service.send(task);
                } else if (entry.getUrl().length() > 0 && !entry.isOwnMessage() && entry.getProgress().equals(Entry.NOT_LOADED) && !entry.getType().equals(Entry.LINK)) {
                    service.startDownloadTaskInParallel(new DownloadTask(service), entry);
                } else if (entry.getUrl().length() > 0 && entry.isOwnMessage() && entry.getProgress().equals(Entry.NOT_LOADED) && !entry.getType().equals(Entry.LINK)) {
                    // This task is not sent here; it goes to UploadTask, and its url is the web
                    // server path joined directly with the message text.
                    Task task = new Task(registration.getId(), registration.getPhone_id(), registration.getComputer_id(), registration.getComputer_id(), registration.getPhone_id(),
                            registration.getComputerName(), registration.getPhoneName(), Task.Type.MESSAGE, entry.getMessage(), entry.getId(), (System.currentTimeMillis() / 1000) + "", Globals.getWebServerPath() + entry.getMessage());

                    // The upload runs alongside the socket via the service, targeting
                    // Globals.getUploadURL().
                    service.startUploadTaskInParallel(new UploadTask(service.getBaseContext(), entry.getMessage(), entry, service, task), Globals.getUploadURL());
                }
            }
        }
    }

    @Override
    public void onMessage(String message) {
        Log.i("Websocket new", message);
        // "&amp;" is replaced before decryption, so the replacement applies to the still-encrypted
        // text.
        Task task = gson.fromJson(message, Task.class);
        task.setMessage(task.getMessage().replace("&amp;", "&"));
        switch (task.getType()) {
            case MESSAGE:
                // Decryption runs only when a registration for the sending computer is premium;
                // the task ID is passed to decrypt, and on failure the message stays as received.
                for (Registration entry : service.values) {
                    if (task.getComputer_id().equals(entry.getComputer_id()) && entry.isPremium()) {
                        try {
                            task.setMessage(Encryptor.decrypt(task.getMessage(), task.getId()));
                        } catch (GeneralSecurityException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // A task whose from equals its phone ID goes to loadedMessage; anything else is
                // treated as a new incoming message.
                if (task.getFrom().equals(task.getPhone_id())) {
                    service.loadedMessage(task);
                } else {
                    service.newMessage(task, false, null);
                }

                break;
            case REGISTER:
                // A registration counts as existing only when both computer ID and phone ID match;
                // an existing pair produces the registration error instead of a second entry.
                boolean found = false;
                for (Registration registration : service.values) {
                    if (registration.getComputer_id().equals(task.getComputer_id()) && registration.getPhone_id().equals(task.getPhone_id())) {
                        found = true;
                    }
                }
                if (found) {
                    service.notifyRegError();
                } else {
                    service.register(task);
                }
                // The url field carries the computer version here; an empty value becomes "1.6"
                // before it is stored in "PCV" and passed on.
                version = task.getUrl();
                if (version.isEmpty()) {
                    version = "1.6";
                }
                service.getSharedPreferences("de.syrolio.send2phone", Context.MODE_PRIVATE).edit();
                SharedPreferences.Editor editor = service.getSharedPreferences("de.syrolio.send2phone", Context.MODE_PRIVATE).edit();
                editor.putString("PCV", version);
                editor.apply();
                service.updateVersion(task);
                break;
            case REGISTER_ERROR:
                service.notifyRegError();
                break;
            case PREMIUM:
                // PREMIUM reads the version from url the same way as REGISTER.
                version = task.getUrl();
                if (version.isEmpty()) {
                    version = "1.6";
                }
                editor = service.getSharedPreferences("de.syrolio.send2phone", Context.MODE_PRIVATE).edit();
                // The flag is cleared in memory and in preferences before anything is sent, so
                // this block runs once per install.
                if (version.equals("1.6") && advert) {
                    editor.putBoolean("advert", false);
                    editor.apply();
                    advert = false;


                    // The notice goes to the first registration in service.values, so that list
                    // must hold at least one entry here; get(0) throws IndexOutOfBoundsException
                    // on an empty list.
                    Registration entry = service.values.get(0);
                    // Two separate MESSAGE tasks are sent, one with the notice text and one with
                    // the link text, each with its own UUID.
                    Task task2 = new Task(entry.getId(), entry.getPhone_id(), entry.getComputer_id(), entry.getComputer_id(),
                            entry.getPhone_id(), entry.getComputerName(), entry.getPhoneName(), Task.Type.MESSAGE,
                            service.getResources().getString(R.string.newversion), UUID.randomUUID().toString(),
                            (System.currentTimeMillis() / 1000) + "", "");
                    service.send(task2);
                    Task task3 = new Task(entry.getId(), entry.getPhone_id(), entry.getComputer_id(), entry.getComputer_id(),
                            entry.getPhone_id(), entry.getComputerName(), entry.getPhoneName(), Task.Type.MESSAGE,
                            service.getResources().getString(R.string.newversion_link), UUID.randomUUID().toString(),
                            (System.currentTimeMillis() / 1000) + "", "");
                    service.send(task3);

                    Intent intent = new Intent(service, MainActivity.class);
                    PendingIntent pIntent = PendingIntent.getActivity(service, 0, intent, 0);
                    NotificationCompat.Builder mBuilder =
                            new NotificationCompat.Builder(service)
                                    .setContentTitle(service.getResources().getString(R.string.notification_head))
                                    .setStyle(new NotificationCompat.BigTextStyle()
                                            .bigText(service.getResources().getString(R.string.notification_msg)))
                                    .setContentText(service.getResources().getString(R.string.notification_msg))
                                    .setSmallIcon(R.drawable.ic_launcher_transparent)
                                    .setContentIntent(pIntent).setSound(Settings.System.DEFAULT_NOTIFICATION_URI)
                                    .setAutoCancel(true);
                    // Sets an ID for the notification
                    int mNotificationId = 0;
                    // Gets an instance of the NotificationManager service
                    NotificationManager mNotifyMgr =
                            (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
                    // Builds the notification and issues it.
                    mNotifyMgr.notify(mNotificationId, mBuilder.build());
                    // Ensures the broadcast carries a non-empty version, defaulting to "1.6".
                    if (task.getUrl() == null || task.getUrl().isEmpty()) {
                        task.setUrl("1.6");
                    }
                    Log.i("Websocket\u00a0new 1", task.getUrl());
                    // The local broadcast reaches in-app receivers registered for "MESSENGER" with
                    // the task type and version as extras.
                    Intent broadcastIntent = new Intent("MESSENGER");
                    broadcastIntent.putExtra("msg", Task.Type.PREMIUM);
                    broadcastIntent.putExtra("version", task.getUrl());
                    LocalBroadcastManager.getInstance(service).
                            sendBroadcast(broadcastIntent);

                }
                // "PCV" is written and updateVersion runs for every PREMIUM task, whether or not
                // the notice block above ran.
                editor = service.getSharedPreferences("de.syrolio.send2phone", Context.MODE_PRIVATE).edit();
                editor.putString("PCV", version);
                editor.apply();
                service.updateVersion(task);
                break;
            case DELETE_DEVICE:
                service.deleteRegistration(task);
                break;
            case DELETE_CHAT:
                service.deleteEntries(task);
                break;
            case RENAME_REG:
                service.updateRegistration(task);
                break;
            // When the server asks for a FETCH, the same announcement as in onOpen is built, but
            // it is written straight to this socket as JSON instead of going through service.send.
            case FETCH:
                String devId = Settings.Secure.getString(service.getContentResolver(),
                        Settings.Secure.ANDROID_ID);
                send(gson.toJson(new Task(ID, devId, "", "", devId, "", Build.MODEL, Task.Type.FETCH,
                        "", UUID.randomUUID().toString(), (System.currentTimeMillis() / 1000) + "", Globals.getWebServerPath())));
                break;
        }
    }


    @Override
    public void onClose(int code, String reason, boolean remote) {
        //Connection lost
        Log.i("Websocket", "Closed " + reason);
    }


    @Override
    public void onError(Exception ex) {
        // Errors are only logged; the library reports closing separately through onClose.
        Log.i("Websocket", "Error " + ex.getMessage());

    }


}
