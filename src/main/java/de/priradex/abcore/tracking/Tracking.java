package de.priradex.abcore.tracking;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import de.priradex.abcore.Config;
import de.priradex.abcore.R;
import de.priradex.abcore.logging.LogIt;

/**
 * This class provides methods to generalize the tracking of the system. It is a layer between
 * the caller and the modules we use - Currently Google Analytics
 */
public class Tracking {

    /**
     * Returns null when tracking is disabled. The application must be an AnalyticsApplication,
     * otherwise the cast throws.
     */
    public static Tracker getTracker(Service service) {
        if (!Config.TRACKING_ENABLED)
            return null;
        return ((AnalyticsApplication) service.getApplication()).getDefaultTracker();
    }

    public static Tracker getTracker(Activity activity) {
        if (!Config.TRACKING_ENABLED)
            return null;
        return ((AnalyticsApplication) activity.getApplication()).getDefaultTracker();
    }


    /**
     * Sends the ScreenName to the tracker
     */
    public static Tracker onScreenVisited(AppCompatActivity act) {
        return onScreenVisited(act, act.getClass().getSimpleName());
    }

    /**
     * Sends the ScreenName to the tracker
     */
    public static Tracker onScreenVisited(Activity act, String name) {
        // Unlike the Fragment overload, this returns null instead of throwing when tracking is
        // disabled.
        if (!Config.TRACKING_ENABLED)
            return null;

        Tracker tracker = ((AnalyticsApplication) act.getApplication()).getDefaultTracker();
        tracker.setScreenName(name);
        tracker.send(new HitBuilders.ScreenViewBuilder().build());

        LogIt.i(act, "onTrackingScreenVisited " + name);
        return tracker;
    }

    /**
     * Sends the ScreenName to the tracker
     */
    public static Tracker onScreenVisited(DialogFragment frag) {
        return onScreenVisited(frag, frag.getClass().getSimpleName());
    }

    /**
     * Sends the ScreenName to the tracker
     */
    public static Tracker onScreenVisited(Fragment frag) {
        return onScreenVisited(frag, frag.getClass().getSimpleName());
    }

    /**
     * Sends the ScreenName to the tracker
     */
    public static Tracker onScreenVisited(Fragment frag, String name) {
        // Callers must check Config.TRACKING_ENABLED first, as TrackedFragment and
        // TrackedDialogFragment do.
        if (!Config.TRACKING_ENABLED)
            throw new RuntimeException("Tracking must be enabled!");

        // The fragment must be attached, otherwise getActivity() returns null.
        Tracker tracker = ((AnalyticsApplication) frag.getActivity().getApplication()).getDefaultTracker();
        tracker.setScreenName(name);
        tracker.send(new HitBuilders.ScreenViewBuilder().build());

        LogIt.i(frag, "onTrackingScreenVisited " + name);
        return tracker;
    }

    /**
     * Sends an action to the tracker. It marks the action in the category with the extra label
     *
     * @param category The Category to show what is tracked
     * @param action   The Action for the event
     * @param label    The Label for the event
     */
    public static void trackAction(Tracker tracker, TrackingCategories category, TrackingActions action, String label) {
        // With an empty extra, the label equals the action.
        trackAction(tracker, category, action, label, "");
    }

    public static void trackAction(Tracker tracker, TrackingCategories category, TrackingActions action, String label, String extra) {
        // This is only the build switch; the user's choice takes effect through the Analytics
        // opt-out set in applyTrackingEnabled.
        if (!Config.TRACKING_ENABLED)
            return;
        
        LogIt.d("Tracking", "track action " + action);

        // Example: GENERAL, SYSTEM_RESPONSE, "START_APPLICATION" gives action
        // "GENERAL_SYSTEM_RESPONSE_START_APPLICATION". An extra "x" appends ":x" to the label
        // only. extra must not be null.
        String eventAction = category.name() + "_" + action.name() + "_" + label;
        String eventLabel = eventAction;
        if (!extra.isEmpty())
            eventLabel += ":" + extra;

        if (tracker != null)
            tracker.send(new HitBuilders.EventBuilder()
                    .setCategory(category.name())
                    .setAction(eventAction)
                    .setLabel(eventLabel)
                    .build());
        else
            LogIt.e("Tracking", "can't track - Tracker is null");
    }

    /**
     * Sends an event with free-text category, action and label to the tracker
     */
    public static void trackAction(Tracker tracker, String category, String action, String label) {
        if (!Config.TRACKING_ENABLED)
            return;

        // Example: "Menu", "open", "x" sends action "Menu_open" and label "Menu_open_x".
        if (tracker != null)
            tracker.send(new HitBuilders.EventBuilder()
                        .setCategory(category)
                        .setAction(category + "_" + action)
                        .setLabel(category + "_" + action + "_" + label)
                        .build());
        else
            LogIt.e("Tracking", "can't track - Tracker is null");
    }

    /**
     * Returns the last saved value for the analytics preference in the default SharedPreferences.
     *
     * @param context The context of the caller
     * @return {@code true} if Google Analytics is enabled, {@code false} if not
     */
    public static boolean isTrackingEnabled(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Defaults to true, so tracking stays on until the user turns it off.
        return prefs.getBoolean(context.getString(R.string.m_core_preferences_analytics_key), true);
    }

    public static void setTrackingEnabled(Context context, boolean trackingEnabled) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(context.getString(R.string.m_core_preferences_analytics_key), trackingEnabled);

        // commit() writes synchronously, so applyTrackingEnabled below reads the new value.
        editor.commit();

        applyTrackingEnabled(context);
    }

    /**
     * Applies the value of {@link Tracking#isTrackingEnabled(android.content.Context)} to
     * Google Analytics by setting its app opt-out accordingly.
     *
     * @param context The context of the caller
     */
    public static void applyTrackingEnabled(Context context) {
        // The preference means enabled and the opt-out means disabled, hence the negation.
        GoogleAnalytics.getInstance(context).setAppOptOut(!isTrackingEnabled(context));
    }
}
