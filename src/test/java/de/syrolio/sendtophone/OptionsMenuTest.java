/*
 * Exercises the main activity's options menu and the dialogs it opens, all through Robolectric
 * shadows. The dialogs are reached in three ways: as the latest plain Dialog after a menu click,
 * as a DialogFragment looked up by tag once the looper has run, or, for the file dialogs, by
 * constructing them directly. Preference changes are checked in the app's shared preferences, and
 * language changes in the resources' locale and the rebuilt texts. The quit paths are checked
 * through the service bindings and the stopped services recorded on the application shadow.
 */
package de.syrolio.sendtophone;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Switch;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.preference.ListPreference;
import androidx.recyclerview.widget.RecyclerView;

import de.syrolio.sendtophone.activities.MainActivity;
import de.syrolio.sendtophone.dialogs.FileExplorerDialog;
import de.syrolio.sendtophone.dialogs.MobileTooBigDialog;
import de.syrolio.sendtophone.fragments.InfoFragment;
import de.syrolio.sendtophone.fragments.SettingsFragment;
import de.syrolio.sendtophone.model.Entry;

import java.security.Permission;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubs.Host;

import static de.syrolio.sendtophone.ChatMenuTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The options menu, the quit dialog and the two notice dialogs. */
@RunWith(RobolectricTestRunner.class)
public class OptionsMenuTest {

    /**
     * Works only for items that show their dialog synchronously; otherwise the latest dialog is an
     * older one.
     */
    private static Dialog menuDialog(MainActivity main, int item) {
        shadowOf(main).clickMenuItem(item);
        return ShadowDialog.getLatestDialog();
    }

    private static Dialog fragmentDialog(MainActivity main, String tag) {
        // The fragment transaction runs on the main looper, so it is idled first; with no fragment
        // under the tag, the cast value is null and getDialog throws.
        Host.idle(100);
        return ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    /** Picks a language in the language dialog and confirms. */
    private static void language(MainActivity main, int box) {
        Dialog dialog = menuDialog(main, R.id.settings);
        dialog.findViewById(box).performClick();
        // The confirm button shares its ID with the mobile-warner dialog's confirm button.
        dialog.findViewById(R.id.lang_btn_yes).performClick();
        Host.idle(100);
    }

    private static boolean activityBound() {
        Application app = RuntimeEnvironment.getApplication();
        // Connections made inside MainActivity are inner or anonymous classes, whose names start
        // with the activity's name followed by "$".
        return shadowOf(app).getBoundServiceConnections().stream()
                .anyMatch(c -> c.getClass().getName().startsWith(MainActivity.class.getName()));
    }

    /** Clicks a quit button; its System.exit is refused by a SecurityManager for this click only. */
    @SuppressWarnings("removal")
    private static void quit(Dialog dialog, int button) {
        // checkPermission is allowed for everything, so installing and later removing this manager
        // is not refused by the manager itself.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                // Makes System.exit throw instead of ending the test JVM.
                throw new SecurityException("exit " + status);
            }
        });
        try {
            dialog.findViewById(button).performClick();
            // fail throws an AssertionError, which the catch below does not take, so a click
            // without an exit fails the test.
            fail("System.exit expected");
        } catch (SecurityException expected) {
        } finally {
            // Removed in every case, so later code can exit normally again.
            System.setSecurityManager(null);
        }
    }

    @Test
    public void aboutShowsVersionOtherAppsAndItsButtons() throws Exception {
        MainActivity main = new AppRun().start(null).main;
        shadowOf(main).clickMenuItem(R.id.about);
        Dialog about = fragmentDialog(main, "AboutUsDialogFragment");
        assertEquals("Version " + BuildConfig.VERSION_CODE, text(about.findViewById(R.id.txt_version)));
        RecyclerView apps = about.findViewById(R.id.list_otherapps);
        // The other-apps list fills asynchronously, so the test waits up to 10000 ms before
        // reading its rows.
        assertTrue(AppRun.until(() -> apps.getAdapter().getItemCount() > 0, 10000));
        List<String> names = new ArrayList<>();
        for (int i = 0; i < apps.getAdapter().getItemCount(); i++) {
            names.add(text(ChatMenuTest.row(apps, i).findViewById(R.id.txt_otherapptitle)));
        }
        // The promo stand-in leaves out the asking app itself.
        assertEquals(Arrays.asList("Note Keeper", "Trip Planner", "Habit Tracker"), names);
        ImageView icon = ChatMenuTest.row(apps, 0).findViewById(R.id.img_otherappicon);
        // The icon also loads asynchronously.
        assertTrue(AppRun.until(() -> icon.getDrawable() != null, 10000));

        about.findViewById(R.id.btn_newsletter).performClick();
        AlertDialog newsletter = (AlertDialog) fragmentDialog(main, "NewsletterDialogFragment");
        EditText mail = newsletter.findViewById(R.id.newsletterDialogEmailAddress);
        mail.setText("no address");
        // An address without "@" is refused: the field gets the invalid-mail error and the dialog
        // stays open.
        newsletter.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(main.getString(R.string.m_core_dialog_newsletter_mail_invalid), mail.getError().toString());
        assertTrue(newsletter.isShowing());
        mail.setText("me@example.org");
        newsletter.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The address is put unencoded into the query, after the default locale's language.
        assertEquals("https://www.example.com/newsletter?lang=" + Locale.getDefault().getLanguage() + "&email=me@example.org",
                shadowOf(main).getNextStartedActivity().getDataString());
        assertFalse(newsletter.isShowing());

        about.findViewById(R.id.btn_contact).performClick();
        // The contact button starts a chooser; the mail intent is its EXTRA_INTENT, and for a
        // mailto URI the scheme-specific part is the bare address.
        Intent mailIntent = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("support@example.com", mailIntent.getData().getSchemeSpecificPart());
        // The About dialog is opened again before the website text is tapped.
        shadowOf(main).clickMenuItem(R.id.about);
        fragmentDialog(main, "AboutUsDialogFragment").findViewById(R.id.txt_website).performClick();
        assertEquals("https://www.example.com/", shadowOf(main).getNextStartedActivity().getDataString());
    }

    @Test
    public void howToMobileWarnerAndLanguageFromTheMenu() {
        MainActivity main = Host.start(null).get();
        // The how-to item replaces the fragment container's content with the info screen; back
        // then returns to the list.
        shadowOf(main).clickMenuItem(R.id.howto);
        Host.idle(1000);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof InfoFragment);
        main.onBackPressed();
        Host.idle(1000);

        Dialog warner = menuDialog(main, R.id.mobilewarner);
        // Shows 100 when no amount is stored yet.
        assertEquals("100", text(warner.findViewById(R.id.max_number_input)));
        ((EditText) warner.findViewById(R.id.max_number_input)).setText("42");
        // With a default of true in the check below, the stored false proves the switch's new
        // state was written, not just left unset.
        warner.findViewById(R.id.mobile_switch).performClick();
        warner.findViewById(R.id.lang_btn_yes).performClick();
        SharedPreferences prefs = main.getSharedPreferences("de.syrolio.send2phone", Context.MODE_PRIVATE);
        assertEquals("42", prefs.getString("MWAmount", null));
        assertFalse(prefs.getBoolean("MWActive", true));
        assertFalse(warner.isShowing());

        language(main, R.id.lang_ger);
        assertEquals("de", main.getResources().getConfiguration().locale.getLanguage());
        // The info text on screen is rebuilt in the new language, not only the configuration.
        assertTrue(text(main.findViewById(R.id.info_frag_txt1)).startsWith("Installiere"));
        language(main, R.id.lang_eng);
        assertTrue(text(main.findViewById(R.id.info_frag_txt1)).startsWith("Install the"));
    }

    @Test
    public void settingsScreenSwitchesTheLanguage() throws Exception {
        MainActivity main = Host.start(null).get();
        main.getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, new SettingsFragment()).addToBackStack(null).commit();
        Host.idle(1000);
        SettingsFragment settings = (SettingsFragment) main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        ListPreference pref = settings.findPreference("pref_language");
        // Nothing but the screen holds its listener.
        System.gc();
        // The value is the entry's label, and setting it must switch the locale at once.
        pref.setValue("Deutsch");
        assertEquals("de", main.getResources().getConfiguration().locale.getLanguage());
        // The screen's own title is relabelled in the new language.
        assertEquals("Sprache", pref.getTitle().toString());
        main.onBackPressed();
        Host.idle(1000);
        assertTrue(text(main.findViewById(R.id.info_frag_txt1)).startsWith("Installiere"));
    }

    @Test
    public void mobileWarnerClampsToOneToHundredAndNoSavesNothing() {
        MainActivity main = Host.start(null).get();
        Dialog warner = menuDialog(main, R.id.mobilewarner);
        EditText amount = warner.findViewById(R.id.max_number_input);
        amount.setText("150");
        // Each text change passes through a clamp: 150 is shown as 100 and 0 as 1, which keeps the
        // amount in the range 1 to 100.
        assertEquals("100", amount.getText().toString());
        amount.setText("0");
        assertEquals("1", amount.getText().toString());
        ((Switch) warner.findViewById(R.id.mobile_switch)).setChecked(false);
        warner.findViewById(R.id.lang_btn_no).performClick();
        SharedPreferences prefs = main.getSharedPreferences("de.syrolio.send2phone", Context.MODE_PRIVATE);
        // Cancelling writes neither key, although the switch and the amount were changed.
        assertFalse(prefs.contains("MWAmount") || prefs.contains("MWActive"));
        assertFalse(warner.isShowing());
    }

    @Test
    public void languageDialogChecksOneBoxAndRebuildsTheChat() {
        MainActivity main = ChatMenuTest.startInChat(new Entry[0]);
        Dialog dialog = menuDialog(main, R.id.settings);
        CheckBox english = dialog.findViewById(R.id.lang_eng);
        CheckBox german = dialog.findViewById(R.id.lang_ger);
        // English is checked by default.
        assertTrue(english.isChecked() && !german.isChecked());
        // The two boxes act as a pair: unchecking one checks the other, so exactly one stays
        // checked.
        english.performClick();
        assertTrue(german.isChecked());
        german.performClick();
        assertTrue(english.isChecked());
        dialog.findViewById(R.id.lang_btn_no).performClick();
        // Cancel leaves the locale unchanged.
        assertEquals("en", main.getResources().getConfiguration().locale.getLanguage());

        language(main, R.id.lang_ger);
        // The open chat is rebuilt, so the input hint comes from the German resources.
        assertEquals("Text oder Link", ((EditText) main.findViewById(R.id.edit_message)).getHint().toString());
        dialog = menuDialog(main, R.id.settings);
        // Reopened, the dialog checks the box of the current language.
        assertTrue(((CheckBox) dialog.findViewById(R.id.lang_ger)).isChecked());
    }

    @Test
    public void backOrHomeOnTheListAsksToQuit() {
        MainActivity main = Host.start(null).get();
        main.onBackPressed();
        Dialog ask = ShadowDialog.getLatestDialog();
        // "No" closes the dialog and keeps the activity running and bound to the service.
        ask.findViewById(R.id.quit_no).performClick();
        assertFalse(ask.isShowing());
        assertFalse(main.isFinishing());
        assertTrue(activityBound());

        // The home item opens the same quit dialog as back.
        quit(menuDialog(main, android.R.id.home), R.id.quit_single);
        assertTrue(main.isFinishing());
        assertFalse(activityBound());
        // A single quit finishes and unbinds the activity but stops no service.
        assertNull(shadowOf(main.getApplication()).getNextStoppedService());
    }

    @Test
    public void quitBothAlsoStopsTheService() {
        MainActivity main = Host.start(null).get();
        main.onBackPressed();
        quit(ShadowDialog.getLatestDialog(), R.id.quit_both);
        assertTrue(main.isFinishing());
        assertFalse(activityBound());
        // The both-quit button also stops the background service.
        assertEquals(BackgroundService.class.getName(), shadowOf(main.getApplication()).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void fileExplorerAndMobileTooBigDialogsCloseOnOk() {
        MainActivity main = Host.start(null).get();
        // The dialogs are built directly; the OK checks below expect each one to show after
        // construction and close on OK.
        Dialog explorer = new FileExplorerDialog(main);
        assertEquals(main.getString(R.string.file_explorer_txt), text(explorer.findViewById(R.id.fileexplorer_msg)));
        explorer.findViewById(R.id.file_too_big_ok).performClick();
        assertFalse(explorer.isShowing());
        // The flag chooses the text: false gives the non-registered text, true the registered one.
        Dialog tooBig = new MobileTooBigDialog(main, false);
        assertEquals(main.getString(R.string.file_too_big_non_reg_txt), text(tooBig.findViewById(R.id.mobile_too_big)));
        tooBig.findViewById(R.id.file_too_big_ok).performClick();
        assertFalse(tooBig.isShowing());
        assertEquals(main.getString(R.string.file_too_big_reg_txt), text(new MobileTooBigDialog(main, true).findViewById(R.id.mobile_too_big)));
    }
}
