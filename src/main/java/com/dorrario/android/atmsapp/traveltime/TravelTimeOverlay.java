/*
 * Shows each travel time origin as a map marker and opens an HTML report when one is tapped. As an
 * XMLDataConsumer it supplies the feed URL, refresh interval, cache age and a
 * TravelTimePlacemarkHandler. When asynchRefresh is called, it rebuilds the markers on the UI
 * thread and broadcasts a data update. setEnabled registers or unregisters the overlay with
 * XMLDataProvider and the map's listener list. reloadOverlayItems rebuilds overlayItems and
 * overlayItemsByMarker from the shared TravelTimePlacemark list, and onClick resolves a tapped
 * marker through that map by position.
 */
package com.dorrario.android.atmsapp.traveltime;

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
import com.dorrario.android.atmsapp.Extra;
import com.dorrario.android.atmsapp.HTMLReportActivity;
import com.dorrario.android.atmsapp.MapFragment;
import com.dorrario.android.atmsapp.R;
import com.dorrario.android.atmsapp.html.HTMLContentProvider;
import com.dorrario.android.atmsapp.map.MapOverlay;
import com.dorrario.android.atmsapp.marker.BaseMarkerOptions;
import com.dorrario.android.atmsapp.xml.XMLDataConsumer;
import com.dorrario.android.atmsapp.xml.XMLDataProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xml.sax.helpers.DefaultHandler;

public class TravelTimeOverlay extends MapOverlay implements XMLDataConsumer
{
    private static final String LOGTAG = "TravelTimeOverlay";

    private final String url;
    private final MapFragment mapFragment;
    private final int refreshInterval;
    private final int maxCacheAge;
    private final List<TravelTimeOverlayItem> overlayItems;
    private final int travelTimeIcon;

    /**
     * Keyed by marker position, so a tap can be matched back to its item through the Marker's
     * LatLng alone.
     */
    private Map<LatLng, BaseMarkerOptions> overlayItemsByMarker;
    /**
     * Tracks the registered state, so setEnabled acts only on a real change and never registers
     * twice.
     */
    private boolean enabled;

    public TravelTimeOverlay(MapFragment mapFragment) {
        super();
        this.mapFragment = mapFragment;
        overlayItems = new ArrayList<TravelTimeOverlayItem>();
        overlayItemsByMarker = new HashMap<LatLng, BaseMarkerOptions>();

        Resources resources = this.mapFragment.getResources();

        this.url = resources.getString(R.string.TravelTime_XML_URLString);
        refreshInterval = resources.getInteger(R.integer.TravelTimeMapLayer_RefreshIntervalSeconds);
        maxCacheAge = resources.getInteger(R.integer.TravelTimeMapLayer_MaxCacheAgeSeconds);

        travelTimeIcon = R.drawable.travel_time_map_layer_icon;
    }

    public String getName() {
        return getClass().getCanonicalName();
    }

    public void onClick(Marker marker)
    {
        // A marker whose position is not a key here is ignored. The cast holds because the values
        // come from showMarkers called with TravelTimeOverlayItems.
        TravelTimeOverlayItem overlayItem = (TravelTimeOverlayItem) overlayItemsByMarker.get(marker.getPosition());
        if (overlayItem != null) {
            startDetailReportActivity(overlayItem);
        }
    }
    /**
     * Renders the placemark through HTMLContentProvider, then passes the title, the HTML, the
     * content URI and the origin id as extras so the report activity can identify the item.
     */
    private synchronized void startDetailReportActivity(TravelTimeOverlayItem overlayItem)
    {
        TravelTimePlacemark placemark = overlayItem.getPlacemark();
        String baseHTML = new HTMLContentProvider(
                mapFragment.getActivity()).getReportHTMLFromReporter(placemark);
        Intent detailIntent = new Intent(mapFragment.getActivity(),
                HTMLReportActivity.class);
        detailIntent.putExtra(Extra.TITLE, mapFragment.getString(R.string.travelTimes));
        detailIntent.putExtra(HTMLReportActivity.EXTRA_HTML_DATA, baseHTML);
        detailIntent.putExtra(Extra.DATA_CONTENT_URI,
                TravelTimePlacemark.CONTENT_URI);
        detailIntent.putExtra(Extra.DATA_CONTENT_ID,
                placemark.getContentItemId());
        mapFragment.startActivity(detailIntent);
    }
    
    //************************************************** XMLDataConsumer methods
    public String getURL() {
        return url;
    }
    public int getRefreshInterval() {
        return refreshInterval;
    }
    public int getMaxCacheAge() {
        return maxCacheAge;
    }
    public void asynchRefresh(String filename)
    {
        // Does nothing once the fragment has no activity, because the UI thread is reached through
        // that activity.
        if (mapFragment != null && mapFragment.getMyActivity() != null) {
            // GoogleMap calls must run on the main thread, so the rebuild and the broadcast are
            // posted there.
            mapFragment.getMyActivity().runOnUiThread(new Runnable() {
                public void run() {
                    if (mapFragment.getGoogleMap() != null) {
                        reloadOverlayItems(mapFragment.getGoogleMap().getCameraPosition().target);
                    }
                    // Broadcast data update message
                    Intent dataUpdateIntent = new Intent(
                            Action.DATA_UPDATE);
                    // The broadcast goes out even when the map is not yet available, so other
                    // listeners still learn of new data.
                    dataUpdateIntent.setDataAndType(
                            TravelTimePlacemark.CONTENT_URI,
                            DataType.DATA_UPDATE);
                    LocalBroadcastManager.getInstance(mapFragment.getActivity()).sendBroadcast(
                            dataUpdateIntent);

                }
            });
        }
    }
    /**
     * Synchronized with setEnabled and startDetailReportActivity, so the two collections are not
     * rebuilt while another of these calls is using them.
     */
    private synchronized void reloadOverlayItems(LatLng centerPoint)
    {
        // remove any old markers from display before we clear this list.
        mapFragment.removeOldMarkers(this, overlayItems);

        overlayItems.clear();
        overlayItemsByMarker.clear();
        // At or below MIN_ZOOM_LEVEL both collections stay empty, so no travel time markers are
        // shown.
        if (mapFragment.getGoogleMap().getCameraPosition().zoom > MIN_ZOOM_LEVEL) {
            LatLngBounds mapBounds = mapFragment.getGoogleMap().getProjection()
                    .getVisibleRegion().latLngBounds;
            // The list returned is a copy, so a concurrent setPlacemarks cannot disturb this loop.
            for(TravelTimePlacemark placemark : TravelTimePlacemark.getAllTravelTimePlaceMarks()) {
                LatLng position = new LatLng(placemark.getDblLatitude(),
                        placemark.getDblLongitude());
                TravelTimeOverlayItem overlayItem = new TravelTimeOverlayItem(
                        placemark, travelTimeIcon);
                overlayItems.add(overlayItem);
            }
            if (!overlayItems.isEmpty()) {
                // showMarkers returns the position-to-item map that onClick uses for lookups.
                overlayItemsByMarker.putAll(mapFragment.showMarkers(this, overlayItems));
            }
        }
    }
    public DefaultHandler getHandler(String url)
    {
        // Returns a fresh handler on each call, whatever URL is passed.
        return new TravelTimePlacemarkHandler();
    }
    //*********************************************** end XMLDataConsumer methods

    //********************************************************** MapView methods
    public void onCameraChange(CameraPosition cameraPosition) {
        // Every camera move rebuilds all markers from scratch.
        reloadOverlayItems(cameraPosition.target);
    }

    public synchronized void setEnabled(boolean enabled) {
        if (this.enabled != enabled) {
            if (enabled) {
                XMLDataProvider.getInstance().addConsumer(this);
                mapFragment.addDynMapViewListener(this);
                if (mapFragment.getGoogleMap() != null) {
                    reloadOverlayItems(mapFragment.getGoogleMap()
                            .getCameraPosition().target);
                } else {
                    // With no map yet, markers appear on the next camera change or data refresh.
                    Log.d(LOGTAG, "Map not still available");
                }
            } else {
                XMLDataProvider.getInstance().removeConsumer(this);
                mapFragment.removeDynMapViewListener(this);
                hideMarkers();
            }
            this.enabled = enabled;
        }
    }
    private void hideMarkers()
    {
        // Hides the markers by position without clearing overlayItemsByMarker; the entries are
        // replaced on the next reload.
        mapFragment.hideMarkers(overlayItemsByMarker.keySet());
    }

    //*************************************************** end MapView methods

}
