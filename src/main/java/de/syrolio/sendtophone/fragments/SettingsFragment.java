/*
 * Shows the app preferences from R.xml.preferences on a white background and applies a language
 * change at once. When "pref_language" changes, the listener sets the resource locale to English
 * or German, passes the new configuration to MainActivity and re-reads the preference's title in
 * the new language. onAttach must set main before onCreate registers the listener, which the
 * fragment lifecycle guarantees.
 */
package de.syrolio.sendtophone.fragments;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.preference.ListPreference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;

import de.syrolio.sendtophone.R;
import de.syrolio.sendtophone.activities.MainActivity;

import java.util.Locale;

public class SettingsFragment extends PreferenceFragmentCompat {


    MainActivity main;
    // SharedPreferences keeps its listeners only weakly: the field holds this one.
    SharedPreferences.OnSharedPreferenceChangeListener languageListener;


    public SettingsFragment() {
        // This fragment adds no items to the options menu.
        setHasOptionsMenu(false);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // onAttach runs before onCreate, so main is ready when the listener is registered.
        main = (MainActivity) activity;
    }




    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Preferences are loaded here; onCreatePreferences is left empty.
        addPreferencesFromResource(R.xml.preferences);

        PreferenceManager.getDefaultSharedPreferences(main).registerOnSharedPreferenceChangeListener(languageListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
            @Override
            public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
                                                  String key) {

                // Changes to any other key are ignored.
                if (key.compareTo("pref_language") == 0) {
                    Resources res = main.getResources();
                    DisplayMetrics dm = res.getDisplayMetrics();
                    Configuration conf = res.getConfiguration();

                   // An unset value falls back to the R.string.german text; a value other than
                   // "English" or "Deutsch" leaves the locale as it was, though the configuration
                   // is still re-applied.
                   String language=sharedPreferences.getString("pref_language", main.getResources().getString(R.string.german));
                    switch(language){
                        case "English":
                            conf.locale=Locale.ENGLISH;
                            Log.i("s","a");
                            break;
                        case "Deutsch":
                            conf.locale=Locale.GERMAN;
                            Log.i("s","b");
                            break;
                    }

                    // Resources must be updated before the title is re-read, or the title would
                    // stay in the old language.
                    res.updateConfiguration(conf, dm);
                    main.onConfigurationChanged(conf);
                    ListPreference languagePref = (ListPreference) findPreference("pref_language");
                    languagePref.setTitle(main.getResources().getString(R.string.language));


                }
            }});

    }

    @Override
    public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState)    {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // The view the preference library creates gets a white background.
        view.setBackgroundColor(ContextCompat.getColor(getActivity(), android.R.color.white));
        return view;
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {}
}
