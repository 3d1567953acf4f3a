package com.dorrario.android.atmsapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

/**
 * Class that supports the unregister_device layout.
 *
 */
public class UnregisterDeviceActivity extends Activity {
	private static final int DIALOG_CONFIRM_ID = 1;

	//==== Instance data ==============================================
	private TopBarFragment topBarFragment;
	private TextView unregisterDeviceEmailTextView;
	private Button unregisterButton;
	
	//==== Component life-cycle methods ===============================

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.unregister_device);

		// The top bar is the R.id.topBarFragment of the unregister_device layout.
		topBarFragment = (TopBarFragment)getFragmentManager().findFragmentById(R.id.topBarFragment);
		topBarFragment.setTitleText(R.string.unregisterDeviceTitleText);
		
		unregisterDeviceEmailTextView = (TextView)findViewById(R.id.unregisterDeviceEmailTextView);
		
		unregisterButton = (Button)findViewById(R.id.unregisterButton);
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
		ActivityManager.activityHasStarted(this);
	}
	
	@Override
	public void onStop() {
		super.onStop();
		ActivityManager.activityHasStopped(this);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// Verify user email address is available
		String email = FeatureManager.getInstance(this).getUserEmailAddress();
		// Checked on every resume, not just on creation. Null and empty both count as missing. The
		// text view below is still set even when the redirect starts.
		if (email == null || email.length() == 0) {
			// Go to register device if no email address
			Intent i = new Intent(this, RegisterDeviceActivity.class);
			startActivity(i);
		}
		
		unregisterDeviceEmailTextView.setText(email);		
	}
	
	//==== Instance methods ===========================================
	
	/** Perform the unregister user operation. */
	protected void onUnregisterConfirmed() {
		FeatureManager.getInstance(this).deregisterDevice();
	}
	
	//==== UI event handlers and action methods =======================
	
	/** Handle unregister button click. */
	protected void onUnregisterButtonClick() {
		onUnregisterConfirmed();
	}
}
