/*
 * Shows OtherApp entries in a RecyclerView. Each row shows the app name and slogan and loads the
 * icon from its URL with Picasso. The row's link is stored as the tag of its background view. The
 * adapter itself is the click listener for every row: onClick reads the tag back and opens the
 * link with an ACTION_VIEW intent. setApps swaps the whole list without notifying, so callers must
 * call notifyDataSetChanged afterwards.
 */
package de.priradex.abcore.fragments.dialogs.about;

import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import de.priradex.abcore.R;

import java.util.ArrayList;

public class OtherAppsAdapter extends RecyclerView.Adapter<OtherAppsAdapter.ViewHolder> implements View.OnClickListener {

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        TextView slogan;
        ImageView img;
        View background;

        public ViewHolder (View view) {
            super(view);

            title = (TextView) view.findViewById(R.id.txt_otherapptitle);
            slogan = (TextView) view.findViewById(R.id.txt_otherappslogan);
            img = (ImageView) view.findViewById(R.id.img_otherappicon);
            background = view.findViewById(R.id.background);
        }
    }

    /**
     * Starts empty so getItemCount returns 0 until setApps runs; setApps keeps the caller's list
     * object rather than copying it.
     */
    ArrayList<OtherApp> apps = new ArrayList<>();

    public void setApps(ArrayList<OtherApp> apps) {
        this.apps = apps;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_otherapp, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        viewHolder.title.setText(apps.get(position).app);
        viewHolder.slogan.setText(apps.get(position).slogan);
        // The URL rides on the view tag so one shared listener can serve every row; rebinding a
        // recycled row overwrites it.
        viewHolder.background.setTag(apps.get(position).url);
        viewHolder.background.setOnClickListener(this);

        // Picasso loads the icon asynchronously into the recycled ImageView.
        Picasso.get().load(apps.get(position).imageURL).into(viewHolder.img);
    }

    @Override
    public int getItemCount() {
        return apps.size();
    }

    @Override
    public void onClick(View v) {
        // This is the url that onBindViewHolder stored on the clicked background view.
        String url = (String) v.getTag();
        Intent i = new Intent(Intent.ACTION_VIEW);
        // The activity is started from the view's context, and NEW_TASK lets the launch work even
        // when that context is not an Activity.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.setData(Uri.parse(url));
        v.getContext().startActivity(i);
    }
}
