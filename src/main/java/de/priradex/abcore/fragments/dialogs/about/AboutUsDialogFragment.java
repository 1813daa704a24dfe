/*
 * Builds the about dialog. show packs three resource IDs into the fragment arguments, and
 * onCreateDialog inflates the layout and hands it to initDialog. initDialog checks that Config is
 * set, styles the buttons, sets the images and starts the other-apps list. onClick records a
 * tracking action for each of the three clickable views before acting. The arguments and
 * Config.APP_ICON_LARGE and Config.APP_NAME must be in place before the dialog is created, because
 * initDialog reads or checks them.
 */
package de.priradex.abcore.fragments.dialogs.about;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import de.priradex.abcore.Config;
import de.priradex.abcore.R;
import de.priradex.abcore.fragments.dialogs.NewsletterDialogFragment;
import de.priradex.abcore.tracking.TrackedDialogFragment;
import de.priradex.abcore.tracking.Tracking;
import de.priradex.abcore.tracking.TrackingActions;
import de.priradex.abcore.tracking.TrackingCategories;
import de.priradex.abcore.utils.AppInfo;

public class AboutUsDialogFragment extends TrackedDialogFragment implements View.OnClickListener{

    /**
     * Bundle keys under which show stores the resource IDs that initDialog reads back; each value
     * is a resource ID, not a drawable or color value.
     */
    public final static String ARG_LOGO_RESID = "iconResID";
    public final static String ARG_BTN_RESID = "btnResID";
    public final static String ARG_BTN_TEXT_COLOR_RESID = "btnTextResID";


    /**
     * Created in initDialog; onClick compares the clicked view against its fields to choose a
     * branch.
     */
    ViewHolder mViewHolder;
    /**
     * Created in initDialog; building it attaches the adapter and starts the network fetch of
     * other apps.
     */
    OtherAppsView otherAppsView;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Inflated without a parent because the AlertDialog takes the view through setView.
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_aboutus, null);
        initDialog(view);
        return new AlertDialog.Builder(getActivity()).setView(view).create();
    }

    /**
     * greenButtonTextColorResID is passed to ContextCompat.getColor, so it must be a color resource
     * ID, not a color value.
     */
    public static void show(FragmentActivity activity, int companyLogoResID, int greenButtonShapeResID, int greenButtonTextColorResID) {
        AboutUsDialogFragment dialogFragment = new AboutUsDialogFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_LOGO_RESID, companyLogoResID);
        args.putInt(ARG_BTN_RESID, greenButtonShapeResID);
        args.putInt(ARG_BTN_TEXT_COLOR_RESID, greenButtonTextColorResID);

        // Arguments are set before show so they are available when onCreateDialog runs, and the
        // fragment manager keeps them across fragment recreation.
        dialogFragment.setArguments(args);
        dialogFragment.show(activity.getSupportFragmentManager(), "AboutUsDialogFragment");
    }

    private void initDialog(View view) {
        // A value of 0 counts as unset, since this ID is later passed to setImageResource.
        if (Config.APP_ICON_LARGE == 0) {
            throw new RuntimeException("Config.APP_ICON_LARGE must be set to use the AboutUsDialog!");
        }

        if (Config.APP_NAME == null) {
            throw new RuntimeException("Config.APP_NAME must be set to use the AboutUsDialog!");
        }

        mViewHolder = new ViewHolder(view);
        mViewHolder.txtWebsite.setOnClickListener(this);
        mViewHolder.btnNewsletter.setOnClickListener(this);
        // Both buttons get the same text color and background; these calls need the arguments that
        // show sets.
        mViewHolder.btnNewsletter.setTextColor(ContextCompat.getColor(getContext(), getArguments().getInt(ARG_BTN_TEXT_COLOR_RESID)));
        mViewHolder.btnNewsletter.setBackgroundResource(getArguments().getInt(ARG_BTN_RESID));
        mViewHolder.btnContact.setOnClickListener(this);
        mViewHolder.btnContact.setTextColor(ContextCompat.getColor(getContext(), getArguments().getInt(ARG_BTN_TEXT_COLOR_RESID)));
        mViewHolder.btnContact.setBackgroundResource(getArguments().getInt(ARG_BTN_RESID));

        mViewHolder.imgIcon.setImageResource(Config.APP_ICON_LARGE);
        mViewHolder.imgLogo.setImageResource(getArguments().getInt(ARG_LOGO_RESID));



        // APP_NAME becomes the app parameter of the fetch request.
        otherAppsView = new OtherAppsView(mViewHolder.listOtherApps, mViewHolder.txtOtherAppsTitle, Config.APP_NAME);

    }

    @Override
    public void onClick(View v) {
        // Views are matched by identity against the holder fields; a view matching none of them
        // does nothing.
        if (v.equals(mViewHolder.txtWebsite)) {
            Tracking.trackAction(mTracker, TrackingCategories.COMPANY_CONTACT, TrackingActions.CLICKED, "WEBSITE");
            String url = getResources().getString(R.string.c_core_url_visit);
            Intent i = new Intent(Intent.ACTION_VIEW);
            // NEW_TASK lets the browser open in its own task.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.setData(Uri.parse(url));
            startActivity(i);
            // The website and contact branches close the dialog after launching, while the
            // newsletter branch leaves it open beneath the newsletter dialog.
            dismiss();
        } else if (v.equals(mViewHolder.btnContact)) {
            Tracking.trackAction(mTracker, TrackingCategories.COMPANY_CONTACT, TrackingActions.CLICKED, "SUPPORT");
            // ACTION_SENDTO with a mailto URI offers only mail apps; the address comes from a
            // string resource.
            Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", getString(R.string.m_core_dialog_about_mail), null));
            // For an app named MyApp with version code 42, the subject reads "[MyApp] Support
            // Version 42".
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, "[" + AppInfo.getApplicationName(getContext()) + "] Support Version " + AppInfo.getVersionCode(getContext()));
            emailIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.m_core_dialog_rating_mail_content, AppInfo.getSystemSpecification()));
            startActivity(Intent.createChooser(emailIntent, getString(R.string.m_core_dialog_rating_mail_intent)));
            dismiss();
        } else if (v.equals(mViewHolder.btnNewsletter)) {
            Tracking.trackAction(mTracker, TrackingCategories.COMPANY_CONTACT, TrackingActions.CLICKED, "NEWSLETTER");
            NewsletterDialogFragment.show(getActivity());
        }
    }

    /**
     * Non-static inner class so its constructor can use the fragment's getResources and
     * getContext.
     */
    private class ViewHolder {
        Button btnContact;
        Button btnNewsletter;
        TextView txtVersion;
        TextView txtWebsite;
        ImageView imgIcon;
        ImageView imgLogo;

        TextView txtOtherAppsTitle;
        RecyclerView listOtherApps;


        public ViewHolder (View root) {
            btnContact = (Button) root.findViewById(R.id.btn_contact);
            btnNewsletter = (Button) root.findViewById(R.id.btn_newsletter);
            txtVersion = (TextView) root.findViewById(R.id.txt_version);
            // The version text is filled once here, with the version code substituted into the
            // format string.
            txtVersion.setText(getResources().getString(R.string.m_core_dialog_about_vers, AppInfo.getVersionCode(getContext())));
            txtWebsite = (TextView) root.findViewById(R.id.txt_website);

            imgIcon= (ImageView) root.findViewById(R.id.img_icon);
            imgLogo = (ImageView) root.findViewById(R.id.img_logo);
            txtOtherAppsTitle = (TextView) root.findViewById(R.id.txt_otherappstitle);
            listOtherApps = (RecyclerView) root.findViewById(R.id.list_otherapps);
        }
    }
}
