/*
 * Edits two shared-preference settings, an on/off flag and a maximum amount between 1 and 100, in
 * a title-less dialog. Stored values seed the switch and text field, the listeners copy every edit
 * into the fields `amt` and `active`, and only the yes button writes them back to the same
 * preferences file. The no button leaves the stored values unchanged. The constructor shows the
 * dialog itself.
 */
package de.syrolio.sendtophone.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import de.syrolio.sendtophone.R;
import de.syrolio.sendtophone.activities.MainActivity;

public class MobileWarnerDialog extends Dialog {

    /**
     * Pending amount as text. It is written to preferences only on yes and can be empty if the
     * user clears the field.
     */
    String amt;
    /**
     * Pending on/off state mirrored from the switch and saved only on yes.
     */
    boolean active;
    private TextView title;
    private Button no;
    private Button yes;
    Switch aSwitch;
    EditText numberInput;

    public MobileWarnerDialog(Context context, MainActivity mActivity) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.mobile_dialog);

        final MainActivity activity = mActivity;

        // With nothing stored yet, the dialog starts at "100" and active.
        SharedPreferences settings = activity.getSharedPreferences("de.syrolio.send2phone", Context.MODE_PRIVATE);
        amt = settings.getString("MWAmount", "100");
        active = settings.getBoolean("MWActive", true);

        title = (TextView) findViewById(R.id.mobilewarner);
        no = (Button) findViewById(R.id.lang_btn_no);
        yes = (Button) findViewById(R.id.lang_btn_yes);
        aSwitch = (Switch) findViewById(R.id.mobile_switch);
        aSwitch.setChecked(active);
        aSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Records the switch state without saving it, so no discards it.
                active = isChecked;
            }
        });
        numberInput = (EditText) findViewById(R.id.max_number_input);
        numberInput.setText(amt);
        numberInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Clamp the amount to the range 1..100
                if (!numberInput.getText().toString().isEmpty() && Integer.parseInt(numberInput.getText().toString()) > 100) {
                    // Typing "250" replaces the text with "100". The setText call fires this
                    // listener again, and on that pass "100" is in range, so nothing more changes.
                    numberInput.setText("100");
                } else if (!numberInput.getText().toString().isEmpty() && Integer.parseInt(numberInput.getText().toString()) == 0) {
                    // Zero becomes "1", keeping the lower bound at 1. An empty field is left as
                    // is.
                    numberInput.setText("1");
                }
                // Reads the field after any clamping, so `amt` holds the corrected value, such as
                // "100" rather than "250".
                amt = numberInput.getText().toString();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Closes without writing, so the preferences keep their earlier values.
        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences sp = activity.getSharedPreferences("de.syrolio.send2phone", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sp.edit();
                editor.putString("MWAmount", amt);
                editor.putBoolean("MWActive", active);
                // Both keys go into one editor and are committed together by apply, which writes
                // in the background.
                editor.apply();
                dismiss();
            }
        });
        show();
    }
}
