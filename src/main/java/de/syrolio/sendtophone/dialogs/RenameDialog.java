/*
 * Lets the user rename a registration: a title-less dialog pre-filled with the current computer
 * name. Confirm is disabled while the text is empty. Confirming sends a rename task through the
 * activity's background service and closes the dialog, while cancel just closes it. The
 * constructor shows the dialog itself.
 */
package de.syrolio.sendtophone.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import de.syrolio.sendtophone.R;
import de.syrolio.sendtophone.activities.MainActivity;
import de.syrolio.sendtophone.model.Registration;
import de.syrolio.sendtophone.model.Task;

import java.util.UUID;

public class RenameDialog extends Dialog {

    private EditText input;

    public RenameDialog(Context context, MainActivity mActivity, final Registration registration) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.rename_dialog);

        final MainActivity activity = mActivity;
        input = (EditText) findViewById(R.id.rename_edit);
        input.setText(registration.getComputerName());
        // Focus starts in the text field so the user can edit the name at once.
        input.requestFocus();
        final Button confirm = (Button) findViewById(R.id.button1);
        Button cancel = (Button) findViewById(R.id.button2);

        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // An empty name cannot be confirmed
                if (s.length() == 0) {
                    // Re-checked on each text change, so clearing the field disables confirm and
                    // typing one character enables it again.
                    confirm.setEnabled(false);
                } else {
                    confirm.setEnabled(true);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The new name is read from the field when the button is clicked. The task gets a
                // fresh random UUID and a timestamp in whole seconds, since the milliseconds are
                // divided by 1000 with integer division, so 1234567 ms becomes "1234". The current
                // names are passed alongside the new name.
                activity.getBgService().send(new Task(registration.getId(), registration.getPhone_id(), registration.getComputer_id(), registration.getComputer_id(), registration.getPhone_id(), registration.getComputerName(),
                        registration.getPhoneName(), Task.Type.RENAME_REG, input.getText().toString(), UUID.randomUUID().toString(), String.valueOf(System.currentTimeMillis() / 1000), ""));
                // The dialog closes right after the task is handed to the service.
                dismiss();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel closes the dialog and sends nothing.
                dismiss();
            }
        });


        show();
    }
}
