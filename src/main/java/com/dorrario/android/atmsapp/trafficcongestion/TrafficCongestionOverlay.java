package com.dorrario.android.atmsapp.trafficcongestion;

import android.content.res.Resources;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.dorrario.android.atmsapp.MapFragment;
import com.dorrario.android.atmsapp.R;
import com.dorrario.android.atmsapp.map.LineStyle;
import com.dorrario.android.atmsapp.map.MapOverlay;
import com.dorrario.android.atmsapp.xml.XMLDataConsumer;
import com.dorrario.android.atmsapp.xml.XMLDataProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xml.sax.helpers.DefaultHandler;

/*
 * TODO convert the Google KML to show traffic flow direction with arrowheads
 */

/**
 * Overlay for showing traffic congestion data.
 * This reads a KML file from a server.  The URL includes a zoom level
 * specifier, so it changes "dynamically" as the user zooms.
 * TODO: maybe I shouldn't care about max/min properties
 */
public class TrafficCongestionOverlay extends MapOverlay implements XMLDataConsumer
{
	private final MapFragment mapFragment;		// hosting map fragment
	private final String[] urls;				// all URLs we need to update
	/**
	 * Lets getHandler find which zoom level a fetched URL belongs to. If two zoom levels format to
	 * the same URL, the higher level is the one kept.
	 */
	private final Map<String, Integer> urlToZoomMap;	// map from URL to its zoom level
	private final int refreshInterval;	// interval to show congestion data (seconds)
	private final int maxCacheAge;		// max age of cached XML file (seconds)
	private final int minZoomLevel;		// min zoom level
	private final int maxZoomLevel;		// max zoom level
	private int linkWidthMultiplier;
	private boolean enabled;			// whether layer is enabled (i.e., displaying data)
	private int zoomLevel;				// map zoom level, truncated, at the last camera change
	private List<Polyline> polylines;	// the list of line segments currently displayed
	
	/**
	 * Create the overlay for showing traffic congestion.
	 * @param mapFragment the map fragment (must not be null)
	 */
	public TrafficCongestionOverlay(MapFragment mapFragment)
	{
		this.mapFragment = mapFragment;
		this.enabled = false;
		this.polylines = new ArrayList<Polyline>();
		Resources resources = mapFragment.getResources();
		String urlFormat = resources.getString(R.string.TrafficLayer_KML_URLString_Format);
		this.refreshInterval = resources.getInteger(R.integer.TrafficLayer_RefreshIntervalSeconds);
		this.maxCacheAge =  resources.getInteger(R.integer.TrafficLayer_MaxCacheAgeSeconds);
		this.minZoomLevel = resources.getInteger(R.integer.TrafficLayer_MinZoomLevel);
		this.maxZoomLevel = resources.getInteger(R.integer.TrafficLayer_MaxZoomLevel);
		this.urlToZoomMap = new HashMap<String, Integer>();
		// One URL per zoom level from min to max inclusive. For example, min 10 and max 12 give 3
		// URLs at indexes 0 to 2.
		this.urls = new String[(maxZoomLevel - minZoomLevel) + 1];
		for (int i = minZoomLevel; i <= maxZoomLevel; i++) {
			// urlFormat receives the zoom level as its only format argument.
			String url = String.format(urlFormat, i);
			this.urls[i - minZoomLevel] = url;
			this.urlToZoomMap.put(url, i);
		}
	}	

	@Override
	public String getName()
	{
		return getClass().getCanonicalName();
	}

	@Override
	public int getRefreshInterval() 
	{
		return refreshInterval;
	}

	@Override
	public int getMaxCacheAge()
	{
		return maxCacheAge;
	}	
	
	@Override
	public void asynchRefresh(String kmlString)
	{
		// Map objects are touched on the UI thread. The old lines are replaced by those of the
		// current zoom level; a level not loaded yet draws none.
		mapFragment.getMyActivity().runOnUiThread(new Runnable() {
			public void run() {
				removePolylines();
				List<TrafficCongestionPlacemark> placemarks = TrafficCongestionPlacemark.getPlacemarks(zoomLevel);
				if (placemarks != null && mapFragment.getGoogleMap() != null) {
					for (TrafficCongestionPlacemark placemark : placemarks) {
						LineStyle style = LineStyle.getStyle(placemark.getStyleId());
						PolylineOptions polylineOpts = new PolylineOptions().width(style.getWidth()).color(style.getColor());
						// Each row is {longitude, latitude} in microdegrees.
						for (int[] coordinate : placemark.getCoordinates()) {
							polylineOpts.add(new LatLng(coordinate[1] / 1.0E6, coordinate[0] / 1.0E6));
						}
						polylines.add(mapFragment.getGoogleMap().addPolyline(polylineOpts));
					}
				}
			}
		});
	}
	
	private void removePolylines()
	{
		for (Polyline polyline : polylines) {
			polyline.remove();
		}
		polylines.clear();
	}
	
	@Override
	public DefaultHandler getHandler(String url) 
	{
		// url must be one of the URLs built in the constructor. For any other url, get returns
		// null and unboxing it to int throws.
		int zoom = urlToZoomMap.get(url);
		return new TrafficCongestionPlacemarkHandler(zoom);
	}
	
	@Override
	public void onCameraChange(CameraPosition position) 
	{
		// The zoom is truncated, so 11.7 is treated as level 11. getURL follows this level.
		zoomLevel = (int)position.zoom;
		// While the layer is on and the level is in range, a level with no placemarks cached yet
		// is requested, and a cached one is drawn at once.
		if (enabled && zoomLevel >= minZoomLevel && zoomLevel <= maxZoomLevel){
			if (TrafficCongestionPlacemark.getPlacemarks(zoomLevel) == null)
				XMLDataProvider.getInstance().addConsumer(this);
			else
				asynchRefresh(getURL());
		}
	}
	
	@Override
	public void setEnabled(boolean enabled) 
	{
		// Acts only when the state changes, so repeated calls with the same value do nothing.
		if (this.enabled != enabled) {
			if (enabled) {
				if (this.mapFragment.getGoogleMap() != null) {
					zoomLevel = (int)this.mapFragment.getGoogleMap().getCameraPosition().zoom;
				}
				XMLDataProvider.getInstance().addConsumer(this);
				mapFragment.addDynMapViewListener(this);
			} else {
				XMLDataProvider.getInstance().removeConsumer(this);
				mapFragment.removeDynMapViewListener(this);
				removePolylines();
			}
			// ALSO SET THE GOOGLE MAP'S TRAFFIC ENABLED/DISABLED!
			if (this.mapFragment.getGoogleMap() != null) {
				this.mapFragment.getGoogleMap().setTrafficEnabled(enabled);
			}
			this.enabled = enabled;
		}
	}
		
	@Override
	public void onClick(Marker marker) 
	{
	}
	
	@Override
	public String getURL() 
	{
		// The URL for the current zoom level; none outside the configured range.
		return (zoomLevel >= minZoomLevel && zoomLevel <= maxZoomLevel) ? urls[zoomLevel - minZoomLevel] : null;
	}
}
