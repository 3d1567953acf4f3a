package com.dorrario.android.atmsapp;

import android.app.Activity;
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
 * Class that supports the unlock_code layout.
 *
 */
public class UnlockCodeActivity extends Activity {
	//==== Instance data ==============================================
	private TopBarFragment topBarFragment;
	private TextView errorTextView;
	private EditText unlockCodeEditText;
	private Button unlockButton;
	
	//==== Component life-cycle methods ===============================

	/**
	 * Shows the unlock_code layout and looks up its views.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.unlock_code);

		topBarFragment = (TopBarFragment)getFragmentManager().findFragmentById(R.id.topBarFragment);
		topBarFragment.setTitleText(R.string.unlock_code_activity_title);
		
		// Get error TextView
		errorTextView = (TextView)findViewById(R.id.errorTextView);
		errorTextView.setVisibility(View.INVISIBLE);
		
		// Get unlock code EditText
		unlockCodeEditText = (EditText)findViewById(R.id.unlockCodeEditText);
		configureUnlockCodeEditText();
		
		// Get unlock button
		unlockButton = (Button)findViewById(R.id.unlockButton);
		// Stays disabled until the text watcher sees a non-empty code.
		unlockButton.setEnabled(false);
		unlockButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onUnlockButtonClick();
			}
		});
	}

	/** Configure the unlock code EditText view */
	private void configureUnlockCodeEditText() {
		//Enable or disable the unlock button based on the unlock code EditText being empty or not.
		unlockCodeEditText.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {
				// Any non-empty text enables the button, including whitespace only.
				boolean empty = (s.toString().length() == 0);
		        unlockButton.setEnabled(!empty);
			}
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
		});
		
		unlockCodeEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the unspecified action is handled. Returning true consumes it even when the
				// button is disabled and nothing is submitted. Other actions return false and get
				// default handling.
				if (actionId == EditorInfo.IME_ACTION_UNSPECIFIED) {
                    if (unlockButton.isEnabled()) {
                        onUnlockButtonClick();
                    }
                    return true;
                }
                return false;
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

	//==== UI event handlers and action methods =======================
	
	/** Handle unlock button click by validating unlock code. */
	private void onUnlockButtonClick() {
		String s = unlockCodeEditText.getText().toString();
		FeatureManager featureManager = FeatureManager.getInstance(this);
		
		// On success only the code is stored and the error label is left as it was. On failure the
		// field is cleared, which through the watcher disables the button again.
		if (featureManager.isValidUnlockCode(s)) {
			featureManager.setUserUnlockCode(s);
		} else {
			errorTextView.setVisibility(View.VISIBLE);
			unlockCodeEditText.setText("");
		}
	}
}
