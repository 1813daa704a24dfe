/*
 * Runs one Robolectric test as a plain program: main hands the class to JUnit, prints each
 * failure's stack trace and exits with 0 or 1. The test walks the core library the way an app uses
 * it, in a fixed order. It stores and queries rows through a DBManager subclass, then unticks
 * tracking in the privacy dialog. Next it drives the rate-it prompt over eight launches, waits for
 * a premium-code answer, and lets a BillingHelper report inventory and states. Each step prints
 * what it observed.
 */
package example;

import android.content.Context;
import android.widget.CheckBox;

import androidx.fragment.app.FragmentActivity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import de.priradex.abcore.R;
import de.priradex.abcore.database.DBCondition;
import de.priradex.abcore.database.DBConditionType;
import de.priradex.abcore.database.DBDAO;
import de.priradex.abcore.database.DBManager;
import de.priradex.abcore.fragments.dialogs.PrivacyDialogFragment;
import de.priradex.abcore.fragments.dialogs.RateItDialogFragment;
import de.priradex.abcore.preferences.CorePreferences;
import de.priradex.abcore.preferences.SharedPreferencesHelper;
import de.priradex.abcore.premium.PremiumRequestAsyncTask;
import de.priradex.abcore.premium.PremiumRequestResult;
import de.priradex.abcore.purchase.BillingHelper;
import de.priradex.abcore.purchase.billing.Inventory;
import de.priradex.abcore.tracking.Tracking;
import de.syrolio.sendtophone.AppRun;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubs.Host;
import stubs.LicenceServer;
import stubs.Stubs;

/**
 * A caller of the core library, as an app uses it: its own table, the privacy and rate-it dialogs,
 * a premium-code check and in-app billing. Run: mvn -q test-compile exec:exec@example
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

    public static void main(String[] args) {
        // JUnitCore runs the class's @Test methods under its RobolectricTestRunner, so the Android
        // classes work without a device.
        Result result = JUnitCore.runClasses(Example.class);
        result.getFailures().forEach(f -> System.out.println(f.getTrace()));
        // The exit status is 0 only when every test passed, so the build step that runs this fails
        // on any failure.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @DatabaseTable(tableName = "reviews")
    public static class Review {
        @DatabaseField(generatedId = true) public int id;
        @DatabaseField public String text;
        @DatabaseField public int stars;

        @Override
        public String toString() {
            return stars + "* " + text;
        }
    }

    /**
     * DBManager calls initDAOs itself, so reviews is ready as soon as the constructor returns.
     */
    static class AppDatabase extends DBManager {
        DBDAO<Review> reviews;

        AppDatabase(Context context) {
            super(context);
        }

        @Override
        public void initDAOs() {
            // autoUpdateDatabase lets the DAO add columns when Review gains fields, as
            // DatabaseTest shows for its notes table.
            reviews = new DBDAO<Review>(context, Review.class);
            reviews.autoUpdateDatabase = true;
        }
    }

    /**
     * Builds an unsaved row; id stays 0 until the insert assigns one.
     */
    static Review review(String text, int stars) {
        Review review = new Review();
        review.text = text;
        review.stars = stars;
        return review;
    }

    @Test
    public void run() throws Exception {
        Stubs.start();
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();

        AppDatabase db = new AppDatabase(activity);
        // Of the three rows, only stars >= 3 pass, and false orders by stars descending: the print
        // shows "5* great" then "3* fine".
        db.reviews.createEntries(review("fine", 3), review("great", 5), review("meh", 1));
        System.out.println("reviews, 3 stars and up, best first: "
                + db.reviews.getAllEntriesWithConditions("stars", false, new DBCondition("stars", 3, DBConditionType.GREATER_OR_EQUALS)));

        PrivacyDialogFragment.show(activity);
        Host.idle(100);
        // The latest dialog is the one PrivacyDialogFragment.show just opened, and R.id.checkbox
        // is its tracking box.
        CheckBox tracking = ShadowDialog.getLatestDialog().findViewById(R.id.checkbox);
        System.out.println("privacy dialog: tracking " + tracking.isChecked() + "; the user unticks it");
        // performClick toggles the box as a tap would; the next line reads the resulting setting
        // back from the library.
        tracking.performClick();
        System.out.println("tracking enabled: " + Tracking.isTrackingEnabled(activity));
        ShadowDialog.getLatestDialog().dismiss();

        // After the first launch, the last-prompted time is moved back 3*24*3600*1000L =
        // 259,200,000 ms. The L on the last factor makes the product a long. The seven later
        // launches are therefore counted against a prompt three days old.
        for (int launch = 1; launch <= 8; launch++) {
            RateItDialogFragment.onAppLaunched(activity);
            if (launch == 1) {
                // The days pass: the first launch was three days ago.
                SharedPreferencesHelper.save(activity, CorePreferences.RATING_LAST_PROMPTED_TIME,
                        System.currentTimeMillis() - 3 * 24 * 3600 * 1000L);
            }
        }
        Host.idle(100);
        System.out.println("after 8 launches over 3 days, the rate-it prompt shows: " + ShadowDialog.getLatestDialog().isShowing());

        // A one-element array lets the anonymous callback store its result, since a captured local
        // must be effectively final.
        PremiumRequestResult[] premium = new PremiumRequestResult[1];
        new PremiumRequestAsyncTask(LicenceServer.CHECK_URL_FORMAT, "ABC-123", "ann@example.org") {
            @Override
            protected void onPremiumResult(PremiumRequestResult result) {
                premium[0] = result;
            }
        }.execute();
        // premium[0] is filled only by onPremiumResult, so it is dereferenced only after this
        // wait.
        AppRun.until(() -> premium[0] != null, 10000);
        // Any result code other than NOT_VALID is printed as valid.
        System.out.println("premium code: " + (premium[0].code == PremiumRequestResult.NOT_VALID ? "not valid" : "valid"));

        // The subclass prints whether the queried inventory holds a purchase of "premium", one of
        // the product ids passed here.
        BillingHelper billing = new BillingHelper(activity, BillingHelper.shift("public-key", -1),
                Arrays.asList("premium"), Collections.<String>emptyList()) {
            @Override
            public void interpreteInventory(Inventory inventory) {
                System.out.println("billing: premium bought: " + inventory.hasPurchase("premium"));
            }
        };
        // The listener prints each billing state name as it arrives, for example
        // SETUP_SUCCESSFULL.
        billing.registerAsListener(state -> System.out.println("billing: " + state));
        // onResume, onPause and onDestroy follow the activity lifecycle. After onDestroy,
        // BillingTest shows mHelper is null and late answers are dropped.
        billing.onResume();
        Host.idle(100);
        billing.onPause();
        billing.onDestroy();
    }
}
