package de.syrolio.sendtophone.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import de.syrolio.sendtophone.R;
import de.syrolio.sendtophone.activities.MainActivity;
import de.syrolio.sendtophone.model.Registration;
import de.syrolio.sendtophone.model.Task;

/**
  Custom dialog that is presented whenever the user wants to delete a chat.
 */
public class DeleteConfirmationDialog extends Dialog {

    private TextView deleteChat;
    private Button yes;
    private Button no;

    /**
     * Constructs the dialog in given Context.
     * 'delete_chat_dialog.xml' represents the dialog's content
     * @param context Context of the Dialog
     * @param activity  MainActivity class
     * @param registration the user's registration
     */
    public DeleteConfirmationDialog(Context context, final MainActivity activity, final Registration registration) {
        super(context);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.delete_chat_dialog);

        //Initialize user interface
        deleteChat = (TextView) findViewById(R.id.msg_delete_chat);
        yes = (Button) findViewById(R.id.delete_chat_yes);
        no = (Button) findViewById(R.id.delete_chat_no);

        deleteChat.setText(R.string.delete_chat_description);

        yes.setOnClickListener(new View.OnClickListener() {

            /**
             * Deletes the chat entries.
             * @param v current view
             */
            @Override
            public void onClick(View v) {
                // The timestamp is whole seconds as a string, e.g. 1700000000123 ms becomes
                // "1700000000", the same form used for message timestamps.
                Task task = new Task(registration.getId(),
                        registration.getPhone_id(),
                        registration.getComputer_id(),
                        registration.getComputer_id(),
                        registration.getPhone_id(),
                        registration.getComputerName(),
                        registration.getPhoneName(),
                        Task.Type.DELETE_CHAT,
                        "",
                        "",
                        String.valueOf(System.currentTimeMillis()/1000),
                        "");

                // Unlike DeleteRegistrationDialog, this task goes to deleteEntries rather than
                // send.
                activity.getBgService().deleteEntries(task);
                dismiss();
            }
        });

        no.setOnClickListener(new View.OnClickListener() {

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
