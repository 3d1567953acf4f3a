package com.dorrario.android.atmsapp.marker;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import com.dorrario.android.atmsapp.R;

/**
 * Info window contents showing a marker's title and snippet in the balloon_overlay layout, as
 * MarkerView does for an item. The default window frame is kept.
 */
public class PopUpAdapter implements GoogleMap.InfoWindowAdapter {

	private LayoutInflater inflater;

	public PopUpAdapter(LayoutInflater inflater) {
		this.inflater = inflater;
	}

	@Override
	public View getInfoWindow(Marker marker) {
		return null;
	}

	/**
	 * A null title or snippet hides its TextView, as in MarkerView.setData.
	 */
	@Override
	public View getInfoContents(Marker marker) {
		View v = inflater.inflate(R.layout.balloon_overlay, null);
		setText((TextView) v.findViewById(R.id.balloon_item_title), marker.getTitle());
		setText((TextView) v.findViewById(R.id.balloon_item_snippet), marker.getSnippet());
		// An info window is drawn as a picture, so the balloon's close image could not work.
		v.findViewById(R.id.close_img_button).setVisibility(View.GONE);
		return v;
	}

	private static void setText(TextView view, String text) {
		if (text != null) {
			view.setText(text);
		} else {
			view.setVisibility(View.GONE);
		}
	}
}
