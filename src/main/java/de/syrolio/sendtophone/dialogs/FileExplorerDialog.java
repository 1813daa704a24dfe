package de.syrolio.sendtophone.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import de.syrolio.sendtophone.R;

/**
 * Custom dialog that is presented whenever the user wants to know more about the file explorer
 */
public class FileExplorerDialog extends Dialog {

    private TextView fileExplorer;
    private Button ok;

    /**
     * Constructs the dialog in given Context.
     * 'file_explorer_dialog.xml' represents the dialog's content
     * @param context Context of the Dialog
     */
    public FileExplorerDialog(Context context) {
        super(context);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.file_explorer_dialog);

        fileExplorer = (TextView) findViewById(R.id.fileexplorer_msg);
        // Without LinkMovementMethod, links in the message text would display but not respond to
        // taps.
        fileExplorer.setMovementMethod(LinkMovementMethod.getInstance());
        // The layout must contain a view with this id, or findViewById returns null and
        // setOnClickListener throws.
        ok = (Button) findViewById(R.id.file_too_big_ok);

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

        show();
    }

}
