/*
 * Map marker options for one event, placed at its coordinates converted to degrees, with its name,
 * its description and the given icon, and keeping the placemark so it can be retrieved from the
 * marker.
 */
package com.dorrario.android.atmsapp.event;

import com.google.android.gms.maps.model.LatLng;
import com.dorrario.android.atmsapp.marker.BaseMarkerOptions;

public class EventOverlayItem extends BaseMarkerOptions {
	private EventPlacemark placemark;
	
	public EventOverlayItem(
			EventPlacemark placemark,
			int resourceId) {
		super(
				new LatLng(placemark.getRealLatitude(), placemark.getRealLongitude()),
				placemark.getName(), 
				placemark.getDescription(),
				resourceId);
		
		this.placemark = placemark;
	}

	public EventPlacemark getPlacemark() {
		return placemark;
	}

}
