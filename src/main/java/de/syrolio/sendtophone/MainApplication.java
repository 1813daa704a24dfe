package de.syrolio.sendtophone;

import de.priradex.abcore.Config;
import de.priradex.abcore.tracking.AnalyticsApplication;

/**
 * The app's Application: gives the core library its icon and name, and the tracking account.
 */
public class MainApplication extends AnalyticsApplication {

    @Override
    public void onCreate() {
        Config.APP_ICON = R.drawable.ic_launcher_transparent;
        Config.APP_ICON_LARGE = R.drawable.ic_launcher_transparent;
        Config.APP_NAME = getString(R.string.app_name);
        super.onCreate();
    }

    @Override
    protected String getTrackerID() {
        return getString(R.string.ga_trackingId);
    }
}
