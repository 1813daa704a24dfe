/*
 * A plain stand-in for the store's in-app billing service, which is not rebuilt here. It answers
 * unpaid: setup succeeds, the inventory holds no purchase.
 */
package de.priradex.abcore.purchase.billing;

/**
 * The outcome of a billing call: a response code (0 = OK) and a message.
 */
public class IabResult {
    int mResponse;
    String mMessage;

    public IabResult(int response, String message) {
        mResponse = response;
        mMessage = message;
    }

    public String getMessage() {
        return mMessage;
    }

    public boolean isSuccess() {
        return mResponse == IabHelper.BILLING_RESPONSE_RESULT_OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        return "IabResult: " + mMessage + " (response " + mResponse + ")";
    }
}
