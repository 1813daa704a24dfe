/*
 * Drives a BillingHelper subclass through setup, resume, a purchases-updated broadcast, pause and
 * destroy. Inventory verdicts and listener states are recorded in one list, and the test asserts
 * their order and count.
 */
package de.priradex.abcore;

import android.content.Context;
import android.content.Intent;

import de.priradex.abcore.purchase.BillingHelper;
import de.priradex.abcore.purchase.billing.Inventory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** A caller's BillingHelper over the billing stand-in, which answers unpaid. */
@RunWith(RobolectricTestRunner.class)
public class BillingTest {

    @Test
    public void setupThenUnpaidInventoryAgainOnPurchasesUpdatedNoneAfterDestroy() {
        Context context = RuntimeEnvironment.getApplication();
        // One list takes both the "paid"/"unpaid" verdicts and the state names, so the assertions
        // also check how they interleave.
        List<String> seen = new ArrayList<>();
        BillingHelper billing = new BillingHelper(context, BillingHelper.shift("public-key", -1),
                Arrays.asList("premium"), new ArrayList<String>()) {
            @Override
            public void interpreteInventory(Inventory inventory) {
                seen.add(inventory.hasPurchase("premium") ? "paid" : "unpaid");
            }
        };
        billing.registerAsListener(state -> seen.add(state.name()));
        Host.idle(0);
        // The inventory is interpreted before the listener hears QUERY_INVENTORY_SUCCESSFULL.
        assertEquals("[SETUP_SUCCESSFULL, unpaid, QUERY_INVENTORY_SUCCESSFULL]", seen.toString());
        billing.onResume();
        // Once resumed, this broadcast triggers a new query, which adds a verdict and a state: the
        // list grows from 3 to 5 entries.
        context.sendBroadcast(new Intent("com.android.vending.billing.PURCHASES_UPDATED"));
        Host.idle(0);
        assertEquals(5, seen.size());
        assertEquals("QUERY_INVENTORY_SUCCESSFULL", seen.get(4));
        billing.onPause();
        // An answer still pending when the activity goes is dropped.
        billing.receivedBroadcast();
        billing.onDestroy();
        Host.idle(0);
        // The count stays at 5, so nothing reached the list after onDestroy.
        assertEquals(5, seen.size());
        // onDestroy releases mHelper.
        assertNull(billing.mHelper);
    }
}
