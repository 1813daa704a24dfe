/*
 * Stores two registrations straight into the database, then starts MainActivity. Checks that the
 * service is bound with a foreground notification, that the list shows both registrations with the
 * newer first, that install_on_wpf is hidden, and that the activity and the service share one list
 * object.
 */
package de.syrolio.sendtophone;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import de.syrolio.sendtophone.activities.MainActivity;
import de.syrolio.sendtophone.db.SQLLiteHelper;
import de.syrolio.sendtophone.model.Entry;
import de.syrolio.sendtophone.model.Registration;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

/** The start shows the registrations stored in the database and binds the service. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void startShowsStoredRegistrationsAndBindsService() {
        SQLLiteHelper db = new SQLLiteHelper(RuntimeEnvironment.getApplication());
        // r2 is inserted after r1, so Laptop is the newer row.
        db.addRegistration(new Registration("r1", "Office", "Phone", "c1", Host.PHONE_ID, "1", new ArrayList<Entry>(), false));
        db.addRegistration(new Registration("r2", "Laptop", "Phone", "c2", Host.PHONE_ID, "2", new ArrayList<Entry>(), false));

        MainActivity main = Host.start(null).get();

        assertNotNull(main.getBgService());
        // A last foreground notification shows the service was started in the foreground.
        assertNotNull(shadowOf(main.getBgService()).getLastForegroundNotification());
        RecyclerView list = main.findViewById(R.id.registration_list);
        // The adapter count needs no layout; reading the child views below does.
        assertEquals(2, list.getAdapter().getItemCount());
        // Newest first: the database returns the rows in reverse order.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        assertEquals("Laptop", ((TextView) list.getChildAt(0).findViewById(R.id.reg_id)).getText().toString());
        assertEquals("Office", ((TextView) list.getChildAt(1).findViewById(R.id.reg_id)).getText().toString());
        // With registrations stored, install_on_wpf is GONE.
        assertEquals(View.GONE, main.findViewById(R.id.install_on_wpf).getVisibility());
        // assertSame shows the activity reads the service's own list instance, so changes made by
        // the service show up without copying.
        assertSame(main.getBgService().getValues(), main.getValues());
    }
}
