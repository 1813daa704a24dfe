/*
 * Covers the rules that decide what happens to received files, and checks how entries and
 * registrations survive the database. The extension check is tested directly on a list of names.
 * The download test changes the mobile-data warner's preferences and the network state between
 * files, and each file must then finish loading. After that come a file missing from the server,
 * which must vanish from the chat and the database, and a media store that refuses new files,
 * which leaves the file unloaded and still on the server. The last test writes, updates and reads
 * back registrations and entries with one helper.
 */
package de.syrolio.sendtophone;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import de.syrolio.sendtophone.db.SQLLiteHelper;
import de.syrolio.sendtophone.model.Entry;
import de.syrolio.sendtophone.model.Registration;
import de.syrolio.sendtophone.model.Task;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.Computer;
import stubs.FileServer;
import stubs.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The rules receiving rests on: harmful extensions, the mobile-data limit, a file gone from the server, the database. */
@RunWith(RobolectricTestRunner.class)
public class ReceiveRulesTest {

    @Test
    public void harmfulExtensionsWhateverTheirCase() {
        // The check ignores case.
        for (String ext : new String[]{".exe", ".EXE", ".Apk", ".bat", ".js"}) {
            assertTrue(ext, ExecutableChecker.isHarmfulExecutable(ext));
        }
        // Only names with a leading dot match; a bare "exe" and null are not harmful.
        for (String ext : new String[]{".txt", ".pdf", "exe", null}) {
            assertFalse(ext, ExecutableChecker.isHarmfulExecutable(ext));
        }
    }

    @Test
    public void downloadsUnderLimitWithWarnerOffOrOnWiFiAndDropsFileGoneFromServer() throws Exception {
        AppRun run = new AppRun().start(null);
        SharedPreferences prefs = run.main.getSharedPreferences("de.syrolio.send2phone", Context.MODE_PRIVATE);
        Computer pc = run.pair("Office");
        Registration reg = run.service.getValues().get(0);
        // On mobile data: a file of 0 MB is under a limit of 1 MB.
        prefs.edit().putString("MWAmount", "1").commit();
        assertLoaded(reg, pc.sendFile("under.txt", ReceiveTest.BYTES));
        // An amount of 0 would hold back any file, so this load is allowed only by the
        // switched-off warner.
        prefs.edit().putString("MWAmount", "0").putBoolean("MWActive", false).commit();
        assertLoaded(reg, pc.sendFile("warner-off.txt", ReceiveTest.BYTES));
        // With the warner back on, the WiFi broadcast is what lets the next file through.
        prefs.edit().putBoolean("MWActive", true).commit();
        LocalBroadcastManager.getInstance(run.main).sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE")
                .putExtra("isConnected", true).putExtra("isWiFi", true));
        Host.idle(3100);
        assertLoaded(reg, pc.sendFile("wifi.txt", ReceiveTest.BYTES));
        // Characters that mean something in a URL stay part of the name.
        assertLoaded(reg, pc.sendFile("Q&A #2.txt", ReceiveTest.BYTES));

        // The URL names a file the server does not hold; its name part contains "&", which also
        // separates ID and name in server URLs.
        Task gone = pc.toPhone(Task.Type.MESSAGE, "gone.txt", FileServer.FILES_URL + "none&gone.txt");
        // Handled after gone.txt, whose download is queued by then.
        Task after = pc.sendText("after");
        assertTrue(AppRun.until(() -> reg.getEntries().stream().anyMatch(e -> e.getId().equals(after.getMessageId())), 10000));
        ReceiveTest.downloadsDone();
        // Both the stored and the in-memory state are searched for the missing file's ID.
        String left = RestartTest.describe(new SQLLiteHelper(run.main).readRegisteredDevices()) + RestartTest.describe(List.of(reg));
        assertFalse(left.contains(gone.getMessageId()));
        // The five are under.txt, warner-off.txt, wifi.txt, the Q&A file and the text.
        assertEquals(5, reg.getEntries().size());

        // The storage can't take a file: it stays on the server, to be loaded later.
        Robolectric.buildContentProvider(NoStorage.class).create("media");
        pc.sendFile("kept.txt", ReceiveTest.BYTES);
        assertTrue(AppRun.until(() -> reg.getEntries().size() == 6, 10000));
        ReceiveTest.downloadsDone();
        // The sixth entry stays unloaded, and the server still answers 200 for it, so the file was
        // not removed there.
        assertEquals(Entry.NOT_LOADED, reg.getEntries().get(5).getProgress());
        assertEquals(200, ReceiveTest.status(reg.getEntries().get(5)));
    }

    /** A media store whose storage is unavailable: it takes no new file. */
    public static class NoStorage extends ContentProvider {
        public boolean onCreate() { return true; }
        /**
         * A null URI is what an insert that stored nothing returns.
         */
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) { return null; }
        public String getType(Uri uri) { return null; }
        public int delete(Uri uri, String selection, String[] args) { return 0; }
        public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    private static void assertLoaded(Registration reg, Task file) throws Exception {
        // Waits up to 10000 ms for the entry with the file's message ID to be marked transmitted.
        assertTrue(AppRun.until(() -> reg.getEntries().stream().anyMatch(e -> e.getId().equals(file.getMessageId()) && e.isTransmitted()), 10000));
    }

    @Test
    public void entriesAndRegistrationsRoundTripThroughDatabase() {
        SQLLiteHelper db = new SQLLiteHelper(RuntimeEnvironment.getApplication());
        Registration office = new Registration("r1", "Office", "Phone", "c1", "p1", "5", new ArrayList<Entry>(), true);
        db.addRegistration(office);
        db.addRegistration(new Registration("r2", "Laptop", "Phone", "c2", "p1", "6", new ArrayList<Entry>(), false));
        // The URL's name part again follows an "&" after the ID.
        Entry file = new Entry("e1", "c1", "photo.png", "https://relay.example:8443/files/e1&photo.png", null, "1700000002", false, "image/png", "0");
        db.insertMessageIntoDb(file);
        db.insertMessageIntoDb(new Entry("e2", "c1", "hi", "", null, "1700000001", true, Entry.MESSAGE, "0"));
        db.insertMessageIntoDb(new Entry("e3", "c2", "example.org", "http://example.org", null, "1700000003", false, Entry.LINK, "100"));
        file.setMessage("photo(1).png");
        file.setProgress(Entry.LOADED);
        file.setFileUri(Uri.parse("content://media/external/downloads/7"));
        // The update must persist the new name, the progress and the file URI; the expected text
        // shows this progress as 100.
        db.updateMessageIntoDb(file);
        office.setPhoneName("Pocket");
        // Changes only the phone name, which shows as "Office/Pocket" below.
        db.updateRegistration(office);

        List<Registration> regs = db.readRegisteredDevices();
        // Laptop comes before Office although Office was added first, and e2 before e1 although e1
        // was inserted first.
        assertEquals("Laptop/Phone: e3 example.org message/www 100 null false http://example.org 1700000003; "
                + "Office/Pocket: e2 hi message/msg 0 null true  1700000001, "
                + "e1 photo(1).png image/png 100 content://media/external/downloads/7 false https://relay.example:8443/files/e1&photo.png 1700000002",
                RestartTest.describe(regs));
        // Index 1 is Office, added with the premium flag set.
        assertTrue(regs.get(1).isPremium());
        assertFalse(regs.get(0).isPremium());
        // The registration date keeps its own column beside the premium flag, also after an update.
        assertEquals("5", regs.get(1).getDate());
        assertEquals("6", regs.get(0).getDate());
    }
}
