/*
 * Shows a two-checkbox dialog for choosing German or English and applies the choice to the
 * activity's resources. The constructor inflates the layout, ticks the box matching the current
 * locale, wires the click handlers and calls show(), so constructing the dialog is enough to
 * display it. The listeners keep the two boxes mutually exclusive, and confirming writes the
 * chosen locale into the resources configuration and hands it to the activity's
 * onConfigurationChanged.
 */
package de.syrolio.sendtophone.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import de.syrolio.sendtophone.R;
import de.syrolio.sendtophone.activities.MainActivity;

import java.util.Locale;

/**
 * Custom dialog that lets the user switch the app language between German and English.
 */
public class ChangeLanguageDialog extends Dialog {

    private TextView title;
    private Button no;
    private Button yes;

    CheckBox ger;
    CheckBox eng;

    /**
     * Constructs the dialog in given Context.
     * 'lang_dialog.xml' represents the dialog's content
     *
     * @param context Context of the Dialog
     */

    public ChangeLanguageDialog(Context context, final MainActivity mActivity) {
        super(context);


        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.lang_dialog);

        title = (TextView) findViewById(R.id.lang_title);
        no = (Button) findViewById(R.id.lang_btn_no);
        yes = (Button) findViewById(R.id.lang_btn_yes);
        ger = (CheckBox) findViewById(R.id.lang_ger);
        eng = (CheckBox) findViewById(R.id.lang_eng);

        PreferenceManager.getDefaultSharedPreferences(mActivity);

        Resources res = mActivity.getResources();
        res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();

        Log.i("ggg",Locale.GERMAN+"  "+conf.locale.toString());

        // The current locale string is searched for "de", so "de" or "de_DE" ticks German and any
        // other locale ticks English; exactly one box starts checked.
        ger.setChecked(conf.locale.toString().contains("de"));
        eng.setChecked(!conf.locale.toString().contains("de"));

        // Clicking either box sets the other to the opposite state, so after any click exactly one
        // is checked, and unticking the checked box selects the other language.
        ger.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ger.isChecked()){
                    eng.setChecked(false);
                }else {
                    eng.setChecked(true);
                }
            }


        });

        eng.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (eng.isChecked()){
                    ger.setChecked(false);
                }else {
                    ger.setChecked(true);
                }
            }


        });

        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dismiss();
            }
        });

        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                PreferenceManager.getDefaultSharedPreferences(mActivity);

                Resources res = mActivity.getResources();
                DisplayMetrics dm = res.getDisplayMetrics();
                Configuration conf = res.getConfiguration();
                // English is applied only when its box is checked; any other state falls back to
                // German, which matches the exclusive state the listeners keep.
                if (eng.isChecked()){
                    conf.locale =Locale.ENGLISH;
                }else {
                    conf.locale =Locale.GERMAN;
                }
                // updateConfiguration changes the activity's Resources in place before the same
                // configuration object is passed to the activity's handler.
                res.updateConfiguration(conf, dm);
                mActivity.onConfigurationChanged(conf);

                dismiss();
            }


        });


        show();
    }

}
