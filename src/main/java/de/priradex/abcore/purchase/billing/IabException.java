/*
 * Wraps an IabResult in a checked exception, so billing failures carry their response code and
 * message up to callers.
 */
package de.priradex.abcore.purchase.billing;

public class IabException extends Exception {
    IabResult mResult;

    public IabException(IabResult r) {
        // The cast selects the cause-taking constructor, so the message still comes from the
        // result.
        this(r, (Exception)null);
    }

    public IabException(int response, String message) {
        this(new IabResult(response, message));
    }

    public IabException(IabResult r, Exception cause) {
        super(r.getMessage(), cause);
        this.mResult = r;
    }

    public IabException(int response, String message, Exception cause) {
        this(new IabResult(response, message), cause);
    }

    public IabResult getResult() {
        return this.mResult;
    }
}
