package stubs;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.squareup.picasso.PicassoProvider;

import de.syrolio.sendtophone.BackgroundService;
import de.syrolio.sendtophone.activities.MainActivity;

import java.time.Duration;
import java.util.Collections;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stands in for the Android device that hosts the app under Robolectric: it does what Android
 * itself does when the app starts (the device id, the content providers, creating
 * BackgroundService and answering MainActivity's bind with its binder), when the user leaves it
 * and when its process ends, and no more.
 */
public final class Host {
    public static final String PHONE_ID = "phone-0001";
    private static ServiceController<BackgroundService> service;

    private Host() {
    }

    /** Starts the app as its launcher does, or with another launch intent (e.g. a share). */
    public static ActivityController<MainActivity> start(Intent launch) {
        Application app = RuntimeEnvironment.getApplication();
        // A new process: the receivers that earlier runs in this JVM left in the process-wide
        // LocalBroadcastManager (e.g. their services' network receivers) are gone.
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        // Permissions that Android grants at install time.
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.WAKE_LOCK, Manifest.permission.FOREGROUND_SERVICE,
                Manifest.permission.KILL_BACKGROUND_PROCESSES);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, PHONE_ID);
        Robolectric.setupContentProvider(PicassoProvider.class);
        importance(ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
        Intent serviceIntent = new Intent(app, BackgroundService.class);
        service = Robolectric.buildService(BackgroundService.class, serviceIntent)
                .create().startCommand(0, 1);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(serviceIntent,
                new ComponentName(app, BackgroundService.class), service.get().onBind(serviceIntent));
        ActivityController<MainActivity> activity = Robolectric.buildActivity(MainActivity.class,
                launch == null ? new Intent(Intent.ACTION_MAIN) : launch).setup();
        idle(0);
        return activity;
    }

    /** The user leaves the app: its screen is paused and stopped, and only the service keeps the process. */
    public static void leave(ActivityController<MainActivity> activity) {
        activity.pause().stop();
        importance(ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND_SERVICE);
    }

    /**
     * The app's process ends: the screen is left and the service destroyed. MainActivity is not
     * destroyed, as its onDestroy ends the JVM (System.exit); start runs the app anew.
     */
    public static void stop(ActivityController<MainActivity> activity) {
        leave(activity);
        service.destroy();
    }

    /** What the ActivityManager reports of the app's process. */
    private static void importance(int importance) {
        Application app = RuntimeEnvironment.getApplication();
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
                app.getPackageName(), Process.myPid(), new String[]{app.getPackageName()});
        process.importance = importance;
        shadowOf((ActivityManager) app.getSystemService(Application.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));
    }

    /** The camera: answers the QR scanner that MainActivity started with the text it reads. */
    public static void answerScanner(MainActivity main, String text) {
        ShadowActivity.IntentForResult scan = shadowOf(main).getNextStartedActivityForResult();
        while (!"com.google.zxing.client.android.SCAN".equals(scan.intent.getAction())) {
            scan = shadowOf(main).getNextStartedActivityForResult(); // the permission requests
        }
        shadowOf(main).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", text));
    }

    /** Lets the main looper run what is due within the next ms milliseconds. */
    public static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
