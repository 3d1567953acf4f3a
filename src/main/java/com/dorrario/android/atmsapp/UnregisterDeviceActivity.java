package com.dorrario.android.atmsapp;

import android.app.DialogFragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

/**
 * Class that supports the unregister_device layout.
 *
 */
public class UnregisterDeviceActivity extends DialogFragment {
	private static final int DIALOG_CONFIRM_ID = 1;

	//==== Instance data ==============================================
	private TopBarFragment topBarFragment;
	private TextView unregisterDeviceEmailTextView;
	private Button unregisterButton;
	
	//==== Component life-cycle methods ===============================

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.unregister_device, container, false);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The top bar must already be attached under R.id.topBarFragment; otherwise the lookup
		// gives null and setTitleText throws.
		topBarFragment = (TopBarFragment)getFragmentManager().findFragmentById(R.id.topBarFragment);
		topBarFragment.setTitleText(R.string.unregisterDeviceTitleText);
		
		unregisterDeviceEmailTextView = (TextView)getActivity().findViewById(R.id.unregisterDeviceEmailTextView);
		
		unregisterButton = (Button)getActivity().findViewById(R.id.unregisterButton);
		unregisterButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onUnregisterButtonClick();
			}
		});
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// Paired with activityHasStopped in onStop; keep both calls together.
		ActivityManager.activityHasStarted(getActivity());
	}
	
	@Override
	public void onStop() {
		super.onStop();
		ActivityManager.activityHasStopped(getActivity());
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// Verify user email address is available
		String email = FeatureManager.getInstance(getActivity()).getUserEmailAddress();
		// Checked on every resume, not just on creation. Null and empty both count as missing. The
		// text view below is still set even when the redirect starts.
		if (email == null || email.length() == 0) {
			// Go to register device if no email address
			Intent i = new Intent(getActivity(), RegisterDeviceActivity.class);
			startActivity(i);
		}
		
		unregisterDeviceEmailTextView.setText(email);		
	}
	
	//==== Instance methods ===========================================
	
	/** Perform the unregister user operation. */
	protected void onUnregisterConfirmed() {
		// Deregisters through the FeatureManager instance for the host activity.
		FeatureManager.getInstance(getActivity()).deregisterDevice();
	}
	
	//==== UI event handlers and action methods =======================
	
	/** Handle unregister button click. */
	protected void onUnregisterButtonClick() {
	}
}
