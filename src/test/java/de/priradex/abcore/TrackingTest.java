/*
 * Checks that with AnalyticsApplication as the test application, the screen view of a
 * TrackedActivity and the events sent through Tracking reach Google Analytics, and that nothing is
 * recorded while tracking is off. Dry run lets the hits be read as text from the GAv4 log. hits()
 * collects them in order, and has() looks for each parameter in one of them.
 */
package de.priradex.abcore;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import de.priradex.abcore.tracking.AnalyticsApplication;
import de.priradex.abcore.tracking.TrackedActivity;
import de.priradex.abcore.tracking.Tracking;
import de.priradex.abcore.tracking.TrackingActions;
import de.priradex.abcore.tracking.TrackingCategories;
import de.syrolio.sendtophone.AppRun;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** With the app's AnalyticsApplication, hits reach Google Analytics until the user opts out. */
@RunWith(RobolectricTestRunner.class)
public class TrackingTest {

    /** In a dry run Google Analytics builds each hit as for upload and logs it instead of sending it. */
    static List<String> hits() {
        // A comma is appended to each message so a parameter at the end of the line matches the
        // same " param," pattern as one in the middle.
        return ShadowLog.getLogsForTag("GAv4").stream().map(log -> log.msg + ",")
                .filter(msg -> msg.startsWith("Dry run enabled. Would have sent hit")).collect(Collectors.toList());
    }

    static void has(String hit, String... params) {
        for (String param : params) {
            // The leading space and trailing comma stop a partial match, so "ec=Menu" does not
            // match "ec=MenuX".
            assertTrue(hit, hit.contains(" " + param + ","));
        }
    }

    @Test
    public void screenViewsAndEventsReachAnalyticsUntilTheOptOut() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof AnalyticsApplication);
        // Dry run is set before the activity starts, so its screen view is only logged as well.
        GoogleAnalytics.getInstance(app).setDryRun(true);
        TrackedActivity screen = Robolectric.buildActivity(TrackedActivity.class).setup().get();
        Tracker tracker = Tracking.getTracker(screen);
        Tracking.trackAction(tracker, TrackingCategories.APP_RATING, TrackingActions.CLICKED, "CANCEL", "2");
        Tracking.trackAction(tracker, "Menu", "open", "about");
        // Three hits are expected: the screen view and the two events. They are sent off the main
        // thread, hence the polling.
        assertTrue(AppRun.until(() -> hits().size() == 3, 10000));
        List<String> hits = hits();
        has(hits.get(0), "t=screenview", "cd=TrackedActivity");
        // The action joins category, action and label with underscores, and the label adds ":" and
        // the value. The string overload gives "Menu_open" and "Menu_open_about".
        has(hits.get(1), "t=event", "ec=APP_RATING", "ea=APP_RATING_CLICKED_CANCEL", "el=APP_RATING_CLICKED_CANCEL:2");
        has(hits.get(2), "t=event", "ec=Menu", "ea=Menu_open", "el=Menu_open_about");

        // While tracking is off, neither the screen visit nor the event produces a hit.
        Tracking.setTrackingEnabled(app, false);
        Tracking.onScreenVisited(screen);
        Tracking.trackAction(tracker, TrackingCategories.GENERAL, TrackingActions.CLICKED, "OPTED_OUT");
        Tracking.setTrackingEnabled(app, true);
        Tracking.trackAction(tracker, TrackingCategories.GENERAL, TrackingActions.CLICKED, "BACK_IN");
        assertTrue(AppRun.until(() -> hits().size() == 4, 10000));
        // The short wait and recount show that no late hit from the off period turns up, and that
        // the fourth hit is BACK_IN.
        Thread.sleep(500);
        assertEquals(4, hits().size());
        has(hits().get(3), "ea=GENERAL_CLICKED_BACK_IN");
    }
}
