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

import java.util.UUID;

/**
 * Custom dialog that is presented whenever the user wants to delete a device.
 */
public class DeleteRegistrationDialog extends Dialog {

    private TextView deleteDevice;
    private Button yes;
    private Button no;

    /**
     * Constructs the dialog in given Context.
     * 'delete_device_dialog.xml' represents the dialog's content
     *
     * @param context Context of the Dialog
     * @param activity  MainActivity class
     * @param registration the user's registration
     */
    public DeleteRegistrationDialog(Context context, final MainActivity activity, final Registration registration) {
        super(context);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.delete_device_dialog);

        //Initialize user interface
        deleteDevice = (TextView) findViewById(R.id.msg_delete_device);
        yes = (Button) findViewById(R.id.delete_device_yes);
        no = (Button) findViewById(R.id.delete_device_no);

        deleteDevice.setText(R.string.delete_device_description);

        yes.setOnClickListener(new View.OnClickListener() {

            /**
             * Sends the delete request for the device.
             * @param v current view
             */
            @Override
            public void onClick(View v) {
                // A new random UUID is generated per confirmation, so each request carries a
                // distinct value in that slot. DeleteConfirmationDialog passes "" there instead.
                Task task = new Task(registration.getId(),
                        registration.getPhone_id(),
                        registration.getComputer_id(),
                        registration.getComputer_id(),
                        registration.getPhone_id(),
                        registration.getComputerName(),
                        registration.getPhoneName(),
                        Task.Type.DELETE_DEVICE,
                        "",
                        UUID.randomUUID().toString(),
                        String.valueOf(System.currentTimeMillis()/1000),
                        "");

                // Only hands the task to the background service; no database rows are removed in
                // this class.
                activity.getBgService().send(task);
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
