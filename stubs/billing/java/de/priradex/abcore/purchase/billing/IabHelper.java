/*
 * A plain stand-in for the store's in-app billing service, which is not rebuilt here. It answers
 * unpaid: setup succeeds, the inventory holds no purchase.
 */
package de.priradex.abcore.purchase.billing;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.List;

/**
 * Answers every request on the main looper: setup succeeds, the inventory query returns an empty
 * inventory. No store is contacted.
 */
public class IabHelper {
    public static final int BILLING_RESPONSE_RESULT_OK = 0;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    /**
     * Thrown when an asynchronous operation is started while another one runs.
     */
    public static class IabAsyncInProgressException extends Exception {
        public IabAsyncInProgressException(String message) {
            super(message);
        }
    }

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean mDebugLog = false;
    private boolean mDisposed = false;
    private boolean mAsyncInProgress = false;

    public IabHelper(Context context, String base64PublicKey) {
    }

    public void enableDebugLogging(boolean enable) {
        mDebugLog = enable;
    }

    public void startSetup(final OnIabSetupFinishedListener listener) {
        logDebug("Starting in-app billing setup (stand-in).");
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mDisposed) return;
                if (listener != null)
                    listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
            }
        });
    }

    public void queryInventoryAsync(boolean querySkuDetails, List<String> itemSkus, List<String> subsSkus,
                                    final QueryInventoryFinishedListener listener) throws IabAsyncInProgressException {
        if (mAsyncInProgress) throw new IabAsyncInProgressException("Another async operation is in progress.");
        mAsyncInProgress = true;
        logDebug("Querying inventory (stand-in): no purchases.");
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mAsyncInProgress = false;
                if (mDisposed) return;
                if (listener != null)
                    listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), new Inventory());
            }
        });
    }

    public void queryInventoryAsync(QueryInventoryFinishedListener listener) throws IabAsyncInProgressException {
        queryInventoryAsync(false, null, null, listener);
    }

    /**
     * No purchase flow is ever started, so no activity result belongs to this helper.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    /**
     * Pending answers are dropped after this.
     */
    public void dispose() throws IabAsyncInProgressException {
        mDisposed = true;
    }

    private void logDebug(String message) {
        if (mDebugLog) Log.d("IabHelper", message);
    }
}
