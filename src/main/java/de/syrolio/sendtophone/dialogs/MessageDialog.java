/*
 * Builds a list dialog of four actions for one chat message: delete, show details, copy text and
 * open downloads. The labels come from string resources in the same order as the cases of the
 * click switch, so position i runs case i, and reordering one without the other changes which
 * action a label triggers. The context, activity and entry are kept in fields for use inside the
 * listener, and create() is called at the end of the constructor.
 */
package de.syrolio.sendtophone.dialogs;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import de.syrolio.sendtophone.Globals;
import de.syrolio.sendtophone.R;
import de.syrolio.sendtophone.activities.MainActivity;
import de.syrolio.sendtophone.model.Entry;

/**
 *   Options menu that is presented for a selected message
 */
public class MessageDialog extends AlertDialog.Builder {

    private Context mContext;
    private MainActivity mActivity;
    private Entry mEntry;

    /**
     * Constructs the dialog in given Context.
     * @param context Context of the dialog
     * @param mainActivity MainActivity class
     * @param entry selected entry
     */
    public MessageDialog(Context context, MainActivity mainActivity, Entry entry) {
        super(context);
        this.mActivity = mainActivity;
        this.mContext = context;
        mEntry = entry;

        CharSequence[] charSequences = {
                mainActivity.getResources().getString(R.string.delete_message_txt),
                mActivity.getResources().getString(R.string.details_txt),
                mActivity.getResources().getString(R.string.copy),
                mActivity.getResources().getString(R.string.showFolder),

        };


        setItems(charSequences, new DialogInterface.OnClickListener() {

            /**
             * Handles the selected menu item.
             *
             * @param dialogInterface   current dialog
             * @param i     selected button
             */
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                switch (i){
                    case 0:
                        // Deletion is not done here: the entry is sent as an extra in a local
                        // broadcast with the "message_deleted" action, and a receiver registered
                        // for that action in the app carries it out.
                        Intent deleteMsg = new Intent("message_deleted");
                        deleteMsg.putExtra("msg",mEntry);
                        LocalBroadcastManager.getInstance(mainActivity).sendBroadcast(deleteMsg);
                        break;
                    case 1:

                        // The details dialog gets a context wrapped in the alert dialog theme so
                        // it is drawn with that style.
                        Context wrapper = new ContextThemeWrapper(mainActivity, R.style.YourAlertDialogTheme);
                        MessageDetailsDialog md = new MessageDetailsDialog(wrapper,mainActivity,mEntry);
                        md.show();        break;
                    case 2:
                        ClipboardManager clipboard = (ClipboardManager) mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
                        // The message text is used as both the clip's label and its content.
                        ClipData clip = ClipData.newPlainText(mEntry.getMessage(), mEntry.getMessage());
                        clipboard.setPrimaryClip(clip);
                        break;
                    case 3:
                        // The directory for the entry's type is created when missing, then the
                        // system downloads view is opened; the intent targets downloads, not that
                        // directory.
                        if(!Globals.getDirectory(mActivity, mEntry.getType()).exists()) {
                            Globals.getDirectory(mActivity, mEntry.getType()).mkdirs();
                        }
                        Intent intent = new Intent(DownloadManager.ACTION_VIEW_DOWNLOADS);
                        mActivity.startActivity(intent);
                        break;
                }

            }
        });
        create();
    }




}
