/*
 * Binds one message card of a conversation list to an Entry and turns taps on it into actions. The
 * constructor looks up the card's child views. The listeners read mEntry, which setEntry supplies
 * when the row is bound. A long press opens a MessageDialog for the entry. A plain tap depends on
 * the entry type: a message becomes selectable text, and a link opens in a viewer. Any other entry
 * is either downloaded through the activity's background service or, once it has been transmitted,
 * opened from its stored file URI.
 */
package de.syrolio.sendtophone.adapterviews.data;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import de.syrolio.sendtophone.PathHelper;
import de.syrolio.sendtophone.R;
import de.syrolio.sendtophone.activities.MainActivity;
import de.syrolio.sendtophone.dialogs.MessageDialog;
import de.syrolio.sendtophone.model.Entry;
import de.syrolio.sendtophone.tasks.DownloadTask;

public class DataMsgViewHolder extends RecyclerView.ViewHolder {
    CardView messageCard;
    RelativeLayout viewRowLayout;
    RelativeLayout deviceIconLayout;
    RelativeLayout cardRowLayout;
    RelativeLayout wholeCardLayout;
    RelativeLayout dateLayout;
    TextView notSentText;
    TextView dateText;
    TextView dateLabelText;
    TextView categoryText;
    ImageView pictureImage;
    ImageView deviceIcon;
    ImageView dataTypeImage;
    ProgressBar progressBar;
    /**
     * Holds only the most recently started download for this card; each tap that starts a download
     * replaces it.
     */
    DownloadTask downloadTask;
    /**
     * Entry currently shown by this card, set by setEntry and read by both listeners at click
     * time.
     */
    Entry mEntry;
    MainActivity main;

    public DataMsgViewHolder(View view, MainActivity main) {
        super(view);
        // The listeners read main, mEntry and the view fields only when they fire, so registering
        // them before those fields are assigned is fine.
        setClickListeners(view);
        this.main = main;
        messageCard = (CardView) view.findViewById(R.id.cv_msg);
        wholeCardLayout = (RelativeLayout) view.findViewById(R.id.whole_card);
        viewRowLayout = (RelativeLayout) view.findViewById(R.id.viewRow);
        deviceIconLayout = (RelativeLayout) view.findViewById(R.id.deviceIconLayout);
        cardRowLayout = (RelativeLayout) view.findViewById(R.id.cardRow);
        dateText = (TextView) view.findViewById(R.id.date);
        dateLabelText = (TextView) view.findViewById(R.id.datelabel2);
        categoryText  = (TextView) view.findViewById(R.id.categoryId);
        pictureImage = (ImageView) view.findViewById(R.id.picture_msg);
        deviceIcon = (ImageView) view.findViewById(R.id.device_icon);
        progressBar = (ProgressBar) view.findViewById(R.id.progressbar);
        dataTypeImage =  (ImageView) view.findViewById(R.id.data_type_img);
        notSentText = (TextView) view.findViewById(R.id.not_sent);
        dateLayout = (RelativeLayout) view.findViewById(R.id.date_layout);

    }

    private void setClickListeners(View view) {
        view.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                categoryText.setFocusable(true);
                categoryText.setTextIsSelectable(true);
                // The dialog is built on a wrapper carrying the alert dialog style, while main is
                // also passed on as the owning activity.
                ContextThemeWrapper ctw = new ContextThemeWrapper(main, R.style.AlertDialogTheme);
                MessageDialog md = new MessageDialog(ctw, main, mEntry);

                md.show();
                // The long click is consumed, so lifting the finger does not click the entry too.
                return true;
            }
        });
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Text can take focus only for links and messages; for file entries focus is
                // turned off here before the branches below run.
                if (mEntry.getType().equals(Entry.LINK) ||
                        mEntry.getType().equals(Entry.MESSAGE)) {
                    categoryText.setFocusable(true);

                } else {
                    categoryText.setFocusable(false);
                }
                // While the entry is still loading, a tap does no more than change focus: no
                // download is started and no viewer opens.
                if (!mEntry.isLoading()) {
                    if (mEntry.getType().equals(Entry.MESSAGE)) {
                        categoryText.setFocusable(true);
                        categoryText.setTextIsSelectable(true);
                    }
                    else if (mEntry.getType().equals(Entry.LINK)) {
                        // The stored URL is handed to any app that can view it; if none exists,
                        // the exception is caught, its stack trace is printed and the tap has no
                        // other effect.
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(mEntry.getUrl()));
                        try {
                            main.startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // Entries not yet transmitted are fetched first; a later tap, once the
                        // transfer is done, opens the file.
                        if (!mEntry.isTransmitted()) {
                            downloadTask = new DownloadTask(main.getBgService());
                            // Progress is reset to NOT_LOADED before the entry is handed to the
                            // service, so the card starts from the not-loaded state.
                            mEntry.setProgress(Entry.NOT_LOADED);

                            main.getBgService().startDownloadTaskInParallel(downloadTask, mEntry);
                        } else {
                            try {
                                // Selection is turned off so the tap opens the file instead of
                                // starting a text selection.
                                categoryText.setFocusable(false);
                                categoryText.setTextIsSelectable(false);
                                Log.e("ASASAS", "mEntry URL "+mEntry.getFileUri());
                                // Falls back to any type when none can be derived, so every viewer
                                // may offer to open it.
                                String mimeType = PathHelper.getMimeType(main, mEntry.getFileUri());
                                if (mimeType == null) {
                                    mimeType = "*/*";
                                }
                                Intent newIntent = new Intent(
                                        Intent.ACTION_VIEW);
                                // Grants the receiving app read access to the file URI; setFlags
                                // replaces any flags set earlier.
                                newIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                newIntent.setDataAndType(mEntry.getFileUri(), mimeType);
                                main.startActivity(newIntent);

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }

            }
        });
    }

    /**
     * Must be called when the row is bound and before any tap, since both listeners dereference
     * mEntry.
     */
    public void setEntry(Entry entry) {
        this.mEntry = entry;
    }
}
