package de.priradex.abcore.purchase;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import de.priradex.abcore.Config;
import de.priradex.abcore.logging.LogIt;
import de.priradex.abcore.purchase.billing.IabBroadcastReceiver;
import de.priradex.abcore.purchase.billing.IabHelper;
import de.priradex.abcore.purchase.billing.IabResult;
import de.priradex.abcore.purchase.billing.Inventory;

import java.util.ArrayList;
import java.util.List;

/**
 * Base for in-app billing: runs setup and then the inventory query, hands the inventory to the
 * subclass and reports each step to registered listeners.
 */
public abstract class BillingHelper implements IabBroadcastReceiver.IabBroadcastListener {

    public IabHelper mHelper;
    protected Context mContext;
    IabBroadcastReceiver mBroadcastReceiver;
    ArrayList<BillingStatusListener> mBillingListeners = new ArrayList<>();
    /**
     * Static, so all instances share one state, and getState returns the last change made by any
     * of them.
     */
    static State mState = State.NONE;


    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            LogIt.d(this, "Query inventory finished.");

            // Have we been disposed of in the meantime? If so, quit.
            if (mHelper == null)
                return;

            // Is it a failure?
            if (result.isFailure()) {
                alert("Failed to query inventory: " + result);
                // A failed query stops here, and interpreteInventory is not called.
                setState(State.QUERY_INVENTORY_FAILED);
                return;
            }

            // The subclass reads the inventory before listeners hear QUERY_INVENTORY_SUCCESSFULL,
            // so they can rely on its result.
            interpreteInventory(inventory);
            setState(State.QUERY_INVENTORY_SUCCESSFULL);
        }
    };

    /**
     * One of the states of this process
     */
    public enum State {
        NONE(-1),
        SETUP_SUCCESSFULL(0),
        SETUP_FAILED(1),
        QUERY_INVENTORY_SUCCESSFULL(2),
        QUERY_INVENTORY_FAILED(3);

        /**
         * The value of the state. Can be used for saving the state
         */
        int value;

        State(int value) {
            this.value = value;
        }
    }

    /**
     * Listens to the state of this process.
     */
    public interface BillingStatusListener {
        void onBillingStatusUpdated(State mState);
    }

    /**
     * Simply shifts every character for an amount for a text. Example: A becomes B, B becomes C, ...
     *
     * @param text  The Text
     * @param shift The shift
     * @return The encoded text
     */
    public static String shift(String text, final int shift) {
        // Each char is shifted on its own and wraps modulo 65536, so shift(shift(t, 1), -1) gives
        // back t.
        char[] ca = text.toCharArray();
        for (int i = 0; i < text.length(); i++) {
            ca[i] = (char) (ca[i] + shift);
        }
        return new String(ca);
    }

    public BillingHelper(Context context, String encryptedPublicKey, final List<String> iapSKUs, final List<String> subSKUs) {
        // Create the helper, passing it our context and the public key to verify signatures with
        mContext = context;
        // Callers pass the key in shifted form; IabHelper receives it with every char raised by 1.
        mHelper = new IabHelper(context, shift(encryptedPublicKey, 1));

        // enable debug logging (for a production application, you should set this to false).
        if (Config.DEBUG)
            mHelper.enableDebugLogging(true);

        // Start setup. This is asynchronous and the specified listener
        // will be called once setup completes.
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                LogIt.d(this, "Setup finished.");

                if (!result.isSuccess()) {
                    // Oh noes, there was a problem.
                    setState(State.SETUP_FAILED);
                    return;
                }

                // Have we been disposed of in the meantime? If so, quit.
                if (mHelper == null)
                    return;

                // Listeners hear SETUP_SUCCESSFULL before the inventory query starts, so a
                // QUERY_INVENTORY_* state can follow later.
                setState(State.SETUP_SUCCESSFULL);

                // IAB is fully set up. Now, let's get an inventory of stuff we own.
                try {
                    mHelper.queryInventoryAsync(true, iapSKUs, subSKUs, mGotInventoryListener);
                } catch (IabHelper.IabAsyncInProgressException e) {
                    // If this exception is thrown, no query is started and the state stays
                    // SETUP_SUCCESSFULL.
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * Removing first keeps each listener in the list once; registering again moves it to the end
     * of the notification order.
     */
    public void registerAsListener(BillingStatusListener listener) {
        synchronized (mBillingListeners) {
            mBillingListeners.remove(listener);
            mBillingListeners.add(listener);
        }
    }

    public void unregisterAsListener(BillingStatusListener listener) {
        synchronized (mBillingListeners) {
            mBillingListeners.remove(listener);
        }
    }

    abstract public void interpreteInventory(Inventory inventory);

    /**
     * Listeners are called while the list is iterated, so they must not register or unregister
     * from inside the callback.
     */
    private void setState(State state) {
        BillingHelper.mState = state;
        synchronized (mBillingListeners) {
            for (BillingStatusListener billingStatusListener : mBillingListeners)
                billingStatusListener.onBillingStatusUpdated(mState);
        }
        LogIt.d(this, "State changed: " + state.name());
    }

    public State getState() {
        return mState;
    }

    public void onResume() {
        // Repeated calls register the receiver only once; onPause undoes the registration.
        if (mBroadcastReceiver == null) {
            // Dynamically register for broadcast messages about updated purchases.
            mBroadcastReceiver = new IabBroadcastReceiver(this);
            IntentFilter broadcastFilter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
            mContext.registerReceiver(mBroadcastReceiver, broadcastFilter);
        }
    }

    public void onPause() {
        if (mBroadcastReceiver != null) {
            mContext.unregisterReceiver(mBroadcastReceiver);
            // Cleared so that the next onResume registers a new receiver.
            mBroadcastReceiver = null;
        }
    }

    public void onDestroy() {
        LogIt.d(this, "Destroying helper.");

        // very important:
        if (mHelper != null) {
            try {
                mHelper.dispose();
            } catch (IabHelper.IabAsyncInProgressException e) {
                e.printStackTrace();
            }
            // The pending setup and inventory callbacks check for this null to detect disposal and
            // return early.
            mHelper = null;
        }
    }

    @Override
    public void receivedBroadcast() {
        // Received a broadcast notification that the inventory of items has changed
        LogIt.d(this, "Received broadcast notification. Querying inventory.");
        try {
            mHelper.queryInventoryAsync(mGotInventoryListener);
        } catch (IabHelper.IabAsyncInProgressException e) {
            e.printStackTrace();
        }
    }

    void alert(String message) {
        LogIt.e(this, message);
    }


    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return mHelper.handleActivityResult(requestCode, resultCode, data);
    }

}
