package de.priradex.abcore.premium;

import java.util.Calendar;
import java.util.Date;

/**
 * This class is used to return the result of a server operation to validate a premium code
 */
public class PremiumRequestResult {

    /**
     * These are the values expected in the server's "result" field. Any other number is stored
     * unchanged and matches none of them.
     */
    public static final int NOT_VALID = -1;
    public static final int VALID_STANDARD_PREMIUM = 1;
    public static final int VALID_REDUCED_PREMIUM = 2;
    public static final int VALID_SPECIAL_PREMIUM = 3;

    /**
     * One of the numerous class constants
     */
    public int code = NOT_VALID;

    /**
     * The duration of the premium in months
     */
    public int premiumDurationInMonth = 0;

    /**
     * The date until the code is active.
     * null if the code does not have any time limitations
     */
    public Date codeIsValidUntil;

    /**
     * Fixed premium expiration date to return. If the value is null, the expiration date is
     * calculated from premiumDurationInMonth.
     */
    public Date debugFixedPremiumExpirationDate = null;

    /**
     * Check if the code is still within its validity period
     *
     * @return true if the code has no time limit or its validity period is not over yet
     */
    public boolean isInValidTime() {
        if (codeIsValidUntil == null) {
            return true;
        } else {
            Date localTime = new Date();
            //true if the activation period is over
            if (localTime.compareTo(codeIsValidUntil) >= 1) {
                return false;
            } else {
                return true;
            }
        }
    }

    @Override
    public String toString() {
        return "PremiumResultRequest (" + code + ", codeIsValidUntil " + codeIsValidUntil + ")";
    }

    /**
     * Return the date when the premium expires next
     *
     * @return A date instance representing the day when the premium expires
     */
    public Date getPremiumExpirationDate() {
        // A non-null debug date overrides the computed expiry.
        if (debugFixedPremiumExpirationDate != null) {
            return debugFixedPremiumExpirationDate;
        } else {
            Calendar calendar = Calendar.getInstance();
            // The expiry is computed from the current time on every call, so repeated calls move
            // it forward. Calendar clamps the day, so day 31 plus one month lands on the last day
            // of a shorter month. A duration of 0 returns now.
            calendar.add(Calendar.MONTH, premiumDurationInMonth);
            return calendar.getTime();
        }
    }

}
