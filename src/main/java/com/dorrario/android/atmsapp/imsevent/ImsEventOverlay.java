/*
 * Draws incident and planned event markers on the Google map and opens a report screen when one is
 * tapped. XMLDataProvider fetches the configured URL and parses it with a fresh
 * ImsEventPlacemarkHandler. It then calls asynchRefresh, which moves to the UI thread, rebuilds
 * the markers from the static ImsEventPlacemark list and broadcasts a data update. Camera moves
 * rebuild the markers too. Two collections are shared between rebuilds and clicks: the overlay
 * items and a position-to-marker map. Both are replaced in a synchronized rebuild. setEnabled
 * registers and unregisters the overlay, so it must run before any data or camera callbacks
 * arrive.
 */
package com.dorrario.android.atmsapp.imsevent;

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
import java.util.Map;

import org.xml.sax.helpers.DefaultHandler;

public class ImsEventOverlay extends MapOverlay implements XMLDataConsumer {
    
    private static final String LOGTAG = "ImsEventOverlay";
    
    private final MapFragment mapFragment;
    private final ArrayList<ImsEventOverlayItem> overlayItems;
    /**
     * Keyed by marker position, so a click is matched back to an item through its coordinates. Two
     * events at the same point share one key, and only the entry showMarkers returned last for
     * that key remains.
     */
    private Map<LatLng, BaseMarkerOptions> overlayItemsByMarker;
    private final String url;
    private final int refreshInterval;
    private final int maxCacheAge;
    private final int incidentIcon;
    private final int plannedEventIcon;
    private final int roadworkIcon;
    
    /**
     * Starts false, so the first setEnabled(true) performs the registration.
     */
    private boolean enabled;

    

    public ImsEventOverlay(final MapFragment mapFragment) {
        super();
        this.mapFragment = mapFragment;
        overlayItems = new ArrayList<ImsEventOverlayItem>();
        overlayItemsByMarker = new HashMap<LatLng, BaseMarkerOptions>();
        // Fetch URL, refresh interval and cache age are read once from resources here. Changing
        // them needs a new overlay, and the fragment must be attached when this runs.
        Resources res = this.mapFragment.getResources();
        url = res.getString(R.string.IMSEvent_XML_URLString);
        refreshInterval = res.getInteger(R.integer.IMSEvent_RefreshIntervalSeconds);
        maxCacheAge = res.getInteger(R.integer.IMSEvent_MaxCacheAgeSeconds);
        incidentIcon = R.drawable.event_incident_icon;
        plannedEventIcon = R.drawable.event_planned_event_icon;
        roadworkIcon = R.drawable.construction_map_layer_icon;
    }
    
    
    
    @Override
    public String getName() {
        return getClass().getCanonicalName();
    }



    @Override
    public void onClick(final Marker marker) {
        // A marker from another overlay, or one dropped by the last rebuild, is not in the map,
        // gives null and is ignored.
        final ImsEventOverlayItem clickedItem = (ImsEventOverlayItem) overlayItemsByMarker.get(marker.getPosition());
        
        if (clickedItem != null) {
            startDetailReportActivity(clickedItem);
        }
    }
    
    
    
    
    /**
     * Renders the placemark through its own template, then hands the HTML, the ImsEvent content
     * URI and the prefixed item id to HTMLReportActivity. Every event type gets the same roadwork
     * title.
     */
    private synchronized void startDetailReportActivity(final ImsEventOverlayItem clickedOverlayItem) {
        final ImsEventPlacemark placemark = clickedOverlayItem.getPlacemark();
        final HTMLContentProvider htmlContentProvider = new HTMLContentProvider(mapFragment.getActivity());
        final String htmlData = htmlContentProvider.getReportHTMLFromReporter(placemark);
        final Intent detailReportIntent = new Intent(mapFragment.getActivity(), HTMLReportActivity.class);
        detailReportIntent.putExtra(Extra.TITLE, mapFragment.getString(R.string.roadworkTitle));
        detailReportIntent.putExtra(HTMLReportActivity.EXTRA_HTML_DATA, htmlData);
        detailReportIntent.putExtra(Extra.DATA_CONTENT_URI, ImsEventPlacemark.CONTENT_URI);
        detailReportIntent.putExtra(Extra.DATA_CONTENT_ID, placemark.getContentItemId());
        mapFragment.startActivity(detailReportIntent);
    }

    
    
    @Override
    public String getURL() {
        return url;
    }

    
    
    @Override
    public int getRefreshInterval() {
        return refreshInterval;
    }

    
    
    @Override
    public int getMaxCacheAge() {
        return maxCacheAge;
    }

    
    
    @Override
    public void asynchRefresh(final String filename) {
        // Does nothing once the fragment or its activity is gone, so a late data callback after
        // teardown is dropped.
        if ((mapFragment != null) && (mapFragment.getMyActivity() != null)) {
            mapFragment.getMyActivity().runOnUiThread(
                    new Runnable() {
                        @Override
                        public void run() {
                            // The rebuild is skipped while the map is not ready. The broadcast is
                            // still sent, so listeners hear about new data even when no markers
                            // were drawn.
                            if (mapFragment.getGoogleMap() != null) {
                                reloadOverlayItems(mapFragment.getGoogleMap().getCameraPosition().target);
                            }
                            Intent intent = new Intent(Action.DATA_UPDATE);
                            intent.setDataAndType(ImsEventPlacemark.CONTENT_URI, DataType.DATA_UPDATE);
                            LocalBroadcastManager.getInstance(mapFragment.getActivity()).sendBroadcast(intent);
                        }
                    }
            );
        }
    }
    
    

    /**
     * Removes the previous markers before clearing the lists that name them. Clearing first would
     * leave the old markers on the map with nothing to remove them by.
     */
    private synchronized void reloadOverlayItems(LatLng location) {
        
        this.mapFragment.removeOldMarkers(this, overlayItems);
        overlayItems.clear();
        overlayItemsByMarker.clear();
        
        // At or below MIN_ZOOM_LEVEL the overlay stays empty, so markers vanish when the user
        // zooms out that far.
        if (this.mapFragment.getGoogleMap().getCameraPosition().zoom > MIN_ZOOM_LEVEL) {
            LatLngBounds currentBounds = this.mapFragment.getGoogleMap().getProjection().getVisibleRegion().latLngBounds;
            LatLng placemarkLoc;
            int icon;
            
            for (ImsEventPlacemark placemark : ImsEventPlacemark.getPlacemarks()) {
                placemarkLoc = new LatLng(placemark.getLatitude(), placemark.getLongitude());
                
                // Icon choice: an incident always gets the incident icon. A planned event of type
                // "Construction" or "Planned Lane Closure" gets the roadwork icon, and any other
                // planned type gets the planned event icon.
                if (!placemark.isPlannedEvent()) {
                    icon = incidentIcon;
                } else {
                    if (placemark.getEventType().equals("Construction") || placemark.getEventType().equals("Planned Lane Closure")) {
                        icon = roadworkIcon;
                    } else {
                        icon = plannedEventIcon;
                    }
                }
                
                final ImsEventOverlayItem imsEventOverlayItem = new ImsEventOverlayItem(placemark, icon);
                overlayItems.add(imsEventOverlayItem);
            }
            
            // showMarkers is only called when there is something to show, so the position map
            // stays empty otherwise.
            if (!overlayItems.isEmpty()) {
                overlayItemsByMarker.putAll(mapFragment.showMarkers(this, overlayItems));
            }
        }
    }
    

    
    @Override
    public DefaultHandler getHandler(String url) {
        // A new handler for each fetch keeps parse state from one download out of the next.
        return new ImsEventPlacemarkHandler();
    }

    
    
    @Override
    public void onCameraChange(CameraPosition position) {
        // Every camera move does a full remove-and-redraw of all markers.
        reloadOverlayItems(position.target);
    }

    
    @Override
    public void setEnabled(boolean enable) {
        // Acts only on a real state change, so repeated calls with the same value neither register
        // twice nor hide markers twice.
        if (enabled != enable) {
            if (enable == true) {
                XMLDataProvider.getInstance().addConsumer(this);
                mapFragment.addDynMapViewListener(this);
                if (mapFragment.getGoogleMap() != null) {
                    // Draws at once when the map is ready. Otherwise markers first appear on the
                    // next camera change or data refresh.
                    reloadOverlayItems(mapFragment.getGoogleMap().getCameraPosition().target);
                } else {
                    Log.d(LOGTAG, "Map not still available");
                }
            } else {
                XMLDataProvider.getInstance().removeConsumer(this);
                mapFragment.removeDynMapViewListener(this);
                hideMarkers();
            }
            
            // Updated after the listeners change, so it reflects the state just applied.
            enabled = enable;
        }
    }
    
    private void hideMarkers() {
        // Hides the markers at the positions from the last rebuild. overlayItems is not cleared
        // here, so the next reload after re-enabling removes those markers first.
        mapFragment.hideMarkers(overlayItemsByMarker.keySet());
    }


}
