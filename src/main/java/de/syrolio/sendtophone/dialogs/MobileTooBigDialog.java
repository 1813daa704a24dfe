/*
 * Shows a title-less dialog telling the user a file is too big, choosing between two messages by
 * the flag passed in. The constructor inflates the layout, picks the text, wires the OK button to
 * close the dialog and shows it, so creating an instance is enough to display it.
 */
package de.syrolio.sendtophone.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import de.syrolio.sendtophone.R;

public class MobileTooBigDialog extends Dialog {

    private Button ok;
    private TextView fileTooBig;

    public MobileTooBigDialog(Context context, boolean isPremiumOverMail) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.mobile_too_big_dialog);

        fileTooBig = (TextView) findViewById(R.id.mobile_too_big);
        ok = (Button) findViewById(R.id.file_too_big_ok);

        // The registered-user message is used when the flag is true, otherwise the non-registered
        // one.
        if(isPremiumOverMail)
            fileTooBig.setText(R.string.file_too_big_reg_txt);
        else
            fileTooBig.setText(R.string.file_too_big_non_reg_txt);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // Shown from the constructor, so callers need no further call.
        show();

    }

}
