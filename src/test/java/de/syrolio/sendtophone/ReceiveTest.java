/*
 * Pairs one computer with a started app and checks how received texts, links and files reach the
 * chat, the content resolver, the device list and the notification manager. Files are loaded in
 * the background on AsyncTask's serial executor. downloadsDone waits for that queue and then idles
 * the main looper so results are applied. The helpers read a loaded file back through its URI and
 * ask the file server for its status, and the rules test uses them too.
 */
package de.syrolio.sendtophone;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.TextView;

import androidx.core.app.NotificationCompat;
import androidx.recyclerview.widget.RecyclerView;

import de.syrolio.sendtophone.activities.MainActivity;
import de.syrolio.sendtophone.adapterviews.data.DataMsgAdapter;
import de.syrolio.sendtophone.model.Entry;
import de.syrolio.sendtophone.model.Registration;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.Computer;
import stubs.FileServer;
import stubs.Host;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What the computer sends shows in the chat; tapping an entry opens or loads it. */
@RunWith(RobolectricTestRunner.class)
public class ReceiveTest {
    /**
     * Far below one megabyte, so mobile-data limits compare it as 0 MB.
     */
    static final byte[] BYTES = "a file from the computer".getBytes();

    @Test
    public void receivesTextLinkAndFile() throws Exception {
        AppRun run = new AppRun().start(null);
        Computer pc = run.pair("Office");
        Registration reg = run.service.getValues().get(0);
        pc.sendText("hello");
        pc.sendText("https://example.org/page");
        pc.sendFile("note.txt", BYTES);
        // Three entries arrive in send order, and the file at index 2 must also have finished
        // loading.
        assertTrue(AppRun.until(() -> reg.getEntries().size() == 3 && reg.getEntries().get(2).isTransmitted(), 10000));
        List<Entry> chat = ((DataMsgAdapter) ((RecyclerView) run.main.findViewById(R.id.entry_list)).getAdapter()).getEntries();
        // Typed by content: plain text, a web address, and the file's type taken from its ".txt"
        // name.
        assertEquals("[hello message/msg, https://example.org/page message/www, note.txt text/plain]",
                chat.stream().map(e -> e.getMessage() + " " + e.getType()).collect(Collectors.toList()).toString());
        Entry file = chat.get(2);
        assertArrayEquals(BYTES, read(file));
        // After a load, the server no longer holds the file and answers 404.
        assertEquals(404, status(file));

        // A name without an extension is refused with a suspicious-file toast.
        pc.sendFile("notes", BYTES);
        assertTrue(AppRun.until(() -> run.main.getString(R.string.sus_file).equals(ShadowToast.getTextOfLatestToast()), 5000));
        pc.sendFile("x.exe", BYTES);
        assertTrue(AppRun.until(() -> run.main.getString(R.string.sus_exec_file).equals(ShadowToast.getTextOfLatestToast()), 5000));
        // Neither refused file became an entry.
        assertEquals(3, reg.getEntries().size());

        run.main.onBackPressed();
        Host.idle(500);
        RecyclerView list = run.main.findViewById(R.id.registration_list);
        // The list row shows the newest entry's message, here the file name.
        assertEquals("note.txt", ((TextView) list.getChildAt(0).findViewById(R.id.last_msg)).getText().toString());

        NotificationManager nm = (NotificationManager) run.main.getSystemService(Context.NOTIFICATION_SERVICE);
        // No notification while the app is in front.
        assertNull(shadowOf(nm).getNotification(124));
        Host.leave(run.activity);
        pc.sendText("while away");
        // Once the activity is left, an incoming text raises notification 124 with the text as its
        // content.
        assertTrue(AppRun.until(() -> shadowOf(nm).getNotification(124) != null, 5000));
        assertEquals("while away", shadowOf(nm).getNotification(124).extras.getString(NotificationCompat.EXTRA_TEXT));
    }

    @Test
    public void tapsOpenLinkAndFileAndLoadNotLoadedFile() throws Exception {
        AppRun run = new AppRun().start(null);
        // The mobile-data warner holds back files from 0 MB on; the phone is on mobile data.
        run.main.getSharedPreferences("de.syrolio.send2phone", Context.MODE_PRIVATE).edit().putString("MWAmount", "0").commit();
        Computer pc = run.pair("Office");
        Registration reg = run.service.getValues().get(0);
        pc.sendFile("note.txt", BYTES);
        pc.sendText("example.org");
        assertTrue(AppRun.until(() -> reg.getEntries().size() == 2, 10000));
        downloadsDone();
        Entry file = reg.getEntries().get(0);
        // The warner with an amount of 0 holds the file back while on mobile data, and the server
        // keeps it.
        assertEquals(Entry.NOT_LOADED, file.getProgress());
        assertEquals(200, status(file));

        tap(run.main, 1);
        Intent link = shadowOf(run.main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("http://example.org", link.getDataString());
        // With no app for the link, the tap opens nothing and the app goes on.
        shadowOf(run.main.getApplication()).checkActivities(true);
        shadowOf(run.main).clearNextStartedActivities();
        tap(run.main, 1);
        assertNull(shadowOf(run.main).getNextStartedActivity());
        shadowOf(run.main.getApplication()).checkActivities(false);

        // Turning the warner off lets a tap on the held-back file start its download.
        run.main.getSharedPreferences("de.syrolio.send2phone", Context.MODE_PRIVATE).edit().putBoolean("MWActive", false).commit();
        tap(run.main, 0);
        downloadsDone();
        assertEquals(Entry.LOADED, file.getProgress());
        assertArrayEquals(BYTES, read(file));

        // A tap on a loaded file opens it with its URI and stored type.
        tap(run.main, 0);
        Intent view = shadowOf(run.main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(file.getFileUri(), view.getData());
        assertEquals("text/plain", view.getType());
    }

    /** Waits until the downloads queued so far have run and their results reached the main looper. */
    static void downloadsDone() throws Exception {
        FutureTask<Void> marker = new FutureTask<>(() -> null);
        // SERIAL_EXECUTOR runs tasks one after another in submission order, so the marker finishes
        // only after every download queued before it.
        AsyncTask.SERIAL_EXECUTOR.execute(marker);
        // Waits at most 20 seconds; a timeout throws TimeoutException and fails the test.
        marker.get(20, TimeUnit.SECONDS);
        // Results posted to the main thread are applied only when the looper runs.
        Host.idle(500);
    }

    /** The user taps the chat row at this position. */
    static void tap(MainActivity main, int position) {
        RecyclerView chat = main.findViewById(R.id.entry_list);
        // Works only for rows already laid out; otherwise the view holder is null and this throws.
        chat.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    static byte[] read(Entry file) throws Exception {
        // try-with-resources closes the stream after all bytes are read.
        try (InputStream in = RuntimeEnvironment.getApplication().getContentResolver().openInputStream(file.getFileUri())) {
            return in.readAllBytes();
        }
    }

    /** The file server's answer for the entry's file: 200 while it holds it. */
    static int status(Entry file) throws Exception {
        // The URL is the entry's ID and its message joined by "&", the same form used for the
        // missing-file URL.
        return ((HttpURLConnection) new URL(FileServer.FILES_URL + file.getId() + "&" + file.getMessage()).openConnection()).getResponseCode();
    }
}
