/*
 * Asks for an email address and, for a valid one, opens a newsletter signup URL built from the
 * device language and that address. onCreateDialog builds the view and an AlertDialog whose
 * buttons have no listeners. onStart then attaches the real listeners. As a result the dialog
 * closes only on close or after a valid address was submitted, not on every button press.
 */
package de.priradex.abcore.fragments.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import de.priradex.abcore.R;
import de.priradex.abcore.tracking.TrackedDialogFragment;
import de.priradex.abcore.tracking.Tracking;
import de.priradex.abcore.tracking.TrackingActions;
import de.priradex.abcore.tracking.TrackingCategories;
import de.priradex.abcore.utils.SystemHelper;

import java.util.Locale;

public class NewsletterDialogFragment extends TrackedDialogFragment
{
	/**
	 * Set in onCreateDialog and read by the subscribe listener, so the email field is looked up
	 * once per dialog creation.
	 */
	ViewHolder holder;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		super.onCreateDialog(savedInstanceState);

		LayoutInflater inflater = getActivity().getLayoutInflater();
		View dialogView = inflater.inflate(R.layout.dialog_newsletter, null);
		holder = new ViewHolder(dialogView);

		// Build the dialog
		return new AlertDialog.Builder(getActivity())
			.setView(dialogView)
			.setTitle(R.string.m_core_dialog_newsletter_title)
			.setPositiveButton(getString(R.string.m_core_dialog_newsletter_subscribe), null)
			.setNegativeButton(getString(R.string.m_core_dialog_newsletter_close), null)
			.create();
	}

	public static void show(FragmentActivity activity)
	{
		NewsletterDialogFragment fragment = new NewsletterDialogFragment();
		fragment.show(activity.getSupportFragmentManager(), "NewsletterDialogFragment");
	}

	private void registerNewsletter(String emailAdress)
	{
		// The format arguments are, in order, the device language code and the email address,
		// encoded for the query.
		String url = getResources().getString(R.string.c_core_url_newsletter, Locale.getDefault().getLanguage(), Uri.encode(emailAdress, "@"));
		// ACTION_VIEW leaves the choice of app to the system; if no app can handle the URL,
		// startActivity throws ActivityNotFoundException.
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		i.setData(Uri.parse(url));
		startActivity(i);
	}

	@Override
	public void onStart()
	{
		super.onStart();

		// Override the button with a OnClickListener to prevent the dialog from closing
		AlertDialog dialog = (AlertDialog) getDialog();
		// super.onStart has already shown the dialog, so its buttons exist here. getDialog is null
		// when the fragment has no dialog, and then no listeners are attached.
		if (dialog != null)
		{
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					String emailAdress = holder.txtEmail.getText().toString();
					// An invalid address shows an inline error and returns before dismiss, keeping
					// the dialog open for correction.
					if (SystemHelper.isEmailValid(emailAdress))
					{
						Tracking.trackAction(mTracker, TrackingCategories.COMPANY_CONTACT, TrackingActions.CLICKED, "NEWSLETTER_SUBSCRIBE");
						registerNewsletter(emailAdress);
					}
					else
					{
						holder.txtEmail.setError(getString(R.string.m_core_dialog_newsletter_mail_invalid));
						return;
					}
					dismiss();
				}
			});

			// Cancelling tracks its own label, distinct from the subscribe event, and always
			// closes.
			dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					Tracking.trackAction(mTracker, TrackingCategories.COMPANY_CONTACT, TrackingActions.CLICKED, "NEWSLETTER_SUBSCRIBE_CANCEL");

					dismiss();
				}
			});
		}
	}

	private class ViewHolder
	{
		EditText txtEmail;

		public ViewHolder(View view)
		{
			txtEmail = view.findViewById(R.id.newsletterDialogEmailAddress);
		}
	}
}
