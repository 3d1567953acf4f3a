/*
 * Shows a marker's title and snippet in a balloon inflated from balloon_overlay, wrapped in a
 * LinearLayout that sits at the top-left of this FrameLayout. The constructor builds the view tree
 * once from the fragment's activity. setData then fills the two text views from any
 * BaseMarkerOptions and hides a text view whose value is null. getImage exposes the close image so
 * a caller can attach its own handling.
 */
package com.dorrario.android.atmsapp.marker;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorrario.android.atmsapp.MapFragment;
import com.dorrario.android.atmsapp.R;

public class MarkerView<Item extends BaseMarkerOptions> extends FrameLayout {

	private TextView title;
	private TextView snippet;
	private LinearLayout layout;
	private ImageView close;

	public MarkerView(MapFragment fragment) {

		super(fragment.getActivity());

		layout = new LinearLayout(fragment.getActivity());
		layout.setVisibility(LinearLayout.VISIBLE);

		LayoutInflater inflater = (LayoutInflater) fragment.getActivity()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Passing layout as root attaches the inflated balloon to it and returns layout, so the
		// lookups below search its children.
		View v = inflater.inflate(R.layout.balloon_overlay, layout);
		title = (TextView) v.findViewById(R.id.balloon_item_title);
		snippet = (TextView) v.findViewById(R.id.balloon_item_snippet);
		close = (ImageView) v.findViewById(R.id.close_img_button);

		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// NO_GRAVITY places the balloon at the frame's top-left corner.
		params.gravity = Gravity.NO_GRAVITY;
		this.addView(layout, params);
		
	}

	
	public ImageView getImage() {
		return close;
	}

	public void setData(Item item) {
		layout.setVisibility(LinearLayout.VISIBLE);

		if (item.getTitle() != null) {
			title.setVisibility(MarkerView.VISIBLE);
			title.setText(item.getTitle());
		} else {
			title.setVisibility(MarkerView.GONE);
		}

		if (item.getSnippet() != null) {
			snippet.setVisibility(MarkerView.VISIBLE);
			snippet.setText(item.getSnippet());
		} else {
			snippet.setVisibility(MarkerView.GONE);
		}

	}
}
