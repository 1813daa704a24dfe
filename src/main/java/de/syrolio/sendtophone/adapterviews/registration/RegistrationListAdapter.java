/*
 * Feeds a RecyclerView with one row per registration, showing a computer image, the computer name
 * and the newest message. The adapter keeps its own list, first filled from the activity's values.
 * update, addRegistration, deleteRegistration, deleteChat and updateRegistration change that list
 * and then notify the view so rows are rebound. Each bound holder is given its Registration, so
 * its clicks act on the row shown.
 */
package de.syrolio.sendtophone.adapterviews.registration;

import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

import de.syrolio.sendtophone.R;
import de.syrolio.sendtophone.activities.MainActivity;
import de.syrolio.sendtophone.model.Entry;
import de.syrolio.sendtophone.model.Registration;

import java.util.ArrayList;

public class RegistrationListAdapter extends RecyclerView.Adapter<RegistrationListViewHolder> {

    ArrayList<Registration> registrations;
    MainActivity main;

    public RegistrationListAdapter(MainActivity main){
        super();
        this.main = main;
        // Copies the activity's values into a new list, so adding or removing rows here leaves the
        // activity's collection unchanged; the Registration objects themselves are shared.
        registrations = new ArrayList<>(main.getValues());
    }

    @Override
    public RegistrationListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_registration, null);

        return new RegistrationListViewHolder(v, main);
    }

    @Override
    public void onBindViewHolder(RegistrationListViewHolder holder, final int position) {
        holder.setRegistration(registrations.get(position));
        // Every row loads the same drawable, scaled to 80 dp: at density 2.0 this is 160 by 160
        // pixels, and at 1.5 it is 120 by 120, with the cast dropping any fraction.
        Glide.with(main)
                .load(R.drawable.computer)
                .placeholder(R.drawable.placeholder)
                .override((int) (80 * main.getResources().getDisplayMetrics().density), (int) (80 * main.getResources().getDisplayMetrics().density))
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .centerCrop()
                .transition(DrawableTransitionOptions.withCrossFade(1000))
                .into(holder.regImage);
        holder.lastMessageText.setVisibility(View.VISIBLE);
        // Shows the no-message text unless entries exist; otherwise it shows the last entry in the
        // list, so with 3 entries it shows index 2.
        String lastMessage = main.getResources().getString(R.string.no_msg);
        if (registrations.get(position).getEntries().size() > 0) {
            lastMessage = registrations.get(position).getEntries().get(registrations.get(position).getEntries().size() - 1).getMessage();
        }
        holder.lastMessageText.setText(lastMessage);

        holder.regIdText.setText(registrations.get(position).getComputerName());
        holder.regIdText.setTypeface(null, Typeface.BOLD);
        holder.regIdText.setTextColor(ContextCompat.getColor(main,android.R.color.black));



    }

    @Override
    public int getItemCount() {
        return registrations.size();
    }

    /**
     * Returns the live list, not a copy, so changes made through it bypass the notify calls.
     */
    public ArrayList<Registration> getRegistrations() {
        return registrations;
    }

    public void update(ArrayList<Registration> registrations) {
        this.registrations.clear();
        this.registrations.addAll(registrations);

        notifyDataSetChanged();
    }
    /**
     * New registrations go to index 0, so they appear at the top.
     */
    public void addRegistration(Registration reg) {
        this.registrations.add(0,reg);

        notifyDataSetChanged();
    }
    public void deleteRegistration(Registration reg) {
        for (int i = 0; i<registrations.size(); i++) {
            // Rows are matched by computer id, not by object identity.
            if (registrations.get(i).getComputer_id().equals(reg.getComputer_id())) {
                registrations.remove(i);
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Clears a conversation by giving the matching registration an empty entry list; its row then
     * shows the no-message text.
     */
    public void deleteChat(Registration reg) {
        for (int i = 0; i<registrations.size(); i++) {
            if (registrations.get(i).getComputer_id().equals(reg.getComputer_id())) {
                registrations.get(i).setEntries(new ArrayList<Entry>());
                notifyDataSetChanged();
            }
        }
    }

    public void updateRegistration(Registration reg) {
        for (int i = 0; i<registrations.size(); i++) {
            if (registrations.get(i).getComputer_id().equals(reg.getComputer_id())) {
                // Takes over the entries of the given registration, and notifyItemChanged rebinds
                // only that row rather than the whole list.
                registrations.get(i).setEntries(reg.getEntries());
                notifyItemChanged(i);
            }
        }
    }


}
