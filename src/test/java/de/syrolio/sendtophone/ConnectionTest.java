/*
 * Checks the app's start when a registration ID is already stored in the preferences. Before the
 * start, the relay holds a text for the phone and the database holds an entry that has not been
 * sent yet. After the start, the socket must open, the stored entry must reach the computer again,
 * and the fetched text must join the chat. A second onStartCommand on the running service then
 * checks how many times a single progress broadcast is answered.
 */
package de.syrolio.sendtophone;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import de.syrolio.sendtophone.db.SQLLiteHelper;
import de.syrolio.sendtophone.model.Entry;
import de.syrolio.sendtophone.model.Registration;
import de.syrolio.sendtophone.model.Task;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.Computer;
import stubs.Host;
import stubs.Stubs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The start's connection: with an ID stored the service connects, FETCHes and resends what is unsent. */
@RunWith(RobolectricTestRunner.class)
public class ConnectionTest {

    @Test
    public void connectsFetchesQueuedTasksAndResendsUnsentText() throws Exception {
        Stubs.start();
        Context app = RuntimeEnvironment.getApplication();
        // The computer is created before the app starts, so its text already waits on the relay
        // when the phone connects.
        Computer computer = AppRun.computer("Office");
        computer.setPhone("reg-1", Host.PHONE_ID, "Phone");
        // Sent while the phone is offline: the relay keeps it until the phone's FETCH.
        computer.sendText("while you were away");
        // Storing the ID is what makes the starting service connect; commit writes it
        // synchronously, before the app reads it.
        app.getSharedPreferences("de.syrolio.send2phone", Context.MODE_PRIVATE).edit().putString("ID", "reg-1").commit();
        SQLLiteHelper db = new SQLLiteHelper(app);
        // The same registration ID and computer ID as the relay's pairing, so the stored entry and
        // the fetched text land in one chat.
        db.addRegistration(new Registration("reg-1", "Office", "Phone", computer.getComputerId(), Host.PHONE_ID, "1", new ArrayList<Entry>(), false));
        db.insertMessageIntoDb(new Entry("m-1", computer.getComputerId(), "unsent text", "", null, "100", true, Entry.MESSAGE, "0"));

        AppRun run = new AppRun().start(null);

        assertTrue(AppRun.until(() -> run.service.getWebSocket().isOpen(), 10000));
        // Polls up to 10000 ms, idling the main looper 100 ms between checks so the service's
        // callbacks can run.
        Task resent = computer.waitFor(t -> t.getType() == Task.Type.MESSAGE && t.getMessageId().equals("m-1"), 10000, () -> Host.idle(100));
        assertNotNull(resent);
        assertEquals("unsent text", resent.getMessage());
        Registration reg = run.service.getValues().get(0);
        // The resent entry stays first and must be marked LOADED; the text fetched from the relay
        // follows it as the second entry.
        assertTrue(AppRun.until(() -> reg.getEntries().size() == 2 && reg.getEntries().get(0).getProgress().equals(Entry.LOADED), 10000));
        assertEquals("while you were away", reg.getEntries().get(1).getMessage());

        // Back in the app, Android starts the running service again: its receivers still answer once.
        run.service.onStartCommand(new Intent(app, BackgroundService.class), 0, 2);
        Entry away = reg.getEntries().get(1);
        // Collects only UPDATE broadcasts about the fetched entry, so updates for other entries
        // are not counted.
        List<Entry> updated = new ArrayList<>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                if (intent.getSerializableExtra("msg") == Task.Type.UPDATE && away.getId().equals(((Entry) intent.getSerializableExtra("ent")).getId())) {
                    updated.add((Entry) intent.getSerializableExtra("ent"));
                }
            }
        }, new IntentFilter("MESSENGER"));
        // A single progress broadcast for that entry.
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("download_progress").putExtra("entry", away));
        Host.idle(100);
        // Exactly one update; a second registration of the service's receiver during the repeated
        // start would make this 2.
        assertEquals(1, updated.size());
    }
}
