/*
 * Pairs one computer with a started app and runs a fixed series of events through it, checking
 * each effect on the shared in-memory Registration, the database, the views and the notification
 * manager. The order matters: the rename and the notices run while the chat is open, and the
 * broadcast then replaces the socket. The activity goes back to the list before the chat and the
 * device are deleted, because those checks read the list's row and adapter.
 */
package de.syrolio.sendtophone;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import de.syrolio.sendtophone.db.SQLLiteHelper;
import de.syrolio.sendtophone.model.Registration;
import de.syrolio.sendtophone.model.Task;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.Computer;
import stubs.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The computer renames, sends the version notice, empties the chat and deletes the device; a network change reconnects. */
@RunWith(RobolectricTestRunner.class)
public class ComputerEventsTest {

    @Test
    public void computerEventsChangeRegistrationAndNetworkChangeReconnects() throws Exception {
        AppRun run = new AppRun().start(null);
        Computer pc = run.pair("Office");
        Registration reg = run.service.getValues().get(0);
        // A helper of its own reads what was persisted, so each check can compare the database
        // with the in-memory registration.
        SQLLiteHelper db = new SQLLiteHelper(run.main);

        pc.renamePhone("Pocket");
        // The rename has to reach the database; the next assertion then shows that the
        // registration object taken before the rename was updated in place.
        assertTrue(AppRun.until(() -> db.readRegisteredDevices().get(0).getPhoneName().equals("Pocket"), 5000));
        assertEquals("Pocket", reg.getPhoneName());

        // The same notice is sent twice, yet the exact list at the end expects one answer pair, so
        // a repeated notice must not answer again.
        pc.sendPremium("1.6");
        pc.sendPremium("1.6");
        pc.sendText("after the notices");
        // Only the text becomes a chat entry; the notices add none.
        assertTrue(AppRun.until(() -> reg.getEntries().size() == 1, 5000));
        // Leaves time for any late replies to arrive, so a second answer pair would still show up
        // in the list below.
        Thread.sleep(500);
        List<String> notices = pc.received().stream().filter(t -> t.getType() == Task.Type.MESSAGE)
                .map(Task::getMessage).collect(Collectors.toList());
        assertEquals(List.of(run.main.getString(R.string.newversion), run.main.getString(R.string.newversion_link)), notices);
        NotificationManager nm = (NotificationManager) run.main.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(run.main.getString(R.string.notification_head),
                shadowOf(nm).getNotification(0).extras.getString(NotificationCompat.EXTRA_TITLE));

        WebSocket before = run.service.getWebSocket();
        // The same action and extras as the system's connectivity broadcast, sent locally and
        // reporting a connected WiFi network.
        LocalBroadcastManager.getInstance(run.main).sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE")
                .putExtra("isConnected", true).putExtra("isWiFi", true));
        // Idled past 3000 ms before the socket is compared.
        Host.idle(3100);
        // The reconnect has to create a new socket object and open it, and the old one must end up
        // closed.
        assertNotSame(before, run.service.getWebSocket());
        assertTrue(AppRun.until(() -> run.service.getWebSocket().isOpen(), 5000));
        assertFalse(before.isOpen());

        // Back on the device list, so the row's last-message view can be read.
        run.main.onBackPressed();
        Host.idle(500);
        RecyclerView list = run.main.findViewById(R.id.registration_list);
        pc.deleteChat();
        // Once the chat is emptied, the row shows the no-message text, and the entries are cleared
        // in memory and in the database.
        assertTrue(AppRun.until(() -> ((TextView) list.getChildAt(0).findViewById(R.id.last_msg)).getText().toString()
                .equals(run.main.getString(R.string.no_msg)), 5000));
        assertTrue(reg.getEntries().isEmpty());
        assertTrue(db.readRegisteredDevices().get(0).getEntries().isEmpty());

        pc.deleteDevice();
        // Deleting the device empties the adapter, the service's list and the database, and brings
        // back the install hint.
        assertTrue(AppRun.until(() -> list.getAdapter().getItemCount() == 0, 5000));
        assertTrue(run.service.getValues().isEmpty());
        assertEquals(View.VISIBLE, run.main.findViewById(R.id.install_on_wpf).getVisibility());
        assertTrue(db.readRegisteredDevices().isEmpty());
    }
}
