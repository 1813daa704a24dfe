/*
 * Tests the library's privacy, newsletter and rate-it dialogs inside a bare FragmentActivity under
 * Robolectric. Each test opens a dialog, either through a fragment's static show or through
 * onAppLaunched. It then reads the visible dialog with shown() and the intents it started with
 * started(). The rate-it tests work the prompt's rules by calling onAppLaunched again and again
 * and by backdating the time stored under RATING_LAST_PROMPTED_TIME. Preferences carry over from
 * call to call within a test, so the order of launches and backdating decides the outcome.
 */
package de.priradex.abcore;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RatingBar;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.analytics.GoogleAnalytics;

import de.priradex.abcore.fragments.dialogs.NewsletterDialogFragment;
import de.priradex.abcore.fragments.dialogs.PrivacyDialogFragment;
import de.priradex.abcore.fragments.dialogs.RateItDialogFragment;
import de.priradex.abcore.preferences.CorePreferences;
import de.priradex.abcore.preferences.SharedPreferencesHelper;
import de.priradex.abcore.tracking.Tracking;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubs.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The library's dialogs in a caller's FragmentActivity. */
@RunWith(RobolectricTestRunner.class)
public class DialogsTest {
    FragmentActivity activity;

    @Before
    public void setUp() {
        // setup() takes the activity through create, start and resume, so it can host dialog
        // fragments.
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    Dialog shown() {
        // The show requested just before has to take effect before the latest dialog is read, so
        // the looper is idled first.
        Host.idle(100);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A dismissed dialog stays the latest one in ShadowDialog, so the isShowing check is what
        // turns a closed dialog into null.
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    Intent started() {
        // Each call takes one intent off the queue of started activities and gives null once none
        // is left.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void privacySwitchesTrackingAndNewsletterOpensTheBrowser() {
        PrivacyDialogFragment.show(activity);
        Dialog privacy = shown();
        CheckBox checkBox = privacy.findViewById(R.id.checkbox);
        assertTrue(checkBox.isChecked());
        // The box starts checked with tracking on. One click turns tracking off in Tracking and
        // also sets the Google Analytics app opt-out.
        checkBox.performClick();
        assertFalse(Tracking.isTrackingEnabled(activity));
        assertTrue(GoogleAnalytics.getInstance(activity).getAppOptOut());
        privacy.findViewById(R.id.link).performClick();
        assertEquals("https://www.example.com/privacy", started().getDataString());
        privacy.dismiss();
        PrivacyDialogFragment.show(activity);
        // The reopened dialog shows the box unchecked, so the state is read back from storage, not
        // kept by the dismissed dialog.
        assertFalse(((CheckBox) shown().findViewById(R.id.checkbox)).isChecked());

        NewsletterDialogFragment.show(activity);
        AlertDialog newsletter = (AlertDialog) shown();
        EditText email = newsletter.findViewById(R.id.newsletterDialogEmailAddress);
        email.setText("no address");
        // An invalid address keeps the dialog open, puts the error text on the field and starts
        // nothing.
        newsletter.getButton(Dialog.BUTTON_POSITIVE).performClick();
        assertTrue(newsletter.isShowing());
        assertEquals(activity.getString(R.string.m_core_dialog_newsletter_mail_invalid), email.getError().toString());
        assertNull(started());
        email.setText("ann@example.org");
        // A valid address closes the dialog and opens a page whose query carries the language and
        // the address.
        newsletter.getButton(Dialog.BUTTON_POSITIVE).performClick();
        assertFalse(newsletter.isShowing());
        assertEquals("https://www.example.com/newsletter?lang=en&email=ann@example.org", started().getDataString());
    }

    void launch(int times) {
        for (int i = 0; i < times; i++) {
            RateItDialogFragment.onAppLaunched(activity);
        }
    }

    /** The first launch's time, as if it was days ago. */
    void firstLaunchDaysAgo(int days) {
        // For 3 days, 3*24*3600 is 259,200 as an int, and multiplying by 1000L turns it into a
        // long of 259,200,000 ms.
        SharedPreferencesHelper.save(activity, CorePreferences.RATING_LAST_PROMPTED_TIME,
                System.currentTimeMillis() - days * 24 * 3600 * 1000L);
    }

    @Test
    public void rateItPromptsOnTheEighthLaunchAfterTwoDays() {
        // Launch 1 stores the time and backdating clears the two-day wait. Launches 2 to 7 stay
        // below the count of eight, and launch 8 shows the prompt.
        launch(1);
        firstLaunchDaysAgo(3);
        launch(6);
        assertNull(shown());
        launch(1);
        Dialog prompt = shown();
        RatingBar stars = prompt.findViewById(R.id.ratingBar);
        // At 3 stars only the support button shows. At 3.5 it hides and the store button is the
        // one to click.
        stars.setRating(3);
        assertEquals(View.VISIBLE, prompt.findViewById(R.id.btn_contact_support).getVisibility());
        assertEquals(View.GONE, prompt.findViewById(R.id.btn_rate_in_store).getVisibility());
        stars.setRating(3.5f);
        assertEquals(View.GONE, prompt.findViewById(R.id.btn_contact_support).getVisibility());
        prompt.findViewById(R.id.btn_rate_in_store).performClick();
        // The store intent uses the market scheme with the package name, and the prompt closes
        // after the click.
        assertEquals("market://details?id=" + activity.getPackageName(), started().getDataString());
        assertFalse(prompt.isShowing());
    }

    @Test
    public void rateInStoreOpensTheStoresWebPageWithoutAStoreApp() throws Exception {
        // With checkActivities on, an intent that no registered activity resolves cannot start.
        // Since only this browser handles https, the market intent fails and the dialog falls back
        // to the web page.
        shadowOf(activity.getApplication()).checkActivities(true);
        ComponentName browser = new ComponentName("org.example.browser", "Browser");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(browser);
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("https");
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(browser, web);
        launch(1);
        firstLaunchDaysAgo(3);
        launch(7);
        Dialog prompt = shown();
        ((RatingBar) prompt.findViewById(R.id.ratingBar)).setRating(5);
        prompt.findViewById(R.id.btn_rate_in_store).performClick();
        assertEquals("https://play.google.com/store/apps/details?id=" + activity.getPackageName(), started().getDataString());
    }

    @Test
    public void rateItWaitsTwoDaysCountsAfreshAfterAPromptAndNeverAgainIsForGood() {
        // Eight launches within two days show nothing: both the count and the elapsed time must be
        // met. After backdating, the ninth launch prompts.
        launch(8);
        assertNull(shown());
        firstLaunchDaysAgo(3);
        launch(1);
        shown().findViewById(R.id.btn_notnow).performClick();
        // A prompt restarts the clock: eight more launches wait for two more days.
        launch(8);
        assertNull(shown());
        firstLaunchDaysAgo(3);
        launch(1);
        shown().findViewById(R.id.btn_notnow).performClick();
        // And the count: seven launches after two days are not enough.
        firstLaunchDaysAgo(3);
        launch(7);
        assertNull(shown());
        launch(1);
        // Never again holds even after 30 days and 20 more launches.
        shown().findViewById(R.id.btn_neveragain).performClick();
        firstLaunchDaysAgo(30);
        launch(20);
        assertNull(shown());
    }
}
