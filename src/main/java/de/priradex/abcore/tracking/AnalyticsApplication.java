package de.priradex.abcore.tracking;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import de.priradex.abcore.logging.LogIt;
import de.priradex.abcore.utils.AppPermission;

/**
 * This class extends the normal Application for Google Analytics Tracking purposes
 */
public abstract class AnalyticsApplication extends Application {
    private Tracker mTracker;

    @Override
    public void onCreate() {
        super.onCreate();

        // apply the stored opt-out preference before tracking anything
        Tracking.applyTrackingEnabled(getApplicationContext());

        // Track that the app got started
        Tracking.trackAction(getDefaultTracker(), TrackingCategories.GENERAL, TrackingActions.SYSTEM_RESPONSE, "START_APPLICATION");
    }

    /**
     * Gets the system we use for tracking. Not the same class as we used for logging.
     *
     * @return {@link Tracker} The system we use for tracking.
     */
    synchronized public Tracker getDefaultTracker() {
        // Missing permissions are only logged; the tracker is still created and returned.
        if (!AppPermission.has(getApplicationContext(), AppPermission.PERMISSION_NETWORK_STATE) ||
            !AppPermission.has(getApplicationContext(), AppPermission.PERMISSION_INTERNET))
            LogIt.e(this, "Missing Permission for Tracking! Can't track!");

        // Created once and then reused; the method is synchronized, so concurrent first calls
        // share one tracker.
        if (mTracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);

            mTracker = analytics.newTracker(getTrackerID());

            // anonymizes the IP address of sent hits
            mTracker.setAnonymizeIp(true);
        }
        return mTracker;
    }

    /**
     * Returns the ID for the tracking account.
     *
     * @return The TrackerID for a certain Google Account
     */
    abstract protected String getTrackerID();
}
