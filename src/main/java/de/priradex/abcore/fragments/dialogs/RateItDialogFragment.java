/*
 * Decides on each app launch whether to ask for a rating, and runs the dialog that sends high
 * ratings to the store page and low ones to a support email. onAppLaunched keeps a launch counter
 * and a timestamp in shared preferences and shows the dialog only once both thresholds are passed.
 * Choosing never again, rating in the store or sending feedback saves RATING_FORCE_DISABLE, which
 * ends all later counting and prompting.
 */
package de.priradex.abcore.fragments.dialogs;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import de.priradex.abcore.Config;
import de.priradex.abcore.R;
import de.priradex.abcore.preferences.CorePreferences;
import de.priradex.abcore.preferences.SharedPreferencesHelper;
import de.priradex.abcore.tracking.TrackedDialogFragment;
import de.priradex.abcore.tracking.Tracking;
import de.priradex.abcore.tracking.TrackingActions;
import de.priradex.abcore.tracking.TrackingCategories;
import de.priradex.abcore.utils.AppInfo;

public class RateItDialogFragment extends TrackedDialogFragment
{
	/**
	 * These are static but not final, so they can be reassigned at run time.
	 */
	private static int LAUNCHES_UNTIL_PROMPT = 7;
	private static int DAYS_UNTIL_PROMPT = 2;
	/**
	 * Computed once at class initialization: 2 * 86,400,000 = 172,800,000 ms. Reassigning
	 * DAYS_UNTIL_PROMPT later does not update it. Values above about 24 days would overflow int.
	 */
	private static final int MILLIS_UNTIL_PROMPT = DAYS_UNTIL_PROMPT * 24 * 60 * 60 * 1000;

	/**
	 * Counts rating changes within this fragment instance only; it is not persisted and is
	 * reported with the tracking events.
	 */
	int ratingTimes = 0;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		View v = getActivity().getLayoutInflater().inflate(R.layout.dialog_rating_with_cancel_btn, null);
		initDialog(v);

		Dialog dialog = new AlertDialog.Builder(getActivity())
			.setView(v)
			.create();

		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// Back presses and outside touches cannot close the dialog, so it ends only through its
		// buttons, each of which calls dismiss.
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}

	public void initDialog(View v)
	{
		final Button btn_neveragain = (Button) v.findViewById(R.id.btn_neveragain);
		final Button btn_notnow = (Button) v.findViewById(R.id.btn_notnow);
		final Button btn_rateus = (Button) v.findViewById(R.id.btn_rate_in_store);
		final ImageView btnCancel = (ImageView) v.findViewById(R.id.btn_cancel);

		// The store and support buttons stay hidden until a rating is chosen, and the rating
		// decides which one appears.
		btn_rateus.setVisibility(View.GONE);

		final Button btn_support = (Button) v.findViewById(R.id.btn_contact_support);
		btn_support.setVisibility(View.GONE);
		ImageView imgAppicon = v.findViewById(R.id.img_appicon);
		imgAppicon.setImageResource(Config.APP_ICON);

		final RatingBar ratingBar = (RatingBar) v.findViewById(R.id.ratingBar);

		final TextView txt_reaction = (TextView) v.findViewById(R.id.txt_reaction);


		btn_notnow.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Tracking.trackAction(mTracker, TrackingCategories.APP_RATING, TrackingActions.CLICKED, "NOT_NOW");
				dismiss();
			}
		});

		btnCancel.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Tracking.trackAction(mTracker, TrackingCategories.APP_RATING, TrackingActions.CLICKED, "CANCEL", "" + ratingTimes);
				dismiss();
			}
		});


		btn_neveragain.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				SharedPreferencesHelper.save(getContext(), CorePreferences.RATING_FORCE_DISABLE, true);
				Tracking.trackAction(mTracker, TrackingCategories.APP_RATING, TrackingActions.CLICKED, "NEVER_AGAIN");
				dismiss();
			}
		});


		ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener()
		{

			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser)
			{
				// After any rating, not now and never again disappear; cancel, store or support
				// remain as ways out.
				btn_neveragain.setVisibility(View.GONE);
				btn_notnow.setVisibility(View.GONE);

				ratingTimes++;

				// Ratings up to and including 3 count as negative: 3.0 shows support, while 3.5
				// shows the store button.
				if (rating <= 3)
				{
					txt_reaction.setText(R.string.m_core_dialog_rating_description_negative);
					btn_rateus.setVisibility(View.GONE);
					btn_support.setVisibility(View.VISIBLE);

				}
				else
				{
					txt_reaction.setText(R.string.m_core_dialog_rating_description_positive);
					btn_rateus.setVisibility(View.VISIBLE);
					btn_support.setVisibility(View.GONE);
				}

				Tracking.trackAction(mTracker, TrackingCategories.APP_RATING, TrackingActions.CLICKED, "RATED_UNSURE", "" + rating);
				Tracking.trackAction(mTracker, TrackingCategories.APP_RATING, TrackingActions.CLICKED, "RATING_TIMES", "" + ratingTimes);
				// The value joins rating and count as text: a rating of 4.0 after two changes
				// gives "4.02".
				Tracking.trackAction(mTracker, TrackingCategories.APP_RATING, TrackingActions.CLICKED, "RATED_UNSURE_VS_RATING_TIMES", "" + rating + (ratingTimes));
			}
		});

		btn_rateus.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Context context = getContext();
				final String appPackageName = context.getPackageName();
				try
				{
					// The market URI opens the store app; if no activity handles it, the catch
					// opens the web page instead.
					context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
				}
				catch (ActivityNotFoundException e)
				{
					// No store app: the store's web page instead.
					context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
				}

				// Opening the store disables the prompt for good, like never again and sending
				// feedback.
				SharedPreferencesHelper.save(getContext(), CorePreferences.RATING_FORCE_DISABLE, true);

				Tracking.trackAction(mTracker, TrackingCategories.APP_RATING, TrackingActions.CLICKED, "RATE_IN_STORE", "" + ratingBar.getRating());
				Tracking.trackAction(mTracker, TrackingCategories.APP_RATING, TrackingActions.CLICKED, "RATING_CONFIRMED", "" + ratingBar.getRating());
				dismiss();
			}
		});

		btn_support.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Tracking.trackAction(mTracker, TrackingCategories.APP_RATING, TrackingActions.CLICKED, "SEND_FEEDBACK_VIA_MAIL", "" + ratingBar.getRating());
				Tracking.trackAction(mTracker, TrackingCategories.APP_RATING, TrackingActions.CLICKED, "RATING_CONFIRMED", "" + ratingBar.getRating());

				SharedPreferencesHelper.save(getContext(), CorePreferences.RATING_FORCE_DISABLE, true);
				// "message/rfc822" limits the chooser to apps that handle email. The subject
				// carries the app name and version code.
				Intent i = new Intent(Intent.ACTION_SEND);
				i.setType("message/rfc822");
				i.putExtra(Intent.EXTRA_EMAIL, new String[]{getString(R.string.m_core_dialog_rating_mail_adress)});
				i.putExtra(Intent.EXTRA_SUBJECT, "[" + AppInfo.getApplicationName(getContext()) + "] Feedback Version " + AppInfo.getVersionCode(getContext()));
				i.putExtra(Intent.EXTRA_TEXT, getString(R.string.m_core_dialog_rating_mail_content, AppInfo.getSystemSpecification()));
				startActivity(Intent.createChooser(i, getString(R.string.m_core_dialog_rating_mail_intent)));
				dismiss();
			}
		});
	}

	public static void onAppLaunched(FragmentActivity pActivity)
	{
		// This check runs before the disabled flag is read, so a missing icon throws on every
		// launch.
		if (Config.APP_ICON == 0)
		{
			throw new RuntimeException("Config.APP_ICON must be set to use the RateItDialog!");
		}

		Context mContext = pActivity.getApplicationContext();
		RateItDialogFragment mDialog;
		// Get SharedPreferences

		boolean isRatingDisabled = SharedPreferencesHelper.readBoolean(mContext, CorePreferences.RATING_FORCE_DISABLE);

		// Once disabled, the method returns before counting, so the stored counter no longer
		// changes.
		if(isRatingDisabled)
		{
			return ;
		}

		int launch_count = SharedPreferencesHelper.readInteger(mContext, CorePreferences.RATING_LAUNCHING_TIMES);
		launch_count++;

		SharedPreferencesHelper.save(mContext, CorePreferences.RATING_LAUNCHING_TIMES, launch_count);

		long date_now = System.currentTimeMillis();

		// Until the first prompt, RATING_LAST_PROMPTED_TIME acts as the first-launch time. A
		// stored 0 means nothing was saved, so the current time is stored and no prompt can come
		// for two days.
		long date_firstLaunch = SharedPreferencesHelper.readLong(mContext, CorePreferences.RATING_LAST_PROMPTED_TIME);
		if (date_firstLaunch == 0)
		{
			date_firstLaunch = date_now;
			SharedPreferencesHelper.save(mContext, CorePreferences.RATING_LAST_PROMPTED_TIME, date_now);
		}

		// Both conditions must hold. With 7 stored, this launch makes 8 > 7; if the stored time is
		// three days old, the counter resets to 0, the time is set to now and the dialog shows. If
		// it is only one day old, nothing resets and the next launch checks again with 9.
		if (launch_count > LAUNCHES_UNTIL_PROMPT)
		{
			if (date_now > date_firstLaunch + MILLIS_UNTIL_PROMPT)
			{
				SharedPreferencesHelper.save(mContext, CorePreferences.RATING_LAUNCHING_TIMES, 0);

				SharedPreferencesHelper.save(mContext, CorePreferences.RATING_LAST_PROMPTED_TIME, System.currentTimeMillis());
				mDialog = new RateItDialogFragment();
				mDialog.show(pActivity.getSupportFragmentManager(), null);
			}

		}

	}
}
