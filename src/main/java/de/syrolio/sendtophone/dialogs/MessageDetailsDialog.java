package de.syrolio.sendtophone.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import de.syrolio.sendtophone.R;
import de.syrolio.sendtophone.activities.MainActivity;
import de.syrolio.sendtophone.model.Entry;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 *  Custom dialog that is presented whenever the user wants to see more details for a selected file.
 */
public class MessageDetailsDialog extends Dialog {

    private TextView msg;
    private TextView sender;
    private TextView type;
    private TextView msgSince;
    private Button ok;

    /**
     * Constructs the dialog in given Context.
     * 'message_details_dialog.xml' represents the dialog's content
     * @param context Context of the Dialog
     * @param activity MainActivity class
     * @param entry   selected entry
     */
    public MessageDetailsDialog(Context context, final MainActivity activity, Entry entry) {
        super(context);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.message_details_dialog);

        msg = (TextView) findViewById(R.id.msg);
        sender = (TextView) findViewById(R.id.sender);
        type = (TextView) findViewById(R.id.type);
        msgSince = (TextView) findViewById(R.id.msg_since);
        ok = (Button) findViewById(R.id.message_details_ok);

        String msgDesc = activity.getResources().getString(R.string.msg);
        String fromDesc = activity.getResources().getString(R.string.from);
        String sinceDesc = activity.getResources().getString(R.string.msg_date);
        String typeDesc = activity.getResources().getString(R.string.type);

        // The timestamp holds seconds as a decimal string, so it is multiplied by 1000 for
        // milliseconds: "1700000000" becomes 1700000000000. A non-numeric value throws
        // NumberFormatException.
        Date date = new Date(Long.parseLong(entry.getTimestamp()) * 1000);
        // Own messages are attributed to the phone name and all others to the computer name of the
        // current registration.
        String senderName = entry.isOwnMessage() ? activity.getCurrentReg().getPhoneName() : activity.getCurrentReg().getComputerName();

        msg.setText(msgDesc + " " + entry.getMessage());
        sender.setText(fromDesc + " " + senderName);
        type.setText(typeDesc + " " + entry.getType());
        // The pattern is day/month/two-digit year with a 24-hour clock, independent of the
        // language chosen in the app.
        SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yy HH:mm", Locale.GERMAN);
        msgSince.setText(sinceDesc + " " + formatter.format(date));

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
