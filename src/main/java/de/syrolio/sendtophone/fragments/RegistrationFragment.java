/*
 * Lists the paired registrations and offers an add card that starts a QR scan for pairing a new
 * device. MainActivity supplies the adapter context, the background service's connection state,
 * the scan launcher and the current value list. The host calls addRegistration,
 * deleteRegistration, deleteChat and updateRegistration to keep the list in step. The install hint
 * card is hidden at creation when the activity already has values or when a registration is added,
 * and shown again when a deletion leaves the adapter empty.
 */
package de.syrolio.sendtophone.fragments;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.journeyapps.barcodescanner.ScanOptions;

import de.syrolio.sendtophone.CustomLinearLayoutManager;
import de.syrolio.sendtophone.R;
import de.syrolio.sendtophone.activities.MainActivity;
import de.syrolio.sendtophone.adapterviews.registration.RegistrationListAdapter;
import de.syrolio.sendtophone.model.Registration;

public class RegistrationFragment extends Fragment {
	/**
	 * Set in onAttach from the host and cleared in onDetach.
	 */
	private onRegistrationListFragmentInteractionListener mListener;
	private MainActivity main;
	private RegistrationListAdapter adapter;
	private RecyclerView recyclerView;
	private CardView cv1;
	private CardView addButton;

	/**
	 * Mandatory empty constructor for the fragment manager to instantiate the
	 * fragment (e.g. upon screen orientation changes).
	 */
	public RegistrationFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Needs a MainActivity host; the touch handler and Glide setup all go through this
		// reference.
		main = (MainActivity) getActivity();

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_registration_list, container, false);
		adapter = new RegistrationListAdapter(main);
		recyclerView = view.findViewById(R.id.registration_list);
		recyclerView.setLayoutManager(new CustomLinearLayoutManager(getActivity()));
		recyclerView.setHasFixedSize(true);
		recyclerView.setAdapter(adapter);
		recyclerView.setItemAnimator(new DefaultItemAnimator());

		// Long-pressing a list row opens the fragment's context menu.
		registerForContextMenu(recyclerView);
		cv1 = (CardView) view.findViewById(R.id.install_on_wpf);

		TextView item = (TextView) view.findViewById(R.id.info_frag_txt1);
		item.setMovementMethod(LinkMovementMethod.getInstance());

		addButton = view.findViewById(R.id.add_card);

		// Returning false leaves the touch unconsumed, so the card's normal touch handling still
		// runs. Only the finger's first touch acts, once per tap.
		addButton.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() != MotionEvent.ACTION_DOWN) {
					return false;
				}


				// The scan starts only when both camera and internet permissions are granted;
				// otherwise both are requested with request code 41, and the scan does not start
				// on that touch.
				int permissionCamera = ContextCompat.checkSelfPermission(main, Manifest.permission.CAMERA);
				int permissionInternet = ContextCompat.checkSelfPermission(main, Manifest.permission.INTERNET);


				if ((permissionCamera == PackageManager.PERMISSION_GRANTED) && (permissionInternet == PackageManager.PERMISSION_GRANTED)) {
					// With the background service disconnected the user only gets a toast and no
					// scanner opens.
					if (!main.getBgService().isConnected()) {
						Toast.makeText(main, getResources().getString(R.string.handy_not_contected), Toast.LENGTH_LONG).show();


						return false;
					}

					ScanOptions options = new ScanOptions();

					// Any barcode format is accepted and orientation is not locked; the scan
					// result goes to the launcher MainActivity registered.
					options.setDesiredBarcodeFormats(ScanOptions.ALL_CODE_TYPES);

					options.setPrompt(getString(R.string.scan_qr));
					options.setOrientationLocked(false);

					main.getScanDeviceLauncher().launch(options);


				} else {


					String[] permissions = {Manifest.permission.CAMERA, Manifest.permission.INTERNET,};

					ActivityCompat.requestPermissions(main, permissions, 41);

				}


				return false;
			}
		});


		// The add image is sized at 80 dp converted to pixels, e.g. density 2.0 gives 160 by 160
		// px, cached on disk, center-cropped and cross-faded in over 2000 ms after a placeholder.
		Glide
				.with(main)
				.load(R.drawable.new_device)
				.placeholder(R.drawable.placeholder)

				.override((int) (80 * main.getResources().getDisplayMetrics().density),

						(int) (80 * main.getResources().getDisplayMetrics().density))
				.diskCacheStrategy(DiskCacheStrategy.ALL)
				.centerCrop()
				.transition(DrawableTransitionOptions.withCrossFade(2000))

				.into((ImageView) addButton.findViewById(R.id.add_img));

		// An already non-empty value list means pairing exists, so the install hint is hidden from
		// the start.
		if (main.getValues().size() > 0)
			cv1.setVisibility(View.GONE);

		return view;
	}


	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		if (context instanceof onRegistrationListFragmentInteractionListener) {
			mListener = (onRegistrationListFragmentInteractionListener) context;
		} else {
			throw new RuntimeException(context.toString()
					+ " must implement OnListFragmentInteractionListener");
		}
	}

	@Override
	public void onResume() {
		super.onResume();


	}

	@Override
	public void onDetach() {
		super.onDetach();
		mListener = null;
	}


	public void addRegistration(Registration registration) {


		// Adding always hides the hint card, even if it was already hidden.
		cv1.setVisibility(View.GONE);
		adapter.addRegistration(registration);

	}

	public void deleteRegistration(Registration registration) {
		adapter.deleteRegistration(registration);
		// The hint card comes back only when the adapter holds no registrations after the
		// deletion.
		if (adapter.getRegistrations().size() == 0) {
			cv1.setVisibility(View.VISIBLE);


		}
	}

	public void deleteChat(Registration registration) {
		adapter.deleteChat(registration);
	}

	public void updateRegistration(Registration registration) {
		adapter.updateRegistration(registration);
	}

	public interface onRegistrationListFragmentInteractionListener {
		void onRegistrationListFragmentInteractionListener(Registration registration);
	}


}
