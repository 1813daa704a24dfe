package de.syrolio.sendtophone;

import android.Manifest;
import android.content.Intent;
import android.view.MotionEvent;

import de.syrolio.sendtophone.activities.MainActivity;
import de.syrolio.sendtophone.model.Task;

import java.util.ConcurrentModificationException;
import java.util.UUID;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import stubs.Computer;
import stubs.Host;
import stubs.Stubs;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

/** Shared steps of the app's job tests: start the app with the stand-ins up, pair a computer. */
public class AppRun {
    public ActivityController<MainActivity> activity;
    public MainActivity main;
    public BackgroundService service;

    /** Starts the app and waits for the network report (3 s) and the reconnect (3 s). */
    public AppRun start(Intent launch) {
        Stubs.start();
        activity = Host.start(launch);
        main = activity.get();
        service = main.getBgService();
        Host.idle(6500);
        return this;
    }

    /** A new computer stand-in, connected to the relay. */
    public static Computer computer(String name) throws Exception {
        Computer computer = new Computer("pc-" + UUID.randomUUID(), name, "partner-" + UUID.randomUUID());
        computer.connect();
        return computer;
    }

    /** The user taps the add card and the camera reads text. */
    public void scan(String text) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        main.findViewById(R.id.add_card).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        main.findViewById(R.id.add_card).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        Host.answerScanner(main, text);
        // One tap, one scanner: what else was started are the start's permission requests.
        for (ShadowActivity.IntentForResult left; (left = shadowOf(main).getNextStartedActivityForResult()) != null; ) {
            assertNotEquals("com.google.zxing.client.android.SCAN", left.intent.getAction());
        }
        Host.idle(200);
    }

    /** Pairs with the computer through the relay; the chat of the new registration opens. */
    public Computer pair(String name) throws Exception {
        Computer computer = computer(name);
        scan(computer.qrText());
        assertNotNull(computer.waitFor(t -> t.getType() == Task.Type.REGISTER, 10000, () -> Host.idle(100)));
        Host.idle(1000);
        return computer;
    }

    /** Idles the main looper until the condition holds (background threads run meanwhile). */
    public static boolean until(java.util.function.BooleanSupplier condition, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!holds(condition)) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            Host.idle(100);
            Thread.sleep(20);
        }
        return true;
    }

    /** The condition, asked again later if the app's threads changed the lists it reads meanwhile. */
    private static boolean holds(java.util.function.BooleanSupplier condition) {
        try {
            return condition.getAsBoolean();
        } catch (ConcurrentModificationException e) {
            return false;
        }
    }
}
