/*
 * Runs a premium-code check through PremiumRequestAsyncTask and checks the time rules of
 * PremiumRequestResult. check() starts the task with a URL format, a code padded with blanks and
 * an email. It catches the result from onPremiumResult and then polls with AppRun.until for up to
 * 10 s, which keeps the main looper running so a callback posted to it can arrive.
 */
package de.priradex.abcore;

import de.priradex.abcore.premium.PremiumRequestAsyncTask;
import de.priradex.abcore.premium.PremiumRequestResult;
import de.syrolio.sendtophone.AppRun;

import java.util.Calendar;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.LicenceServer;
import stubs.Stubs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** A caller's premium-code check against the licence stand-in, and the result's rules. */
@RunWith(RobolectricTestRunner.class)
public class PremiumTest {

    static PremiumRequestResult check(String serverUrl) throws InterruptedException {
        // A one-element array lets the anonymous subclass hand back a value, since it can only
        // capture effectively final locals.
        PremiumRequestResult[] result = new PremiumRequestResult[1];
        new PremiumRequestAsyncTask(serverUrl, " ABC-123 ", "ann@example.org") {
            @Override
            protected void onPremiumResult(PremiumRequestResult premiumRequestResult) {
                result[0] = premiumRequestResult;
            }
        }.execute();
        assertTrue(AppRun.until(() -> result[0] != null, 10000));
        return result[0];
    }

    @Test
    public void theLicenceServerFindsTheCodeNotValid() throws Exception {
        // Stubs.start() runs first so the server behind CHECK_URL_FORMAT answers the request.
        Stubs.start();
        PremiumRequestResult result = check(LicenceServer.CHECK_URL_FORMAT);
        assertEquals(PremiumRequestResult.NOT_VALID, result.code);
        assertEquals(0, result.premiumDurationInMonth);
        assertNull(result.codeIsValidUntil);
    }

    @Test
    public void validityAndExpiryRules() throws Exception {
        // No answer from the server: still a result, not valid.
        assertEquals(PremiumRequestResult.NOT_VALID, check("https://localhost:1/check?code=%s&email=%s").code);
        // A fresh result has no end date and counts as in valid time. An end one minute ahead is
        // valid, and one minute past is not.
        PremiumRequestResult result = new PremiumRequestResult();
        assertTrue(result.isInValidTime());
        result.codeIsValidUntil = new Date(System.currentTimeMillis() + 60000);
        assertTrue(result.isInValidTime());
        result.codeIsValidUntil = new Date(System.currentTimeMillis() - 60000);
        assertFalse(result.isInValidTime());
        result.premiumDurationInMonth = 3;
        Calendar inThreeMonths = Calendar.getInstance();
        inThreeMonths.add(Calendar.MONTH, 3);
        // The expiry date is now plus premiumDurationInMonth months. The 60,000 ms tolerance
        // covers the time between the two calendar reads.
        assertEquals(inThreeMonths.getTimeInMillis(), result.getPremiumExpirationDate().getTime(), 60000);
        Date fixed = new Date(0);
        // Once set, the fixed date is returned as the very same object, and the month count is
        // ignored.
        result.debugFixedPremiumExpirationDate = fixed;
        assertSame(fixed, result.getPremiumExpirationDate());
    }
}
