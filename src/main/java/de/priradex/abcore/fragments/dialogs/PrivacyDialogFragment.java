/*
 * Shows a privacy dialog whose checkbox switches the app's analytics tracking and whose link text
 * opens as a URI. The checkbox starts from the stored tracking state, and only later changes by
 * the user are passed to Tracking.
 */
package de.priradex.abcore.fragments.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.analytics.GoogleAnalytics;

import de.priradex.abcore.R;
import de.priradex.abcore.logging.LogIt;
import de.priradex.abcore.tracking.TrackedDialogFragment;
import de.priradex.abcore.tracking.Tracking;
import de.priradex.abcore.tracking.TrackingActions;
import de.priradex.abcore.tracking.TrackingCategories;

public class PrivacyDialogFragment extends TrackedDialogFragment
{

	ViewHolder holder;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		// Create view for the normal dialog design
		LayoutInflater inflater = getActivity().getLayoutInflater();
		View v = inflater.inflate(R.layout.dialog_privacy, null);
		holder = new ViewHolder(v);

		// The listener is cleared before setChecked, so restoring the stored state during creation
		// does not run the change handler. Running it would log, send an event and store a setting
		// the user never touched.
		holder.checkBox.setOnCheckedChangeListener(null);

		holder.checkBox.setChecked(Tracking.isTrackingEnabled(getContext()));

		holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				GoogleAnalytics instance = GoogleAnalytics.getInstance(getContext());
				LogIt.d(this, "set app opt out: " + instance.getAppOptOut());
				// The same "ANALYTICS_DISABLE" event is sent whether the box is checked or
				// unchecked, and it is sent before the new setting is stored.
				Tracking.trackAction(mTracker, TrackingCategories.GENERAL, TrackingActions.CLICKED, "ANALYTICS_DISABLE");
				Tracking.setTrackingEnabled(getContext(), isChecked);
			}
		});

		holder.link.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The link's displayed text is used as the URI, so the layout must show a full
				// address there.
				Intent browserSettingsIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(holder.link.getText().toString()));
				startActivity(browserSettingsIntent);
			}
		});

		// Build the dialog
		return new AlertDialog.Builder(getActivity())
			.setView(v)
			.setTitle(R.string.m_core_dialog_privacy_title)
			.setPositiveButton("Ok", new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialogInterface, int i)
				{
					// OK only closes the dialog; a checkbox change has already been stored when it
					// happened.
					dismiss();
				}
			})
			.create();
	}

	/**
	 * Convenience method to quickly show the dialog.
	 *
	 * @param pActivity FragmentActivity
	 */
	public static void show(FragmentActivity pActivity)
	{
		PrivacyDialogFragment privacyDialogFragment = new PrivacyDialogFragment();
		privacyDialogFragment.show(pActivity.getSupportFragmentManager(), "PrivacyDialogFragment");
	}

	private class ViewHolder
	{
		CheckBox checkBox;
		TextView link;

		public ViewHolder(View view)
		{
			checkBox = view.findViewById(R.id.checkbox);
			link = view.findViewById(R.id.link);
		}
	}
}
