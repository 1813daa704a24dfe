/*
 * Asks the user how to quit, with three choices: quit both, quit only the app, or cancel. The two
 * quit buttons call back into the activity with a flag saying which kind of quit was chosen, then
 * close the dialog. The constructor shows the dialog itself.
 */
package de.syrolio.sendtophone.dialogs;

import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import de.syrolio.sendtophone.R;
import de.syrolio.sendtophone.activities.MainActivity;

public class QuitDialog extends Dialog {

    Button no;
    Button yes;
    Button onlyApp;
    TextView quitMsg;


    public QuitDialog(final MainActivity context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.quit_dialog);

        quitMsg = (TextView) findViewById(R.id.msg_quit);
        yes = (Button) findViewById(R.id.quit_both);
        onlyApp = (Button) findViewById(R.id.quit_single);
        no = (Button) findViewById(R.id.quit_no);

        quitMsg.setText(context.getResources().getString(R.string.quit_description));
        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // true is the "quit both" choice. The activity is notified before the dialog
                // closes.
                context.onQuit(true);
                dismiss();
            }
        });
        onlyApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // false is the "quit only the app" choice.
                context.onQuit(false);
                dismiss();
            }
        });
        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel only closes the dialog, and the activity is not notified.
                dismiss();
            }
        });
        show();
    }
}
