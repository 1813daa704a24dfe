/*
 * Fragment base that reports a screen view named after its subclass on every resume.
 */
package de.priradex.abcore.tracking;

import androidx.fragment.app.Fragment;

import com.google.android.gms.analytics.Tracker;

import de.priradex.abcore.Config;

public class TrackedFragment extends Fragment {

    protected Tracker mTracker;

    @Override
    public void onResume() {
        super.onResume();

        // Skipped when disabled, since that overload throws; mTracker stays null.
        if (Config.TRACKING_ENABLED) {
            mTracker = Tracking.onScreenVisited(this);
        }
    }
}
