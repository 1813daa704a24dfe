/*
 * Runs the app, pairs two computers, lets one file from Office load and a second one stay waiting,
 * adds a text from Laptop, then stops the activity and starts a fresh app run. The cards on the
 * list and a text rendering of every registration and entry are taken before the stop and must
 * match those read after the restart, from a new service object. describe and cards turn the
 * service's list and the visible list into these comparable snapshots.
 */
package de.syrolio.sendtophone;

import android.content.Context;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import de.syrolio.sendtophone.model.Registration;

import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.Computer;
import stubs.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

/** After the app's process ends, the registrations and their messages come back from the database. */
@RunWith(RobolectricTestRunner.class)
public class RestartTest {

    @Test
    public void registrationsAndMessagesSurviveRestart() throws Exception {
        AppRun run = new AppRun().start(null);
        Computer office = run.pair("Office");
        // Held as an object right after the first pairing, while Office is the only registration;
        // after Laptop pairs, index 0 holds Laptop.
        Registration first = run.service.getValues().get(0);
        office.sendFile("loaded.txt", ReceiveTest.BYTES);
        assertTrue(AppRun.until(() -> first.getEntries().size() == 1 && first.getEntries().get(0).isTransmitted(), 10000));
        // Entries are ordered by their time in seconds; on mobile data from 0 MB on, the next file stays not loaded.
        Thread.sleep(1000);
        // commit() writes synchronously, so the limit is stored before waiting.txt arrives.
        run.main.getSharedPreferences("de.syrolio.send2phone", Context.MODE_PRIVATE).edit().putString("MWAmount", "0").commit();
        office.sendFile("waiting.txt", ReceiveTest.BYTES);
        assertTrue(AppRun.until(() -> first.getEntries().size() == 2, 10000));
        ReceiveTest.downloadsDone();
        // Back leaves the Office chat; Host.idle(500) lets the screen change settle before the
        // next pairing.
        run.main.onBackPressed();
        Host.idle(500);
        Computer laptop = run.pair("Laptop");
        laptop.sendText("from the laptop");
        // Index 0 holds the single laptop text because Laptop, the newer registration, comes
        // first; Office holds two entries.
        assertTrue(AppRun.until(() -> run.service.getValues().size() == 2 && run.service.getValues().get(0).getEntries().size() == 1, 10000));
        // Taken with all three entries present, so any changed field or order across the restart
        // changes the string.
        String before = describe(run.service.getValues());
        run.main.onBackPressed();
        Host.idle(500);
        List<String> cardsBefore = cards(run);

        Host.stop(run.activity);
        AppRun again = new AppRun().start(null);

        // A different service instance means equal snapshots cannot come from the first run's
        // in-memory list.
        assertNotSame(run.service, again.service);
        assertEquals(List.of("Laptop", "Office"), cardsBefore);
        assertEquals(cardsBefore, cards(again));
        assertEquals(before, describe(again.service.getValues()));
        assertTrue(before.contains("loaded.txt text/plain 100 content://media/"));
        // The waiting file keeps progress 0 and a plain file: URI.
        assertTrue(before.contains("waiting.txt text/plain 0 file:"));
    }

    /** Each registration with its entries' fields and states, in their order. */
    static String describe(List<Registration> regs) {
        // Entry fields are joined with spaces, entries with ", " and registrations with "; ",
        // giving "Office/Phone: <entry>, <entry>; Laptop/Phone: <entry>" in list order.
        return regs.stream().map(r -> r.getComputerName() + "/" + r.getPhoneName() + ": " + r.getEntries().stream()
                .map(e -> e.getId() + " " + e.getMessage() + " " + e.getType() + " " + e.getProgress() + " " + e.getFileUri()
                        + " " + e.isOwnMessage() + " " + e.getUrl() + " " + e.getTimestamp())
                .collect(Collectors.joining(", "))).collect(Collectors.joining("; "));
    }

    /** The list's cards: computer name. */
    static List<String> cards(AppRun run) {
        // Reads the attached child views rather than the adapter, so the result is what is on
        // screen.
        RecyclerView list = run.main.findViewById(R.id.registration_list);
        return IntStream.range(0, list.getChildCount())
                .mapToObj(i -> ((TextView) list.getChildAt(i).findViewById(R.id.reg_id)).getText().toString()).collect(Collectors.toList());
    }
}
