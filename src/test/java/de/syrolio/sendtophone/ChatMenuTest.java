/*
 * Tests the long-press menu of a chat entry and the menu of a device card in MainActivity. Two
 * tests start the app on a registration written straight into the database by startInChat. The
 * device test pairs a computer through AppRun, because rename and delete are sent to that computer
 * as tasks it waits for. row() forces a layout so RecyclerView rows exist, and menu() long-presses
 * a row and clicks a dialog item by its position.
 */
package de.syrolio.sendtophone;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import de.syrolio.sendtophone.activities.MainActivity;
import de.syrolio.sendtophone.db.SQLLiteHelper;
import de.syrolio.sendtophone.model.Entry;
import de.syrolio.sendtophone.model.Registration;
import de.syrolio.sendtophone.model.Task;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.Computer;
import stubs.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The menus of a chat entry (long press) and of a device card (menu button, long press). */
@RunWith(RobolectricTestRunner.class)
public class ChatMenuTest {
    /**
     * Only the paired test sets this; JUnit creates a new instance for each test, so elsewhere it
     * stays null and the cleanup does nothing.
     */
    private AppRun run;

    /**
     * The process ends: the service closes its socket and leaves the app-wide broadcasts, or a
     * later test's network report would reconnect it and the relay would hand it that test's tasks.
     */
    @After
    public void destroyService() {
        if (run != null) {
            run.service.onDestroy();
        }
    }

    /** Lays the list out and gives its i-th row. */
    static View row(RecyclerView list, int i) {
        // Robolectric does not lay views out by itself. An exact 1080×1920 measure and layout
        // makes the adapter bind its visible rows; otherwise getChildAt gives null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.getChildAt(i);
    }

    private static View card(MainActivity main) {
        return row(main.findViewById(R.id.registration_list), 0);
    }

    static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /** Long-presses the row and picks an item of the menu that opens. */
    private static void menu(View row, int item) {
        row.performLongClick();
        // Positions follow the orders asserted in the last test. The entry menu is Delete 0,
        // Details 1, Copy 2, Show folder 3. The device menu is Delete device 0, Delete chat 1,
        // Details 2, Rename 3.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
    }

    /** Starts the app on a stored registration "Office" with the given entries and opens its chat. */
    static MainActivity startInChat(Entry... entries) {
        SQLLiteHelper db = new SQLLiteHelper(RuntimeEnvironment.getApplication());
        // The entries carry the same "c1" as this registration, which puts them into its chat.
        db.addRegistration(new Registration("r1", "Office", "Phone", "c1", Host.PHONE_ID, "1", new ArrayList<Entry>(), false));
        for (Entry e : entries) {
            db.insertMessageIntoDb(e);
        }
        MainActivity main = Host.start(null).get();
        // Clicking the first card opens its chat, and the idle lets the chat's fragment come up.
        card(main).performClick();
        Host.idle(1000);
        return main;
    }

    @Test
    public void entryMenuCopiesShowsDetailsAndFolderAndDeletes() {
        // The stored time is in seconds. Details shows 1700000000 as the date of 1700000000000 ms,
        // formatted as dd/MM/yy HH:mm in the default time zone.
        MainActivity main = startInChat(new Entry("m1", "c1", "hello", "", null, "1700000000", false, Entry.MESSAGE, "100"),
                new Entry("m2", "c1", "bye", "", null, "1700000100", true, Entry.MESSAGE, "100"));
        View entry = row(main.findViewById(R.id.entry_list), 0);

        // Item 2, Copy, puts the message text on the clipboard.
        menu(entry, 2);
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("hello", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        menu(entry, 1);
        Dialog details = ShadowDialog.getLatestDialog();
        assertEquals("Message: hello", text(details.findViewById(R.id.msg)));
        assertEquals("From: Office", text(details.findViewById(R.id.sender)));
        assertEquals("Type: message/msg", text(details.findViewById(R.id.type)));
        assertEquals("Sent: " + new SimpleDateFormat("dd/MM/yy HH:mm", Locale.GERMAN).format(new Date(1700000000000L)), text(details.findViewById(R.id.msg_since)));
        details.findViewById(R.id.message_details_ok).performClick();
        assertFalse(details.isShowing());

        // Item 3, Show folder, opens the downloads view and leaves the message directory created.
        menu(entry, 3);
        assertEquals(DownloadManager.ACTION_VIEW_DOWNLOADS, shadowOf(main).getNextStartedActivity().getAction());
        assertTrue(Globals.getDirectory(main, Entry.MESSAGE).isDirectory());

        // Item 0 deletes "hello" from the list and the database, which leaves "bye" as the only
        // row.
        menu(entry, 0);
        Host.idle(100);
        assertEquals(1, ((RecyclerView) main.findViewById(R.id.entry_list)).getAdapter().getItemCount());
        assertEquals("bye", text(row(main.findViewById(R.id.entry_list), 0).findViewById(R.id.categoryId)));
        Registration stored = new SQLLiteHelper(main).readRegisteredDevices().get(0);
        assertEquals(1, stored.getEntries().size());
        assertEquals("m2", stored.getEntries().get(0).getId());
    }

    @Test
    public void deviceMenuShowsDetailsRenamesDeletesChatAndDevice() throws Exception {
        // start idles 6.5 s so the network report and reconnect are done before pairing.
        run = new AppRun().start(null);
        Computer computer = run.pair("Office");
        MainActivity main = run.main;
        computer.sendText("hi");
        // The received text counts once it appears in the first registration's entries.
        assertTrue(AppRun.until(() -> main.getValues().get(0).getEntries().size() == 1, 10000));
        // Going back leaves the chat, and the card list shows again.
        main.onBackPressed();
        Host.idle(1000);
        // The menu button opens the same device menu, where item 2 is Details.
        card(main).findViewById(R.id.reg_menu).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        Dialog details = ShadowDialog.getLatestDialog();
        assertEquals("Office", text(details.findViewById(R.id.phone_name)));
        assertEquals("Paired with " + computer.getPhoneName(), text(details.findViewById(R.id.bound_with)));
        assertEquals("1 messages", text(details.findViewById(R.id.amount_msg)));
        assertEquals("Premium: No", text(details.findViewById(R.id.is_premium)));
        details.findViewById(R.id.phone_details_ok).performClick();

        menu(card(main), 3);
        Dialog rename = ShadowDialog.getLatestDialog();
        EditText name = rename.findViewById(R.id.rename_edit);
        assertEquals("Office", name.getText().toString());
        // An empty name disables the confirm button.
        name.setText("");
        assertFalse(rename.findViewById(R.id.button1).isEnabled());
        name.setText("Laptop");
        rename.findViewById(R.id.button1).performClick();
        // The rename reaches the computer as a RENAME_REG task, and the card then shows the new
        // name.
        assertNotNull(computer.waitFor(t -> t.getType() == Task.Type.RENAME_REG, 10000, () -> Host.idle(100)));
        assertTrue(AppRun.until(() -> text(card(main).findViewById(R.id.reg_id)).equals("Laptop"), 10000));

        // Delete chat empties the stored entries, and the card's last message falls back to the
        // no_msg text.
        menu(card(main), 1);
        ShadowDialog.getLatestDialog().findViewById(R.id.delete_chat_yes).performClick();
        Host.idle(100);
        assertEquals(main.getString(R.string.no_msg), text(card(main).findViewById(R.id.last_msg)));
        assertTrue(new SQLLiteHelper(main).readRegisteredDevices().get(0).getEntries().isEmpty());

        // Delete device sends DELETE_DEVICE and empties the list, and the install hint becomes
        // visible.
        menu(card(main), 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.delete_device_yes).performClick();
        assertNotNull(computer.waitFor(t -> t.getType() == Task.Type.DELETE_DEVICE, 10000, () -> Host.idle(100)));
        assertTrue(AppRun.until(() -> ((RecyclerView) main.findViewById(R.id.registration_list)).getAdapter().getItemCount() == 0, 10000));
        assertEquals(View.VISIBLE, main.findViewById(R.id.install_on_wpf).getVisibility());
        assertTrue(new SQLLiteHelper(main).readRegisteredDevices().isEmpty());
    }

    /** Presses the view and holds it past the long-press time, then lifts the finger. */
    private static void hold(View view) {
        // The UP event reuses the DOWN event's down time, so both belong to one gesture.
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 1, 1, 0));
        // Idling past the long-press timeout while the finger is down lets the long-press callback
        // fire before the release.
        Host.idle(ViewConfiguration.getLongPressTimeout() + 200);
        view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
        Host.idle(100);
    }

    @Test
    public void menusListTheirItemsInOrderAndDeleteDeviceNeedsConnection() {
        MainActivity main = startInChat(new Entry("m1", "c1", "example.org", "http://example.org", null, "1700000000", false, Entry.LINK, "100"));
        // Held, the link only opens the menu: the browser does not open as well.
        shadowOf(main).clearNextStartedActivities();
        hold(row(main.findViewById(R.id.entry_list), 0));
        assertEquals(Arrays.asList("Delete message", "Details", "Copy", "Show folder"),
                Arrays.asList(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems()));
        assertNull(shadowOf(main).getNextStartedActivity());
        main.onBackPressed();
        Host.idle(1000);

        // Started without the network report: the service is not connected. Held, the card only
        // opens the menu, not the chat as well.
        hold(card(main));
        // The entry fragment is not added, so holding the card did not open the chat.
        assertFalse(main.getEntryFragment().isAdded());
        ShadowAlertDialog menu = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(Arrays.asList("Delete device", "Delete chat", "Details", "Rename"), Arrays.asList(menu.getItems()));
        // Without a connection, Delete device only shows a toast. The latest dialog is still the
        // menu and the registration stays.
        menu.clickOnItem(0);
        assertEquals(main.getString(R.string.handy_not_contected), ShadowToast.getTextOfLatestToast());
        assertSame(ShadowAlertDialog.getLatestAlertDialog(), ShadowDialog.getLatestDialog());
        assertEquals(1, main.getValues().size());
    }
}
