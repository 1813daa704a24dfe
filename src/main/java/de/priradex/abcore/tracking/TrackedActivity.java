/*
 * Activity base that fetches the shared tracker on creation and reports a screen view, named after
 * the concrete subclass, on every resume.
 */
package de.priradex.abcore.tracking;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.analytics.Tracker;

public class TrackedActivity extends AppCompatActivity {

    protected Tracker mTracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Null while Config.TRACKING_ENABLED is off.
        mTracker = Tracking.getTracker(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        Tracking.onScreenVisited(this);
    }
}
