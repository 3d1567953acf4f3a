/*
 * Draws travel advisory weather icons on the map and serves as an XML data consumer, supplying the
 * feed URL, refresh interval, cache age and a TravelAdvisoryWeatherPlacemarkHandler from
 * resources. setEnabled registers or unregisters it with XMLDataProvider and the map view
 * listeners. The asynchRefresh callback and camera changes both call reloadOverlayItems. That
 * method removes the old markers, then, above the minimum zoom and inside the current season,
 * builds an item for each visible, recent-enough placemark whose style URL maps to an icon. The
 * markers it shows are recorded by position, so onClick can open the matching placemark's detail
 * view.
 */
package com.dorrario.android.atmsapp.traveladvisoryweather;

import android.content.Intent;
import android.content.res.Resources;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.dorrario.android.atmsapp.Action;
import com.dorrario.android.atmsapp.DataType;
import com.dorrario.android.atmsapp.MapFragment;
import com.dorrario.android.atmsapp.R;
import com.dorrario.android.atmsapp.map.MapOverlay;
import com.dorrario.android.atmsapp.marker.BaseMarkerOptions;
import com.dorrario.android.atmsapp.tats.TatsSeason;
import com.dorrario.android.atmsapp.util.TimestampUtil;
import com.dorrario.android.atmsapp.xml.XMLDataConsumer;
import com.dorrario.android.atmsapp.xml.XMLDataProvider;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.xml.sax.helpers.DefaultHandler;

/**
 * An overlay for displaying travel advisory weather icons on the map.
 */
public class TravelAdvisoryWeatherOverlay extends MapOverlay implements XMLDataConsumer {

	private static final String LOGTAG = "atmsapp.TravAdvWeather";
	
	private boolean enabled = false;
	private final MapFragment mapFragment;
	
	private final String url;
	private final int refreshInterval;
	private final int maxCacheAge;
	
	private final List<TravelAdvisoryWeatherOverlayItem> overlayItems;
	/**
	 * Keyed by marker position, because onClick looks up by marker.getPosition(); two placemarks
	 * at the same point leave only one entry.
	 */
	private final Map<LatLng, BaseMarkerOptions> overlayItemsByMarker;
	
	private int blowing_snow = R.drawable.traveladvisory_blowing_snow;
	private int mixed_rain_snow = R.drawable.traveladvisory_mixed_rain_snow;
	private int snow = R.drawable.traveladvisory_snow;
	private int fog = R.drawable.traveladvisory_fog;
	private int rain = R.drawable.traveladvisory_rain;
	private int overcast = R.drawable.traveladvisory_overcast ;
	private int clear = R.drawable.traveladvisory_clear;
	
	/**
	 * Maps a placemark style URL to an icon. Each weather kind has a plain and a restriction key,
	 * each in normal, highlight and mouseover forms, all mapping to the same drawable. A style
	 * missing from this map gets no marker, so keys must match the feed text exactly.
	 */
	private final Map<String, Integer> styleMap;
	
	public TravelAdvisoryWeatherOverlay(MapFragment mapFragment){
		this.mapFragment = mapFragment;
		this.overlayItems = new ArrayList<TravelAdvisoryWeatherOverlayItem>();
		this.overlayItemsByMarker = new ConcurrentHashMap<LatLng, BaseMarkerOptions>();
		
		// Read once at construction, so the URL and timings stay fixed for this overlay's
		// lifetime.
		final Resources res = this.mapFragment.getResources();
		this.url = res.getString(R.string.TravelAdvisoryLocations_KML_URLString);
		this.refreshInterval = res.getInteger(R.integer.TravelAdvisoryLocations_RefreshIntervalSeconds);
		this.maxCacheAge = res.getInteger(R.integer.TravelAdvisoryLocations_MaxCacheAgeSeconds);
		
		styleMap = new HashMap<String, Integer>();
		styleMap.put("#Clear_normal", this.clear);
		styleMap.put("#Clear_highlight", this.clear);
		styleMap.put("#Clear_mouseover", this.clear);
		
		styleMap.put("#ClearWithRestriction_normal", this.clear);
		styleMap.put("#ClearWithRestriction_highlight", this.clear);
		styleMap.put("#ClearWithRestriction_mouseover", this.clear);

		styleMap.put("#Overcast_normal", this.overcast);
		styleMap.put("#Overcast_highlight", this.overcast);
		styleMap.put("#Overcast_mouseover", this.overcast);
		
		styleMap.put("#OvercastWithRestriction_normal", this.overcast);
		styleMap.put("#OvercastWithRestriction_highlight", this.overcast);
		styleMap.put("#OvercastWithRestriction_mouseover", this.overcast);
	
		styleMap.put("#Rain_normal", this.rain);
		styleMap.put("#Rain_highlight", this.rain);
		styleMap.put("#Rain_mouseover", this.rain);
		
		styleMap.put("#RainWithRestriction_normal", this.rain);
		styleMap.put("#RainWithRestriction_highlight", this.rain);
		styleMap.put("#RainWithRestriction_mouseover", this.rain);

		styleMap.put("#MixedRainSnow_normal", this.mixed_rain_snow);
		styleMap.put("#MixedRainSnow_highlight", this.mixed_rain_snow);
		styleMap.put("#MixedRainSnow_mouseover", this.mixed_rain_snow);

		styleMap.put("#MixedRainSnowRestriction_normal", this.mixed_rain_snow);
		styleMap.put("#MixedRainSnowRestriction_highlight", this.mixed_rain_snow);
		styleMap.put("#MixedRainSnowRestriction_mouseover", this.mixed_rain_snow);

		styleMap.put("#Snow_normal", this.snow);
		styleMap.put("#Snow_highlight", this.snow);
		styleMap.put("#Snow_mouseover", this.snow);
		
		styleMap.put("#SnowWithRestriction_normal", this.snow);
		styleMap.put("#SnowWithRestriction_highlight", this.snow);
		styleMap.put("#SnowWithRestriction_mouseover", this.snow);

		styleMap.put("#Fog_normal", this.fog);
		styleMap.put("#Fog_highlight", this.fog);
		styleMap.put("#Fog_mouseover", this.fog);

		styleMap.put("#FogWithRestriction_normal", this.fog);
		styleMap.put("#FogWithRestriction_highlight", this.fog);
		styleMap.put("#FogWithRestriction_mouseover", this.fog);
		
		styleMap.put("#BlowingSnow_normal", this.blowing_snow);
		styleMap.put("#BlowingSnow_highlight", this.blowing_snow);
		styleMap.put("#BlowingSnow_mouseover", this.blowing_snow);
		
		styleMap.put("#BlowingSnowWithRestriction_normal", this.blowing_snow);
		styleMap.put("#BlowingSnowWithRestriction_highlight", this.blowing_snow);
		styleMap.put("#BlowingSnowWithRestriction_mouseover", this.blowing_snow);
	}
	
	@Override
	public String getName() {
		return this.getClass().getCanonicalName();
	}

	@Override
	public void onClick(Marker marker) {
		
		// The cast holds because reloadOverlayItems is the only place entries are added, and it
		// adds only this overlay's items.
		final TravelAdvisoryWeatherOverlayItem item = (TravelAdvisoryWeatherOverlayItem) this.overlayItemsByMarker
				.get(marker.getPosition());
		
		// Null when the marker's position is not among this overlay's current markers.
		if (item != null){
			final Intent intent = item.getPlacemark().getDetailActivityIntent(this.mapFragment.getActivity());
			this.mapFragment.startActivity(intent);
		}

	}

	@Override
	public void asynchRefresh(String url) {
		// Map and marker calls must run on the main thread under the Google Maps API, so the work
		// is posted there.
		this.mapFragment.getMyActivity().runOnUiThread(new Runnable(){
			@Override
			public void run(){
				// If the map is not ready, markers are skipped but the broadcast still goes out,
				// so listeners on the content URI still update.
				if (mapFragment.getGoogleMap() != null) {
					reloadOverlayItems(mapFragment.getGoogleMap().getCameraPosition().target);
				}
				
				// CONTENT_URI here is the same URI that TravelAdvisoryAlertListItem returns from
				// getBroadcastUri.
				final Intent intent = new Intent(Action.DATA_UPDATE);
				intent.setDataAndType(TravelAdvisoryWeatherPlacemark.CONTENT_URI,
						DataType.DATA_UPDATE);
				LocalBroadcastManager.getInstance(mapFragment.getActivity()).sendBroadcast(intent);
			}
		});
	}

	@Override
	public String getURL() {
		return this.url;
	}

	@Override
	public int getRefreshInterval() {
		return this.refreshInterval;
	}

	@Override
	public int getMaxCacheAge() {
		return this.maxCacheAge;
	}

	@Override
	public DefaultHandler getHandler(final String serviceUrl) {
		// A new handler for each call; serviceUrl is not used.
		return new TravelAdvisoryWeatherPlacemarkHandler();
	}

	@Override
	public void onCameraChange(CameraPosition position) {
		reloadOverlayItems(position.target);
	}

	@Override
	public void setEnabled(boolean enabled) {
		// The guard keeps repeated calls with the same value from adding the consumer or listener
		// twice.
		if (this.enabled != enabled){
		
			if (enabled){
				XMLDataProvider.getInstance().addConsumer(this);
				this.mapFragment.addDynMapViewListener(this);
			}
			else {
				XMLDataProvider.getInstance().removeConsumer(this);
				this.mapFragment.removeDynMapViewListener(this);
				// Disabling only hides the markers; the position map keeps its entries until the
				// next reload.
				this.mapFragment.hideMarkers(this.overlayItemsByMarker.keySet());
			}
			
			this.enabled = enabled;
		}
	}
	
	private void reloadOverlayItems(LatLng cameraTarget){
		
		// Old markers are removed before the lists are cleared, because removeOldMarkers is given
		// this list. Zooming out or leaving the season therefore empties the layer.
		this.mapFragment.removeOldMarkers(this, this.overlayItems);
		this.overlayItems.clear();
		this.overlayItemsByMarker.clear();
		
		if (this.mapFragment.getGoogleMap().getCameraPosition().zoom > MIN_ZOOM_LEVEL) {
			
			// With no season known, nothing is shown.
			final TatsSeason season = TatsSeason.getSeason();
			
			if (season != null){

				boolean inSeason = false;
				
				try {
					Date seasonStartDate = TimestampUtil.parse(season.getSeasonStartDate());
					Date seasonEndDate = TimestampUtil.parse(season.getSeasonEndDate());
					Date now = new Date();
					
					// Markers show only strictly between the season start and end; a parse failure
					// leaves inSeason false and hides everything.
					if (now.before(seasonEndDate) && now.after(seasonStartDate)){
						inSeason = true;
					}
				}
				catch (ParseException e) {
					Log.d(LOGTAG, "Can't parse timestamp", e);
				}
				
				if (inSeason){

					final LatLngBounds bounds = this.mapFragment.getGoogleMap().getProjection().getVisibleRegion().latLngBounds;							
					final int hoursOld = season.getHoursOld();
					final Date now = new Date();
					
					for (final TravelAdvisoryWeatherPlacemark placemark: TravelAdvisoryWeatherPlacemark.getAllPlacemarks()){
						// hoursOld 0 turns off the age filter. Otherwise getAgeInHours truncates,
						// so with hoursOld 6 a placemark updated 6.9 hours ago (age 6) shows and
						// one updated 7.5 hours ago (age 7) does not.
						if (hoursOld == 0 || placemark.getAgeInHours(now) <= hoursOld){
							// Only placemarks inside the visible region, with a known style, get markers.
							if (bounds.contains(new LatLng(placemark.getRealLatitude(), placemark.getRealLongitude()))
									&& styleMap.containsKey(placemark.getStyleUrl())){
								
								final int icon = styleMap.get(placemark.getStyleUrl());
								final TravelAdvisoryWeatherOverlayItem item = new TravelAdvisoryWeatherOverlayItem(placemark, icon);
								
								this.overlayItems.add(item);
							}
						}
					}
					
					// showMarkers is skipped when nothing qualifies; its result is keyed by
					// position for onClick.
					if(!this.overlayItems.isEmpty()){
						this.overlayItemsByMarker.putAll(this.mapFragment.showMarkers(this, this.overlayItems));
					}
				}
			}
		}
	}
}
