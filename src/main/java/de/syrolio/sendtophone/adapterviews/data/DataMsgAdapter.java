/*
 * Renders one chat's entries as message cards: own entries right-aligned in blue with a phone
 * icon, others left-aligned in grey with a computer icon. onBindViewHolder works everything out
 * from the entry at the position and the one before it: type icon, image preview via Glide or
 * text, progress or sent state, whether the device icon repeats, and whether a date header shows.
 * The adapter keeps its own copy of the constructor's list; addEntry, removeEntry and
 * updateLoadProgress change that copy and issue the matching notify calls, while setEntries swaps
 * the list without notifying. The preview width is measured from the first bound card's layout and
 * then shared by later binds.
 */
package de.syrolio.sendtophone.adapterviews.data;

import android.graphics.Bitmap;
import android.net.Uri;
import android.text.util.Linkify;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

import de.syrolio.sendtophone.R;
import de.syrolio.sendtophone.activities.MainActivity;
import de.syrolio.sendtophone.model.Entry;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DataMsgAdapter extends RecyclerView.Adapter<DataMsgViewHolder> {
    List<Entry> entries;
    MainActivity main;
    /**
     * Bitmaps keyed by adapter position; removeEntry drops the removed position's key and rebuilds
     * the map with shifted keys.
     */
    HashMap<Integer, Bitmap> bitmaps;
    /**
     * Preview edge length in pixels; 100 is both the start value and the "not yet measured" marker
     * checked in onBindViewHolder, so binds before the first layout pass load previews at 100 by
     * 100.
     */
    int width = 100;

    public DataMsgAdapter(MainActivity mainActivity, List<Entry> entries) {
        this.main = mainActivity;
        // Copying the list means later changes to the caller's list do not reach the adapter.
        this.entries = new ArrayList<Entry>(entries);
        this.bitmaps = new HashMap<>();
    }

    @NonNull
    @Override
    public DataMsgViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View sampleView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_entry, parent, false);
        final DataMsgViewHolder holder = new DataMsgViewHolder(sampleView, main);

        return holder;
    }



    @Override
    public void onBindViewHolder(@NonNull final DataMsgViewHolder holder, int position) {
        holder.setEntry(entries.get(position));
        // Timestamps are stored as seconds in a string, so they are multiplied by 1000 for Date,
        // e.g. "1000" becomes 1000000 ms; a non-numeric string throws NumberFormatException.
        final long time = Long.parseLong(entries.get(position).getTimestamp());
        Date date = new Date(time * 1000);
        // While width is still 100, every bind adds a one-shot layout listener that removes itself
        // on first call; the first one to fire sets the width.
        if (width == 100) {
            //Calculate image width once
            holder.wholeCardLayout.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            holder.wholeCardLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                            // Read the width in the next view tree draw call
                            int w = holder.wholeCardLayout.getMeasuredWidth();
                            // The padding dimension is truncated to int before being multiplied by
                            // 20, e.g. 8.5 px gives 160, and a 1080 px card then yields width 920.
                            int pad = (int) main.getResources().getDimension(R.dimen.msg_text_padding) * 20;
                            width = w - pad;
                        }

                    });
        }


        // Only LINK entries autolink web URLs, with the link color matching the card color; other
        // types reset the mask to 0, because a recycled holder may still carry a link's setting.
        if (entries.get(position).getType().equals(Entry.LINK)) {
            holder.categoryText.setAutoLinkMask(Linkify.WEB_URLS);
            //Change color
            if (entries.get(position).isOwnMessage())
                holder.categoryText.setLinkTextColor(ContextCompat.getColor(main, R.color.msgGrey));
            else
                holder.categoryText.setLinkTextColor(ContextCompat.getColor(main, R.color.msgBlue));
        } else {
            holder.categoryText.setAutoLinkMask(0);
        }
        // Exact MESSAGE and LINK types are checked first, then substrings of the type, so
        // "image/gif" gets the image icon and video shares the image icon.
        if (entries.get(position).getType().equals(Entry.MESSAGE)) {
            holder.dataTypeImage.setImageResource(R.drawable.message);

        } else if (entries.get(position).getType().equals(Entry.LINK)) {
            holder.dataTypeImage.setImageResource(R.drawable.link);

        } else if (entries.get(position).getType().contains("image")) {
            holder.dataTypeImage.setImageResource(R.drawable.image);

        } else if (entries.get(position).getType().contains("audio")) {
            holder.dataTypeImage.setImageResource(R.drawable.audio);

        } else if (entries.get(position).getType().contains("video")) {
            holder.dataTypeImage.setImageResource(R.drawable.image);

        } else if (entries.get(position).getType().contains("pdf")) {
            holder.dataTypeImage.setImageResource(R.drawable.pdf);

        } else {
            holder.dataTypeImage.setImageResource(R.drawable.file);
        }

        // A preview replaces the text only for image types that are transmitted; clearing first
        // stops a recycled holder from receiving a late image from its previous entry.
        if (entries.get(position).getType().contains("image") && entries.get(position).isTransmitted()) {
            //Hide title text above

            holder.categoryText.setVisibility(View.GONE);
            holder.pictureImage.setVisibility(View.VISIBLE);
            Glide.with(holder.pictureImage.getContext()).clear(holder.pictureImage);

            Log.e("ASASAS Glide", entries.get(position).getFileUri().toString());

            // Both branches load a square of width pixels, center-cropped and without disk cache;
            // GIFs go through asBitmap, so only a still frame is shown and no cross-fade is used.
            if (!entries.get(position).getType().contains("gif"))
                Glide.with(main).load(entries.get(position).getFileUri()).override(width, width).diskCacheStrategy(DiskCacheStrategy.NONE).centerCrop().transition(DrawableTransitionOptions.withCrossFade(200)).into(holder.pictureImage);
            else
                Glide.with(main).asBitmap().load(entries.get(position).getFileUri()).override(width, width).diskCacheStrategy(DiskCacheStrategy.NONE).centerCrop().into(holder.pictureImage);
        } else {
            //Show text
            Glide.with(holder.pictureImage.getContext()).clear(holder.pictureImage);
            holder.categoryText.setVisibility(View.VISIBLE);
            holder.pictureImage.setVisibility(View.GONE);
            holder.categoryText.setText(entries.get(position).getMessage());
        }

        // Three display states: untransmitted entries whose type contains MESSAGE show neither
        // label nor bar; messages, links and files that are not loading show notSentText exactly
        // when isTransmitted() is true; loading files show the bar with the progress parsed as an
        // integer.
        if (!entries.get(position).isTransmitted() && entries.get(position).getType().contains(Entry.MESSAGE)) {
            holder.notSentText.setVisibility(View.GONE);
            holder.progressBar.setVisibility(View.GONE);
        } else if (entries.get(position).getType().equals(Entry.MESSAGE) || entries.get(position).getType().equals(Entry.LINK) || !entries.get(position).isLoading()) {
            holder.progressBar.setVisibility(View.GONE);
            if (entries.get(position).isTransmitted())
                holder.notSentText.setVisibility(View.VISIBLE);
            else
                holder.notSentText.setVisibility(View.GONE);
        } else {
            // Setting visibility only when it is GONE avoids a redundant call on every progress
            // update.
            if (holder.progressBar.getVisibility() == View.GONE) {
                holder.progressBar.setVisibility(View.VISIBLE);
            }
            holder.progressBar.setProgress(Integer.parseInt(entries.get(position).getProgress()));
            holder.notSentText.setVisibility(View.GONE);
        }

        // Each side first removes the opposite side's rules, because a recycled holder may keep
        // the layout params of an entry from the other sender.
        if (entries.get(position).isOwnMessage()) {
            //Move object to right
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.cardRowLayout.getLayoutParams();
            params.removeRule(RelativeLayout.ALIGN_PARENT_START);
            params.removeRule(RelativeLayout.START_OF);
            params.addRule(RelativeLayout.END_OF, R.id.deviceIconLayout);
            params.addRule(RelativeLayout.ALIGN_PARENT_END);
            holder.cardRowLayout.setLayoutParams(params);
            RelativeLayout.LayoutParams dev_Icon_Layout = (RelativeLayout.LayoutParams) holder.deviceIconLayout.getLayoutParams();
            dev_Icon_Layout.removeRule(RelativeLayout.ALIGN_PARENT_END);
            dev_Icon_Layout.addRule(RelativeLayout.ALIGN_PARENT_START);
            holder.deviceIconLayout.setLayoutParams(dev_Icon_Layout);


            // The icon is 60 dp converted to pixels, e.g. 120 px at density 2.0.
            Glide.with(main).load(R.drawable.phone)
                    .placeholder(R.drawable.placeholder).override((int) (60 * main.getResources().getDisplayMetrics().density), (int) (60 * main.getResources().getDisplayMetrics().density))
                    .diskCacheStrategy(DiskCacheStrategy.ALL).transition(DrawableTransitionOptions.withCrossFade(200)).into(holder.deviceIcon);
            holder.messageCard.setCardBackgroundColor(ContextCompat.getColor(main, R.color.msgBlue));
            holder.dateText.setTextColor(ContextCompat.getColor(main, R.color.white));
            holder.categoryText.setTextColor(ContextCompat.getColor(main, R.color.white));
            holder.notSentText.setTextColor(ContextCompat.getColor(main, R.color.white));
            holder.progressBar.setProgressDrawable(ContextCompat.getDrawable(main, R.drawable.progressbar_drawable_own));
            int dim = (int) main.getResources().getDimension(R.dimen.card_dim_corr);
            // Own cards pad the icon on top and end; foreign cards below mirror this with top and
            // start.
            holder.deviceIconLayout.setPadding(0, dim, dim, 0);

        } else {
            //Move object to left

            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.cardRowLayout.getLayoutParams();
            params.removeRule(RelativeLayout.ALIGN_PARENT_END);
            params.removeRule(RelativeLayout.END_OF);
            params.addRule(RelativeLayout.START_OF, R.id.deviceIconLayout);
            params.addRule(RelativeLayout.ALIGN_PARENT_START);
            holder.cardRowLayout.setLayoutParams(params);

            RelativeLayout.LayoutParams dev_Icon_Layout = (RelativeLayout.LayoutParams) holder.deviceIconLayout.getLayoutParams();
            dev_Icon_Layout.removeRule(RelativeLayout.ALIGN_PARENT_START);
            dev_Icon_Layout.addRule(RelativeLayout.ALIGN_PARENT_END);
            holder.deviceIconLayout.setLayoutParams(dev_Icon_Layout);
            Glide.with(main).load(R.drawable.computer)
                    .placeholder(R.drawable.placeholder).override((int) (60 * main.getResources().getDisplayMetrics().density), (int) (60 * main.getResources().getDisplayMetrics().density)).diskCacheStrategy(DiskCacheStrategy.ALL)
                    .centerCrop().transition(DrawableTransitionOptions.withCrossFade(200)).into(holder.deviceIcon);
            holder.messageCard.setCardBackgroundColor(ContextCompat.getColor(main, R.color.msgGrey));
            holder.dateText.setTextColor(ContextCompat.getColor(main, android.R.color.black));
            holder.categoryText.setTextColor(ContextCompat.getColor(main, android.R.color.black));
            holder.notSentText.setTextColor(ContextCompat.getColor(main, android.R.color.black));
            holder.progressBar.setProgressDrawable(ContextCompat.getDrawable(main, R.drawable.progressbar_drawable_foreign));
            int dim = (int) main.getResources().getDimension(R.dimen.card_dim_corr);
            holder.deviceIconLayout.setPadding(dim, dim, 0, 0);

        }
        //Hide device icon for same senders
        if (position != 0) {
            if (entries.get(position).isOwnMessage() == entries.get(position - 1).isOwnMessage()) {
                holder.deviceIconLayout.setVisibility(View.INVISIBLE);
            } else {
                holder.deviceIconLayout.setVisibility(View.VISIBLE);
            }
        } else {
            holder.deviceIconLayout.setVisibility(View.VISIBLE);
        }

        // Only the last card gets 50 px bottom padding; the others are reset to 0 because holders
        // are recycled.
        if (position != entries.size() - 1)
            holder.wholeCardLayout.setPadding(0, 0, 0, 0);
        else
            holder.wholeCardLayout.setPadding(0, 0, 0, 50);


        // The card shows hour and minute in 24-hour form using the configuration locale.
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", main.getResources().getConfiguration().locale);
        holder.dateText.setText(sdf.format(date));

        //Set date label
        DateFormat df = DateFormat.getDateInstance(DateFormat.LONG, main.getResources().getConfiguration().locale);
        // The header text is always set, then compared with the previous entry's formatted date;
        // equal strings mean the same day, so the header is hidden.
        holder.dateLabelText.setText(df.format(date));
        if (position > 0) {
            long time2 = Long.parseLong(entries.get(position - 1).getTimestamp());
            Date date2 = new Date(time2 * 1000);
            CharSequence dateString1 = holder.dateLabelText.getText();
            String dateString2 = df.format(date2);
            if (dateString1.equals(dateString2)) {

                holder.dateLayout.setVisibility(View.GONE);

            } else {
                holder.dateLayout.setVisibility(View.VISIBLE);
            }
        } else {
            holder.dateLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onViewAttachedToWindow(@NonNull DataMsgViewHolder holder) {
        // Toggle the enabled state to refresh the text view
        super.onViewAttachedToWindow(holder);
        holder.categoryText.setEnabled(false);
        holder.categoryText.setEnabled(true);
    }

    @Override
    public int getItemCount() {
        return entries.size();
    }


    public List<Entry> getEntries() {
        return this.entries;
    }

    /**
     * Replaces the list reference without copying and without notifying, so the caller has to
     * trigger a refresh.
     */
    public void setEntries(List<Entry> entries) {
        this.entries = entries;
    }

    /**
     * Every entry with a matching ID is updated and rebound, not only the first one found.
     */
    public void updateLoadProgress(String id, String progress, boolean isLoading, Uri uri) {
        for (int i = 0; i < entries.size(); i++) {
            if (id.equals(entries.get(i).getId())) {
                entries.get(i).setProgress(progress);
                entries.get(i).setIsLoading(isLoading);
                entries.get(i).setFileUri(uri);
                notifyItemChanged(i);
            }
        }
    }


    public void addEntry(Entry entry) {

        // An entry is appended unless its ID equals the last entry's ID, so only a repeat of the
        // newest entry is dropped.
        if ((entries.size() > 0 && !entries.get(entries.size() - 1).getId().equals(entry.getId())) || entries.size() == 0) {
            this.entries.add(entry);
            notifyItemInserted(entries.size() - 1);
            // The former last item is rebound so it loses the 50 px bottom padding and its icon
            // visibility is recomputed, e.g. after growing to 3 items, position 1 is refreshed.
            if (entries.size() >= 2)
                notifyItemChanged(entries.size() - 2);
        }

    }

    public void removeEntry(Entry entry) {
        // pos ends as the last index whose ID matches, or stays 0 when none does; the removal
        // itself uses List.remove(Object), which relies on Entry's equals, not on this ID match.
        int pos = 0;
        for (int i = 0; i < entries.size(); i++) {
            if (entries.get(i).getId().equals(entry.getId()))
                pos = i;

        }
        entries.remove(entry);
        notifyItemRemoved(pos);
        // Rebinding from pos onward recomputes icon visibility, date headers and bottom padding
        // for the items that moved up.
        notifyItemRangeChanged(pos, getItemCount());
        if (bitmaps.get(pos) != null)
            bitmaps.remove(pos);
        // Keys from 1 to pos-1 are shifted down by one and all other keys are kept, e.g. with pos
        // 3, key 2 becomes 1 while keys 0 and 5 stay unchanged.
        HashMap<Integer, Bitmap> newBM = new HashMap<>();
        Iterator it = bitmaps.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry pair = (Map.Entry) it.next();
            int key = (int) pair.getKey();
            if (key > 0 && key < pos) {
                key = key - 1;
            }
            newBM.put(key, (Bitmap) pair.getValue());

            it.remove(); // avoids a ConcurrentModificationException
        }
        bitmaps = newBM;
    }
}
