/*
 * Draws one set of forecast lines, chosen by a byte index, as map polylines. Enabling registers
 * the overlay with the shared XML data provider, which is given the resource URL, the timing
 * values and a TATSPlacemarkHandler for the same index; that handler stores the parsed placemarks
 * in TATSPlacemark's static slot. asynchRefresh then removes the old lines on the UI thread and
 * drawPolyLine rebuilds them from that slot. Disabling unregisters the overlay and removes its
 * lines.
 */
package com.dorrario.android.atmsapp.tats;

import android.content.res.Resources;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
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

public class TATSForecastOverlay extends MapOverlay implements XMLDataConsumer
{
	private final MapFragment mapFragment;
    private boolean enabled;
	private final String url;
	private final int refreshInterval;
	private final int maxCacheAge;
	/**
	 * Picks the TATSPlacemark slot for both parsing and drawing, and keeps getName distinct per
	 * index.
	 */
	private final byte placemarkIdx;
	/**
	 * Lines now on the map, kept so they can be removed on refresh or disable.
	 */
	private List<Polyline> polylines;
	
	public TATSForecastOverlay(final MapFragment mapFragment, 
							   final int urlResourceId, 
							   final byte placemarkIndex)
	{
		this.enabled = false;
		final Resources resources = mapFragment.getResources();
		this.mapFragment = mapFragment;
		this.refreshInterval = resources.getInteger(R.integer.ForecastCurrent_RefreshIntervalSeconds);
		this.maxCacheAge = resources.getInteger(R.integer.ForecastCurrent_MaxCacheAgeSeconds);
		this.url = resources.getString(urlResourceId);
		this.placemarkIdx = placemarkIndex;
		this.polylines = new ArrayList<Polyline>();
	}
	
	@Override
	public void onCameraChange(final CameraPosition cameraPosition)
	{
	}
	
	@Override
	public void onClick(final Marker marker)
	{
	}
	
	@Override
	public String getName()
	{
		// Appends the index, so index 2 gives the canonical class name followed by "2" and
		// overlays for different sets get different names.
		return this.getClass().getCanonicalName() + this.placemarkIdx;
	}
	
	/**
	 * Registers or unregisters with the data provider; disabling also removes the lines. Lines
	 * first appear on the next asynchRefresh.
	 */
	@Override
	public void setEnabled(final boolean enabled)
	{
		if (this.enabled != enabled)
		{
			final XMLDataProvider dataProvider = XMLDataProvider.getInstance();
			if (enabled)
			{
				dataProvider.addConsumer(this);
			}
			else
			{
				dataProvider.removeConsumer(this);
				for (final Polyline polyline : this.polylines)
				{
					polyline.remove();
				}
				this.polylines.clear();
			}
			this.enabled = enabled;
		}
	}
	
	@Override
	public void asynchRefresh(final String url)
	{
		// Map objects are changed on the UI thread, so removal and redraw are posted there.
		this.mapFragment.getMyActivity().runOnUiThread(new Runnable()
		{
			public void run()
			{
				for (final Polyline polyline : TATSForecastOverlay.this.polylines)
				{
					polyline.remove();
				}
				// With no map yet, the old lines are removed but nothing is drawn.
				if (TATSForecastOverlay.this.mapFragment.getGoogleMap() != null)
				{
					TATSForecastOverlay.this.drawPolyLine();
				}
			}
		});
	}
	
	@Override
	public String getURL()
	{
		return this.url;
	}
	
	@Override
	public int getRefreshInterval()
	{
		return this.refreshInterval;
	}
	
	@Override
	public int getMaxCacheAge()
	{
		return this.maxCacheAge;
	}
	
	@Override
	public DefaultHandler getHandler(final String url)
	{
		return new TATSPlacemarkHandler(this.placemarkIdx);
	}
	
	public void drawPolyLine()
	{
		// Only forgets the old Polyline objects; callers remove them from the map first, as
		// asynchRefresh does.
		this.polylines.clear();
		// At or below the inherited MIN_ZOOM_LEVEL nothing is drawn, so the map stays clear when
		// zoomed out.
		if (this.mapFragment.getGoogleMap().getCameraPosition().zoom > MIN_ZOOM_LEVEL)
		{
			final List<TATSPlacemark> placemarks = TATSPlacemark.getPlacemarks(this.placemarkIdx);
			// Null until a parse for this index has finished.
			if (placemarks != null)
			{
				LatLngBounds latLngBounds = this.mapFragment.getGoogleMap().getProjection().getVisibleRegion().latLngBounds;
				for (final TATSPlacemark placemark : placemarks)
				{
					LatLng minLatLng = new LatLng(placemark.getRealMinLatitude(), placemark.getRealMinLongitude());
					LatLng maxLatLng = new LatLng(placemark.getRealMaxLatitude(), placemark.getRealMaxLongitude());
					// Both corners of the placemark's bounding box must be in view, so a line that
					// is only partly visible is skipped.
					if (latLngBounds.contains(minLatLng) && 
						latLngBounds.contains(maxLatLng))
					{
						LineStyle style = LineStyle.getStyle(placemark.getStyleUrl());
						PolylineOptions polylineOpts = new PolylineOptions().
									width(style.getWidth()).color(style.getColor());
						int[][] coordinates = placemark.getCoordinates();
						for (int i = 0; i < coordinates.length; i++)
						{
							// Points are stored as longitude then latitude in millionths of a
							// degree, so {-80500000, 25700000} becomes LatLng(25.7, -80.5).
							LatLng pt = new LatLng(coordinates[i][1] / 1000000.0D, coordinates[i][0] / 1000000.0D);
							polylineOpts.add(pt);
						}
						this.polylines.add(this.mapFragment.getGoogleMap().addPolyline(polylineOpts));
					}
				}
			}
		}
	}
}
