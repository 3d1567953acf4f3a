/*
 * Lets the user enter an e-mail address and stores it, lowercased, with the feature manager once
 * they confirm. The register button, and the keyboard's Enter key, work only while the field holds
 * text. Either one opens a confirmation dialog, and only its positive button saves the address.
 * Start and stop are reported to ActivityManager.
 */
package com.dorrario.android.atmsapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

/**
 * Activity for registering the user's e-mail address with the feature manager.
 */
public class RegisterDeviceActivity extends Activity
{
	/**
	 * Key passed to showDialog, which has onCreateDialog build the dialog for this id.
	 */
	private static final int DIALOG_CONFIRM_ID = 1;
	
	private TopBarFragment topBarFragment;
	private EditText emailAddressEditText;
	private Button registerButton;
	
	@Override
    public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_device);

		// Get top bar fragment
		topBarFragment = (TopBarFragment)getFragmentManager().findFragmentById(R.id.topBarFragment);
		topBarFragment.setTitleText(R.string.registerDeviceTitle);
		setTitle(R.string.registerDeviceTitle);
		
		emailAddressEditText = (EditText)findViewById(R.id.emailAddressEditText);
		registerButton = (Button)findViewById(R.id.registerButton);
		
		// Configure user input boxes
		initEmailAddressEditText();
		
		// Set initial button states
		registerButton.setEnabled(emailAddressEditText.getText().toString().length() > 0);

		registerButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				onRegisterButtonClick();
			}
		});
	}
	
	private void initEmailAddressEditText()
	{
		emailAddressEditText.addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			public void afterTextChanged(Editable s) {
				// Any non-empty text enables the button, even a single space; no address format
				// check is made.
				registerButton.setEnabled(s.toString().length() > 0);
			}
		});
		
		// Handle Enter key press
		emailAddressEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_NULL) {		// IME_NULL in event means actionId is from keyboard
					// Enter with an empty field does nothing, but the event is still consumed.
					if (registerButton.isEnabled())
						onRegisterButtonClick();
					return true;
				}
				// Other editor actions go on to the default handling.
				return false;
			}
		});
	}
	
	@Override
	public void onStart()
	{
		super.onStart();
		ActivityManager.activityHasStarted(this);
	}
	
	@Override
	public void onStop()
	{
		super.onStop();
		ActivityManager.activityHasStopped(this);
	}
	
	protected Dialog onCreateDialog(int id)
	{
		switch (id)
		{
			case DIALOG_CONFIRM_ID:
				{
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setMessage(R.string.registerConfirmMessage)
						.setTitle(R.string.registerConfirmTitle)
						.setPositiveButton(R.string.registerButtonTitle, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								// Registration happens only here; the cancel button has no
								// listener, so it just closes the dialog.
								sendRegistrationRequest();
							}
						})
						.setNegativeButton(android.R.string.cancel, null);
					return builder.create();
				}
				
			default:
				{
					// Ids other than DIALOG_CONFIRM_ID give no dialog.
					return null;
				}
		}
	}
	
	private void onRegisterButtonClick()
	{
		showDialog(DIALOG_CONFIRM_ID);
	}
	
	private void sendRegistrationRequest()
	{
		String emailAddress = emailAddressEditText.getText().toString().toLowerCase();
		FeatureManager featureManager = FeatureManager.getInstance(this);
		featureManager.setUserEmailAddress(emailAddress);
	}
}
