/*
 * Map overlay that registers with XMLDataProvider while enabled, gives it the travel advisory URL,
 * refresh interval and cache age read from resources, and supplies a new
 * TrafficAdvisorySegmentPlacemarkHandler for each parse. When the provider calls asynchRefresh,
 * the overlay redraws on the UI thread from the placemarks and styles that the handler published,
 * one polyline per placemark. The lines it adds are kept in a list so they can be removed on the
 * next refresh or when the overlay is disabled.
 */
package com.dorrario.android.atmsapp.trafficadvisory;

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
import java.util.List;

import org.xml.sax.helpers.DefaultHandler;

/**
 * Map overlay that consumes the travel advisory links KML through XMLDataProvider and draws each
 * segment as a polyline in its Style.
 */
public class TrafficAdvisorySegmentOverlay extends MapOverlay implements XMLDataConsumer
{
	private static final String LOGTAG = "atmsapp.TrafficAdvisorySegmentOverlay";
	
	private final MapFragment mapFragment;
	private final String url;
	private final int refreshInterval;
	private final int maxCacheAge;
	
	/**
	 * Lets setEnabled ignore repeated calls with the same value, so the consumer is not added or
	 * removed twice.
	 */
	private boolean enabled = false;
	private final List<Polyline> polylines = new ArrayList<Polyline>();
	
	public TrafficAdvisorySegmentOverlay(MapFragment map)
	{
		super();
		
		mapFragment = map;
		
		Resources res = mapFragment.getResources();
		
		url = res.getString(R.string.TravelAdvisoryLinks_KML_URLString);

		refreshInterval = res.getInteger(R.integer.TravelAdvisoryLinks_RefreshIntervalSeconds);
		
		maxCacheAge = res.getInteger(R.integer.TravelAdvisoryLinks_MaxCacheAgeSeconds);
	}
	
	@Override
	public String getName()
	{
		return this.getClass().getCanonicalName();
	}

	@Override
	public String getURL()
	{
		return url;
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
	public DefaultHandler getHandler(String key)
	{
		// A new handler on each call, because the handler keeps per-parse state in its fields.
		return new TrafficAdvisorySegmentPlacemarkHandler();
	}
	
	@Override
	public void setEnabled(boolean enable)
	{
		if(enabled != enable)
		{
			if(enable)
				XMLDataProvider.getInstance().addConsumer(this);
			else
			{
				XMLDataProvider.getInstance().removeConsumer(this);
				removePolylines();
			}
			
			enabled = enable;
		}
	}
	
	@Override
	public void onCameraChange(CameraPosition position)
	{

	}

	@Override
	public void asynchRefresh(String key)
	{
		// Map objects are touched on the UI thread. Old lines are removed before the latest parsed
		// segments are drawn.
		mapFragment.getMyActivity().runOnUiThread(new Runnable()
		{
			public void run()
			{
				removePolylines();
				// With no map yet, old lines are still cleared but nothing new is drawn until a
				// later refresh.
				if(mapFragment.getGoogleMap() == null)
					return;
				// Reads the list last published by the handler; a coordinate row {-117500000,
				// 33800000} becomes LatLng(33.8, -117.5), latitude first.
				for(TrafficAdvisorySegmentPlacemark placemark : TrafficAdvisorySegmentPlacemark.getAllPlacemarks())
				{
					// The styleUrl, with its '#' already stripped, is looked up as the id of a
					// style saved in the handler's endDocument.
					LineStyle style = LineStyle.getStyle(placemark.getStyleUrl());
					PolylineOptions polylineOpts = new PolylineOptions().width(style.getWidth()).color(style.getColor());
					// Each row is {longitude, latitude} in millionths of a degree.
					for(int[] coordinate : placemark.getCoordinates())
						polylineOpts.add(new LatLng(coordinate[1] / 1000000.0D, coordinate[0] / 1000000.0D));
					polylines.add(mapFragment.getGoogleMap().addPolyline(polylineOpts));
				}
			}
		});
	}
	
	private void removePolylines()
	{
		for(Polyline polyline : polylines)
			polyline.remove();
		// Cleared so lines that were already removed are not removed again on the next call.
		polylines.clear();
	}

	@Override
	public void onClick(Marker marker)
	{
	}
}
