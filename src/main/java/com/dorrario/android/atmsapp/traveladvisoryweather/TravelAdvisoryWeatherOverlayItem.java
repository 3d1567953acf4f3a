/*
 * Wraps a placemark as map marker options at its real latitude and longitude, with its display
 * name, road condition and the icon chosen by the overlay's style lookup. It keeps the placemark
 * so a marker click can reach its detail intent.
 */
package com.dorrario.android.atmsapp.traveladvisoryweather;

import com.google.android.gms.maps.model.LatLng;
import com.dorrario.android.atmsapp.marker.BaseMarkerOptions;

/**
 * An overlay item for displaying travel advisory weather icons on the map.
 */
public class TravelAdvisoryWeatherOverlayItem extends BaseMarkerOptions {
	
	private TravelAdvisoryWeatherPlacemark placemark;
	
	public TravelAdvisoryWeatherOverlayItem(TravelAdvisoryWeatherPlacemark placemark, int markerIcon){
		super(new LatLng(placemark.getRealLatitude(), placemark.getRealLongitude()),
			  placemark.getDisplayName(),
			  placemark.getRoadCondition(),
			  markerIcon);
		
		this.placemark = placemark;
	}
	
	public TravelAdvisoryWeatherPlacemark getPlacemark(){
		return this.placemark;
	}
}
