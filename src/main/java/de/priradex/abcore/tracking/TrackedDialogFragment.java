/*
 * Dialog fragment base that reports one screen view per creation, named after its subclass.
 */
package de.priradex.abcore.tracking;

import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.google.android.gms.analytics.Tracker;

import de.priradex.abcore.Config;

public class TrackedDialogFragment extends DialogFragment {
    protected Tracker mTracker;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Guard needed: the fragment overload throws when tracking is off, leaving mTracker null.
        if (Config.TRACKING_ENABLED)
            mTracker = Tracking.onScreenVisited(this);
    }
}
