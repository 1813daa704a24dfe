/*
 * Inflates a static info layout and makes the links in one of its text views respond to taps.
 */
package de.syrolio.sendtophone.fragments;

import android.content.Context;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import de.syrolio.sendtophone.R;

public class InfoFragment extends Fragment {
	Context context;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		//Show a static info layout
		View v = inflater.inflate(R.layout.fragment_info, container, false);

		TextView item = (TextView) v.findViewById(R.id.howto1_1);
		// LinkMovementMethod makes link spans in this text open when tapped instead of showing as
		// plain text.
		item.setMovementMethod(LinkMovementMethod.getInstance());

		return v;
	}

}
