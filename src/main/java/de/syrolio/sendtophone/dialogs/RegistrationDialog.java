/*
 * Builds a four-item action list for one registration and opens the matching dialog when an item
 * is tapped: delete device, delete chat, show details or rename. The background service is taken
 * from the activity when the list is built. Delete device checks that service's connection before
 * going on. Each follow-up dialog gets a context wrapped in the app's alert dialog theme.
 */
package de.syrolio.sendtophone.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import androidx.appcompat.view.ContextThemeWrapper;

import de.syrolio.sendtophone.BackgroundService;
import de.syrolio.sendtophone.R;
import de.syrolio.sendtophone.activities.MainActivity;
import de.syrolio.sendtophone.model.Registration;

public class RegistrationDialog extends AlertDialog.Builder {


    //Members
    private MainActivity main;
    /**
     * Fetched once in the constructor, so the connection check later uses this same service
     * object.
     */
    private BackgroundService service;
    private Registration mRegistration;

    public RegistrationDialog(Context context, MainActivity mainActivity, final Registration registration) {
        super(context);
        this.main = mainActivity;
        this.service = main.getBgService();
        this.mRegistration = registration;

        // The order of these items must match the case numbers in the switch below, since `which`
        // is the index of the tapped item.
        final CharSequence[] items = {main.getResources().getString(R.string.delete_device_txt), main.getResources().getString(R.string.delete_chat_txt), main.getResources().getString(R.string.details_txt), main.getResources().getString(R.string.rename_txt)};
        setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, int which) {
                // Every follow-up dialog is built on this themed wrapper around the activity
                // rather than on the raw context.
                ContextThemeWrapper darkContext = new ContextThemeWrapper(main, R.style.YourAlertDialogTheme);
                switch (which) {
                    case 0:
                        // Deleting the device needs a live connection. Without one, the user only
                        // sees a long toast and no dialog opens.
                        if (service.isConnected()) {
                            new DeleteRegistrationDialog(darkContext, main, mRegistration).show();
                        } else {
                            Toast.makeText(main, main.getResources().getString(R.string.handy_not_contected), Toast.LENGTH_LONG).show();
                        }
                        break;
                    case 1:
                        // Deleting the chat asks for confirmation and has no connection check.
                        new DeleteConfirmationDialog(darkContext, main, mRegistration).show();
                        break;
                    case 2:
                        new RegistrationDetailsDialog(darkContext, main, mRegistration).show();
                        break;
                    case 3:
                        new RenameDialog(darkContext, main, mRegistration).show();
                        break;
                }
            }
        });
        create();
    }
}
