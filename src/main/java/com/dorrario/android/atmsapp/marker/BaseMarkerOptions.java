/*
 * Builds and holds a Google Maps MarkerOptions for one map marker, keeping the title and snippet
 * beside it so a view such as MarkerView can read them back. The constructors or setMarkerOptions
 * create the options with position, title, snippet and, when a resource is given, an icon anchored
 * at its centre. setIcon later swaps the icon on the same options object, and getMarkerOptions
 * hands the result to the map.
 */
package com.dorrario.android.atmsapp.marker;

import android.graphics.Bitmap;

import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

public class BaseMarkerOptions {
	private int imageResource;
	private MarkerOptions markerOptions;
	private String title;
	private String snippet;
	

	/**
	 * Builds a new options object rather than editing the old one, so an icon set earlier through
	 * setIcon is lost.
	 */
	public void setMarkerOptions(LatLng position, String title, String snippet, int resource) {
		this.title = title;
		this.snippet = snippet;
		markerOptions = new MarkerOptions()
			.position(position)
			.title(title)
			.snippet(snippet)
			.icon(BitmapDescriptorFactory.fromResource(resource))
			.anchor(0.5F, 0.5F);
	}

	public BaseMarkerOptions(LatLng position, String title, String snippet, int resource) {
		this.title = title;
		this.snippet = snippet;
		markerOptions = new MarkerOptions()
			.position(position)
			.title(title)
			.snippet(snippet)
			.icon(BitmapDescriptorFactory.fromResource(resource))
			.anchor(0.5F, 0.5F);
	}


	/**
	 * No icon or anchor is set here; setIcon can add an icon afterwards.
	 */
	public BaseMarkerOptions(LatLng position, String title, String snippet) {
		this.title = title;
		this.snippet = snippet;
		markerOptions = new MarkerOptions()
			.position(position)
			.title(title)
			.snippet(snippet);
	}

	
	public void setIcon(Bitmap bitmap) {
		markerOptions = markerOptions.icon(BitmapDescriptorFactory
				.fromBitmap(bitmap));
	}

	
	public void setIcon(int resource) {
		markerOptions = markerOptions.icon(BitmapDescriptorFactory
				.fromResource(resource));
	}
	
	public MarkerOptions getMarkerOptions() {
		return markerOptions;
	}

	
	public String getTitle() {
		return title;
	}

	
	public String getSnippet() {
		return snippet;
	}

}
