package de.syrolio.sendtophone.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import de.syrolio.sendtophone.R;

/**
 *  Custom dialog that is presented whenever the user tries to send a file that is too big.
 */
public class FileTooBigDialog extends Dialog {

    private TextView fileTooBig;
    private Button ok;

    /**
     * Constructs the dialog in given Context.
     * 'file_too_big_dialog.xml' represents the dialog's content
     * @param context Context of the Dialog
     * @param isRegistered whether the user is registered
     */
    public FileTooBigDialog(Context context,boolean isRegistered) {
        super(context);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.file_too_big_dialog);

        fileTooBig = (TextView) findViewById(R.id.msg_file_too_big);
        ok = (Button) findViewById(R.id.file_too_big_ok);
        // The explanation text depends on whether the user is registered.
        if(isRegistered) {
            fileTooBig.setText(R.string.file_too_big_reg_txt);
        } else {
            fileTooBig.setText(R.string.file_too_big_non_reg_txt);
        }

        ok.setOnClickListener(new View.OnClickListener() {

            /**
             * hides the dialog
             * @param v current view
             */
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // The dialog shows itself on construction.
        show();
    }

}
