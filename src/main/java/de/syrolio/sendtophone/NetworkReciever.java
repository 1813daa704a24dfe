package de.syrolio.sendtophone;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Handler;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * Reports the connectivity as a local "android.net.conn.CONNECTIVITY_CHANGE" broadcast with the
 * booleans "isWiFi", "isMobile" and "isConnected": once when enabled, then on each change of the
 * default network.
 */
public class NetworkReciever extends ConnectivityManager.NetworkCallback {

    private Context mContext;
    private boolean mReported = false;
    private boolean mWiFi;
    private boolean mMobile;
    private boolean mConnected;

    public void enable(Context context) {
        mContext = context.getApplicationContext();
        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        Network network = cm.getActiveNetwork();
        report(network != null, network == null ? null : cm.getNetworkCapabilities(network));
        // Callbacks run on the main looper, like the first report.
        cm.registerDefaultNetworkCallback(this, new Handler(Looper.getMainLooper()));
    }

    @Override
    public void onCapabilitiesChanged(Network network, NetworkCapabilities networkCapabilities) {
        report(true, networkCapabilities);
    }

    @Override
    public void onLost(Network network) {
        report(false, null);
    }

    /**
     * Only a state different from the last one reported is sent, as the callbacks repeat the
     * current state when registered and on changes the broadcast does not carry.
     */
    private void report(boolean connected, NetworkCapabilities capabilities) {
        boolean wifi = capabilities != null && capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI);
        boolean mobile = capabilities != null && capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR);
        if (mReported && mConnected == connected && mWiFi == wifi && mMobile == mobile) {
            return;
        }
        mReported = true;
        mConnected = connected;
        mWiFi = wifi;
        mMobile = mobile;
        Intent intent = new Intent("android.net.conn.CONNECTIVITY_CHANGE");
        intent.putExtra("isWiFi", wifi);
        intent.putExtra("isMobile", mobile);
        intent.putExtra("isConnected", connected);
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
    }
}
