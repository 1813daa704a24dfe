/*
 * Drives the app under Robolectric against computer peers. It covers pairing and the refusal of a
 * second pairing, typed texts and links reaching the computer (encrypted once premium), and picked
 * and shared files arriving byte for byte. It also covers QR and connectivity refusals and file
 * size limits that depend on premium. Most tests start an AppRun and pair. The share tests instead
 * store a registration with stored() and open its chat through openChat with a launch intent.
 * Helpers poll the chat adapter's entries (shown, sent), answer the document picker (pick), and
 * create sized files that are served directly or through the Documents provider.
 */
package de.syrolio.sendtophone;

import android.app.Activity;
import android.app.Application;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import de.syrolio.sendtophone.activities.MainActivity;
import de.syrolio.sendtophone.adapterviews.data.DataMsgAdapter;
import de.syrolio.sendtophone.db.SQLLiteHelper;
import de.syrolio.sendtophone.dialogs.FileTooBigDialog;
import de.syrolio.sendtophone.model.Entry;
import de.syrolio.sendtophone.model.Registration;
import de.syrolio.sendtophone.model.Task;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.Computer;
import stubs.Host;
import stubs.Stubs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Pairing, sending texts, links and files from the chat, sharing into the app; their rules. */
@RunWith(RobolectricTestRunner.class)
public class SendTest {
    /**
     * Robolectric's application, fresh for each test, which supplies strings, the database,
     * preferences and the external files dir.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void pairsTwoComputersAndRefusesTheSameAgain() throws Exception {
        AppRun run = new AppRun().start(null);
        Computer office = run.pair("Office");
        // The first pairing registers at once; the computer's REGISTER answer then finds it present.
        assertTrue(AppRun.until(() -> chatOpen(run.main, office), 10000));
        assertTrue(AppRun.until(() -> ShadowToast.showedToast(app.getString(R.string.already_registered)), 10000));
        run.main.onBackPressed();
        Host.idle(500);
        Computer laptop = run.pair("Laptop");
        assertTrue(AppRun.until(() -> chatOpen(run.main, laptop), 10000));
        // Both the database and the service list hold two registrations, so pairing writes through
        // to storage.
        assertEquals(2, new SQLLiteHelper(app).readRegisteredDevices().size());
        assertEquals(2, run.service.getValues().size());
        run.main.onBackPressed();
        Host.idle(500);
        // The adapter's item count needs no layout, unlike reading the child views.
        assertEquals(2, ((RecyclerView) run.main.findViewById(R.id.registration_list)).getAdapter().getItemCount());

        ShadowToast.reset();
        // Office's QR text is scanned again. The computer must get a REGISTER task that is not its
        // first (index > 0), and the phone must still hold two registrations.
        run.scan(office.qrText());
        assertNotNull(office.waitFor(t -> t.getType() == Task.Type.REGISTER && office.received().indexOf(t) > 0, 10000));
        assertTrue(AppRun.until(() -> ShadowToast.showedToast(app.getString(R.string.already_registered)), 10000));
        assertEquals(2, run.service.getValues().size());
    }

    @Test
    public void sendsTextAndLinkAndEncryptsForPremium() throws Exception {
        AppRun run = new AppRun().start(null);
        Computer computer = run.pair("Office");
        type(run.main, "hello there");
        assertEquals("hello there", shown(run.main).get(0).getMessage());
        EditText field = run.main.findViewById(R.id.edit_message);
        field.setText("See you tomorrow!");
        // delete(16, 17) removes the "!", leaving the 16 characters "See you tomorrow".
        field.getText().delete(16, 17); // the delete key: text remains, so the button sends it
        // With text in the field, button_folder sends that text; with an empty field, it opens the
        // picker (see pick).
        run.main.findViewById(R.id.button_folder).performClick();
        Host.idle(0);
        assertEquals("See you tomorrow", shown(run.main).get(1).getMessage());
        type(run.main, "www.example.com/x");
        assertTrue(sent(run.main, 3));
        // Chat entries grow in send order, so index 0 is "hello there" and index 2 is the link.
        assertEquals(Entry.MESSAGE, shown(run.main).get(0).getType());
        assertEquals(Entry.LINK, shown(run.main).get(2).getType());
        assertNotNull(computer.waitFor(t -> "hello there".equals(t.getMessage()), 5000));
        assertNotNull(computer.waitFor(t -> "See you tomorrow".equals(t.getMessage()), 5000));
        assertNotNull(computer.waitFor(t -> "http://www.example.com/x".equals(t.getMessage()), 5000));

        // The computer sends a PREMIUM task with "true"; the test waits for isPremium before
        // typing again.
        computer.toPhone(Task.Type.PREMIUM, "true", "1.7");
        assertTrue(AppRun.until(() -> run.service.getValues().get(0).isPremium(), 5000));
        type(run.main, "secret words");
        assertTrue(sent(run.main, 4));
        String secretId = shown(run.main).get(3).getId();
        // The task is matched by messageId because its message text is now ciphertext.
        Task crossed = computer.waitFor(t -> t.getType() == Task.Type.MESSAGE && secretId.equals(t.getMessageId()), 5000);
        assertNotEquals("secret words", crossed.getMessage());
        assertEquals("secret words", Encryptor.decrypt(crossed.getMessage(), crossed.getId()));
        // The phone's own list keeps the plain text; only the copy sent out is encrypted.
        assertEquals("secret words", shown(run.main).get(3).getMessage());
        // The same task sent twice is encrypted from its text each time, not over the last result.
        Registration reg = run.service.getValues().get(0);
        // Built by hand with the message "twice" and the messageId "m-twice", so that both copies
        // can be found among the received tasks.
        Task twice = new Task(reg.getId(), reg.getPhone_id(), reg.getComputer_id(), reg.getComputer_id(), reg.getPhone_id(),
                reg.getComputerName(), reg.getPhoneName(), Task.Type.MESSAGE, "twice", "m-twice", "1", "");
        run.service.send(twice);
        run.service.send(twice);
        assertTrue(AppRun.until(() -> computer.received().stream().filter(t -> "m-twice".equals(t.getMessageId())).count() == 2, 5000));
        for (Task t : computer.received()) {
            if ("m-twice".equals(t.getMessageId())) {
                // Each copy must decrypt to "twice"; a second encryption over the first result
                // would decrypt to ciphertext instead.
                assertEquals("twice", Encryptor.decrypt(t.getMessage(), t.getId()));
            }
        }
    }

    @Test
    public void sendsOneAndTwoPickedFilesAndRefusesTooBig() throws Exception {
        AppRun run = new AppRun().start(null);
        Computer computer = run.pair("Office");
        Robolectric.buildContentProvider(Documents.class).create("documents");
        // A single pick answers in data; the multiple pick below answers with ClipData instead.
        pick(run.main, new Intent().setData(document("one.txt", 10)));
        // The files are 3000 and 1,999,999 bytes; the second one stays just under the
        // 2,000,000-byte limit for non-premium.
        ClipData two = ClipData.newRawUri("", file("two.pdf", 3000));
        two.addItem(new ClipData.Item(file("three.png", 1999999)));
        Intent answer = new Intent();
        answer.setClipData(two);
        pick(run.main, answer);
        assertTrue(sent(run.main, 3));
        for (Entry e : shown(run.main)) {
            // Each entry's message is its file name, used both to find the local source and the
            // computer's download.
            assertArrayEquals(Files.readAllBytes(new File(app.getExternalFilesDir(null), e.getMessage()).toPath()), got(computer, e.getMessage()));
        }

        // Exactly 2,000,000 bytes is refused for non-premium, so the limit is strict.
        pick(run.main, new Intent().setData(document("big.bin", 2000000)));
        assertTrue(ShadowDialog.getLatestDialog() instanceof FileTooBigDialog);
        // The refused file adds no entry.
        assertEquals(3, shown(run.main).size());
    }

    @Test
    public void sharedTextGoesOutWhenTheChatOpens() throws Exception {
        // The registration is stored before the app starts, so the shared text is sent once its
        // chat opens.
        Computer computer = stored();
        MainActivity main = openChat(new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "shared words"));
        assertTrue(sent(main, 1));
        assertNotNull(computer.waitFor(t -> "shared words".equals(t.getMessage()), 5000));
    }

    @Test
    public void sharedStreamGoesOutWhenTheChatOpens() throws Exception {
        Computer computer = stored();
        Uri uri = file("one.pdf", 5000);
        MainActivity main = openChat(new Intent(Intent.ACTION_SEND).setType("application/pdf").putExtra(Intent.EXTRA_STREAM, uri));
        assertTrue(sent(main, 1));
        // For a file: URI, getPath() is the local path that file() created.
        assertArrayEquals(Files.readAllBytes(new File(uri.getPath()).toPath()), got(computer, "one.pdf"));
    }

    @Test
    public void sharedStreamsGoOutWhenTheChatOpens() throws Exception {
        Computer computer = stored();
        ArrayList<Uri> uris = new ArrayList<>(Arrays.asList(file("one.txt", 10), file("two.txt", 20)));
        // ACTION_SEND_MULTIPLE carries an ArrayList of URIs in EXTRA_STREAM, and each one becomes
        // its own entry.
        MainActivity main = openChat(new Intent(Intent.ACTION_SEND_MULTIPLE).setType("*/*").putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris));
        assertTrue(sent(main, 2));
        // The lengths 10 and 20 are the sizes given to file(), so the downloads are complete.
        assertEquals(10, got(computer, "one.txt").length);
        assertEquals(20, got(computer, "two.txt").length);
    }

    /** Texts the scanner may read: not ours, or a computer that is offline; nothing is stored. */
    @Test
    public void refusesForeignAndOfflineQrTexts() throws Exception {
        AppRun run = new AppRun().start(null);
        // A URL that does not have the app's QR form gives qr_not_valid.
        run.scan("https://example.com/send2phone");
        assertEquals(app.getString(R.string.qr_not_valid), ShadowToast.getTextOfLatestToast());
        // A text the app takes as a QR code, but whose computer is not reachable, gives
        // pc_not_contected.
        run.scan("send2phoneP1&pc-1&Office$false%false");
        assertEquals(app.getString(R.string.pc_not_contected), ShadowToast.getTextOfLatestToast());
        // Neither refusal leaves a registration in memory, a row in the database or an ID
        // preference.
        assertTrue(run.service.getValues().isEmpty());
        assertTrue(new SQLLiteHelper(app).readRegisteredDevices().isEmpty());
        assertNull(prefs().getString("ID", null));
    }

    @Test
    public void offlinePhoneDoesNotScan() {
        // With no active network, the phone counts as offline from the start of the activity.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        AppRun run = new AppRun().start(null);
        // The camera permission is granted, so connectivity is the only thing that can stop the
        // scan.
        shadowOf(app).grantPermissions(android.Manifest.permission.CAMERA);
        // A touch-down on add_card starts scanning; offline, it must only show
        // handy_not_contected.
        run.main.findViewById(R.id.add_card).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        assertEquals(app.getString(R.string.handy_not_contected), ShadowToast.getTextOfLatestToast());
        // Drains every activity started for result and checks that none is the scanner intent.
        for (ShadowActivity.IntentForResult i; (i = shadowOf(run.main).getNextStartedActivityForResult()) != null; ) {
            assertNotEquals("com.google.zxing.client.android.SCAN", i.intent.getAction()); // only the permission requests
        }
    }

    /** Non-premium: under 2,000,000 bytes (shared here); premium: under 100,000,000 (picked). */
    @Test
    public void fileSizeLimitsFollowPremium() throws Exception {
        Computer computer = stored();
        Robolectric.buildContentProvider(Documents.class).create("documents");
        // Exactly 2,000,000 bytes, served through the Documents provider.
        Uri limit = document("limit.bin", 2000000);
        MainActivity main = openChat(new Intent(Intent.ACTION_SEND).setType("*/*").putExtra(Intent.EXTRA_STREAM, limit));
        // The share path refuses it for non-premium with the non-registered text.
        assertEquals(app.getString(R.string.file_too_big_non_reg_txt), dialogText());
        computer.toPhone(Task.Type.PREMIUM, "true", "1.7");
        assertTrue(AppRun.until(() -> main.getBgService().getValues().get(0).isPremium(), 5000));
        // After premium, the same 2,000,000-byte URI is accepted through the picker.
        pick(main, new Intent().setData(limit));
        assertTrue(sent(main, 1));
        // Uploaded; its name crosses the relay encrypted (the unpaid stand-in cannot fetch it by that).
        Task crossed = computer.waitFor(t -> t.getMessageId().equals(shown(main).get(0).getId()), 5000);
        assertEquals("limit.bin", Encryptor.decrypt(crossed.getMessage(), crossed.getId()));
        // Exactly 100,000,000 bytes is refused even for premium, with the registered text.
        pick(main, new Intent().setData(file("huge.bin", 100000000)));
        assertEquals(app.getString(R.string.file_too_big_reg_txt), dialogText());
        // Only limit.bin remains in the chat.
        assertEquals(1, shown(main).size());
    }

    /** A text starting with a scheme is a link even where the URL pattern does not match it. */
    @Test
    public void schemeMakesALink() throws Exception {
        // Its return value is unused; only the stored registration is needed.
        stored();
        MainActivity main = openChat(new Intent(Intent.ACTION_MAIN));
        type(main, "https://example.com/a b");
        assertEquals(Entry.LINK, shown(main).get(0).getType());
        assertEquals("https://example.com/a b", shown(main).get(0).getMessage());
    }

    private static boolean chatOpen(MainActivity main, Computer computer) {
        // The visible chat must belong to this computer's id, so another computer's open chat does
        // not count.
        return main.getEntryFragment().isVisible() && main.getCurrentReg().getComputer_id().equals(computer.getComputerId());
    }

    private static List<Entry> shown(MainActivity main) {
        // Reads the adapter's list, not the views, so entries count without layout.
        return ((DataMsgAdapter) ((RecyclerView) main.findViewById(R.id.entry_list)).getAdapter()).getEntries();
    }

    /** All n entries of the open chat are shown and transmitted. */
    private static boolean sent(MainActivity main, int n) throws InterruptedException {
        // Polls for up to 10000 ms until there are exactly n entries and every progress equals
        // Entry.LOADED.
        return AppRun.until(() -> shown(main).size() == n && shown(main).stream().allMatch(e -> Entry.LOADED.equals(e.getProgress())), 10000);
    }

    /** The bytes of the file the computer downloaded for its message of that name. */
    private static byte[] got(Computer computer, String name) throws InterruptedException {
        // The task naming the file must have been received before computer.file is read.
        assertNotNull(computer.waitFor(t -> name.equals(t.getMessage()), 10000));
        return computer.file(name);
    }

    private static void type(MainActivity main, String text) {
        ((EditText) main.findViewById(R.id.edit_message)).setText(text);
        // The field now holds text, so the click sends it.
        main.findViewById(R.id.button_folder).performClick();
        Host.idle(0);
    }

    /** The send button with no text opens the picker; the picker answers. */
    private void pick(MainActivity main, Intent answer) {
        // Android connects a bound ServiceConnection once: the binds of later onResume calls do not.
        shadowOf(app).declareComponentUnbindable(new ComponentName(app, BackgroundService.class));
        // The field is empty, so the click starts the ACTION_OPEN_DOCUMENT picker for result.
        main.findViewById(R.id.button_folder).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.intent.getAction());
        // Delivers the answer as the picker's result, as if the user had chosen the files.
        shadowOf(main).receiveResult(picker.intent, Activity.RESULT_OK, answer);
        Host.idle(100);
    }

    /** A file of the given size in the app's external files dir, starting with its name. */
    private Uri file(String name, long size) throws Exception {
        File f = new File(app.getExternalFilesDir(null), name);
        try (RandomAccessFile out = new RandomAccessFile(f, "rw")) {
            // The file starts with its name bytes, and setLength then sets its length to size; for
            // example "one.txt" is 7 bytes, grown to 10.
            out.write(name.getBytes());
            out.setLength(size);
        }
        // Returns a file: URI, whereas document() returns a content: URI for the same file.
        return Uri.fromFile(f);
    }

    /** The file as a document provider hands it over: content://documents/NAME. */
    private Uri document(String name, long size) throws Exception {
        file(name, size);
        // Documents.openFile uses only the last path segment, so NAME must be a plain file name.
        return Uri.parse("content://documents/" + name);
    }

    /** A document provider: content://documents/NAME opens that file of the app's external files dir. */
    public static class Documents extends ContentProvider {
        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // Opens the file read-only; a missing file throws FileNotFoundException.
            return ParcelFileDescriptor.open(new File(getContext().getExternalFilesDir(null), uri.getLastPathSegment()), ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public boolean onCreate() { return true; }

        /**
         * Queries and types return null, and writes change nothing; all reading goes through
         * openFile.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) { return null; }

        @Override
        public String getType(Uri uri) { return null; }

        @Override
        public Uri insert(Uri uri, ContentValues values) { return null; }

        @Override
        public int delete(Uri uri, String selection, String[] args) { return 0; }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /** A computer whose registration with this phone is stored, as after an earlier pairing. */
    private Computer stored() throws Exception {
        // Stubs.start() runs here because the app itself is started later, by openChat.
        Stubs.start();
        Computer computer = AppRun.computer("Office");
        // The computer gets the same registration id and phone id as the database row, so tasks
        // from either side match it.
        computer.setPhone("reg-1", Host.PHONE_ID, "Phone");
        // Sets ID to "reg-1", the key that refusesForeignAndOfflineQrTexts expects to stay null.
        prefs().edit().putString("ID", "reg-1").commit();
        // Stored as non-premium, with no entries.
        new SQLLiteHelper(app).addRegistration(new Registration("reg-1", "Office", "Phone", computer.getComputerId(), Host.PHONE_ID, "1", new ArrayList<Entry>(), false));
        return computer;
    }

    /** Starts the app with the launch intent, waits for the relay, then the user taps the computer's card. */
    private static MainActivity openChat(Intent launch) throws Exception {
        AppRun run = new AppRun().start(launch);
        // Waits for the service's web socket, so sends triggered by the launch intent have a
        // connection.
        assertTrue(AppRun.until(() -> run.service.getWebSocket().isOpen(), 10000));
        RecyclerView list = run.main.findViewById(R.id.registration_list);
        // Measure and layout create the child views; without them, getChildAt(0) would have no
        // card to click.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        // Tapping the only card opens the chat, which sends whatever the launch intent shared.
        list.getChildAt(0).performClick();
        Host.idle(100);
        assertTrue(run.main.getEntryFragment().isVisible());
        return run.main;
    }

    private String dialogText() {
        // Reads msg_file_too_big from the latest dialog, which must be a file-too-big dialog.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.msg_file_too_big)).getText().toString();
    }

    private android.content.SharedPreferences prefs() {
        // Same preferences file and mode as in RestartTest.
        return app.getSharedPreferences("de.syrolio.send2phone", Context.MODE_PRIVATE);
    }
}
