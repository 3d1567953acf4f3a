package com.dorrario.android.atmsapp;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

/**
 * Class that supports the top_bar_fragment layout. The top_bar_fragment
 * displays the standard application top bar with a title and button.
 *
 */
public class TopBarFragment extends Fragment {
	//==== Instance data ==============================================
	private TextView title;
	private Button rightButton;
	
	//==== Component life-cycle methods ===============================

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager attaches the returned view itself;
		// attaching here as well would fail.
		View view = inflater.inflate(R.layout.top_bar_fragment, container, false);
		
		//== Configure navigation UI components =========================
		title = (TextView)view.findViewById(R.id.topBarTitle);
		rightButton = (Button)view.findViewById(R.id.topBarRightButton);
		
		//== Hide optional UI elements ==================================
		setRightButtonVisibility(View.INVISIBLE);
		
		return view;
	}	

	// ==== Instance methods ==========================================
	
	/** Sets the title.
	 * 
	 * @param text Title text.
	 */
	public void setTitleText(CharSequence text) {
		// Every setter needs onCreateView to have run first; before that the view fields are null.
		title.setText(text);
	}
	
	/** Sets the title text.
	 * 
	 * @param resId Resource ID of title text.
	 */
	public void setTitleText(int resId) {
		title.setText(resId);
	}

	public void setRightButtonVisibility(int visibility) {
		rightButton.setVisibility(visibility);
	}
	
	public void setRightButtonText(CharSequence text) {
		rightButton.setText(text);
	}
	
	public void setRightButtonText(int resId) {
		rightButton.setText(resId);
	}

	public void setRightButtonOnClickListener(View.OnClickListener listener) {
		// Assigning a listener also reveals the button hidden in onCreateView.
		setRightButtonVisibility(View.VISIBLE);
		rightButton.setOnClickListener(listener);
	}
}
