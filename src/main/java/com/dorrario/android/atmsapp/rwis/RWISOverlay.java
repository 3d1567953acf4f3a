package com.dorrario.android.atmsapp.rwis;

import android.content.Intent;
import android.content.res.Resources;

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
import com.dorrario.android.atmsapp.xml.XMLDataConsumer;
import com.dorrario.android.atmsapp.xml.XMLDataProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.xml.sax.helpers.DefaultHandler;

public class RWISOverlay extends MapOverlay
	implements XMLDataConsumer {

    private final MapFragment mapFragment;
    private int markerIcon;
    private boolean enabled;
    private final List<RWISOverlayItem> overlayItems;
	private final Map<LatLng,BaseMarkerOptions> overlayItemsByMarker;
	
	 /** Source URL and cache settings used by the XMLDataProvider. */
    private final String url;
    private final int refreshInterval;
    private final int maxCacheAge;

    public RWISOverlay(MapFragment mapFragment) {
        super();
        enabled = false;
        markerIcon = R.drawable.rwis_map_layer_icon;
        this.mapFragment = mapFragment;
        overlayItems = new ArrayList<>();
		overlayItemsByMarker = new ConcurrentHashMap<>();
        final Resources resources = mapFragment.getResources();
        url = resources.getString(R.string.RWISMapLayer_KML_URLString);
        refreshInterval = resources.getInteger(R.integer.RWISMapLayer_RefreshIntervalSeconds);
        maxCacheAge = resources.getInteger(R.integer.RWISMapLayer_MaxCacheAgeSeconds);
    }

    @Override
    public String getName() {
        return getClass().getCanonicalName();
    }

    /**
     * Lookup is by position, so the item must have been registered by the last reload.
     */
    public void onClick(Marker marker) {
        /* Find the overlay item for the marker via the map. */
		RWISOverlayItem item = (RWISOverlayItem) overlayItemsByMarker.get(marker.getPosition());
		if(item != null) {
            /* Start the details activity. */
            Intent intent = item.getPlacemark().getDetailActivityIntent(mapFragment.getActivity());
            mapFragment.startActivity(intent);
        }
    }

    /**
     * Camera moves do not reload RWIS markers. They change only on a data refresh, using the
     * bounds and zoom at that moment.
     */
    public void onCameraChange(CameraPosition position) {
    }

    @Override
    public void asynchRefresh(final String filename) {
        /* Run on the UI thread because a map method is going to be called. */
        mapFragment.getMyActivity().runOnUiThread(new Runnable() {
            public void run(){
                /* Send a broadcast to update the UI body. */
                final Intent intent = new Intent(Action.DATA_UPDATE);
                // The broadcast goes out before the markers reload, so UI receivers run ahead of
                // the map update.
                intent.setDataAndType(RWISPlacemark.CONTENT_URI, DataType.DATA_UPDATE);
                LocalBroadcastManager.getInstance(mapFragment.getActivity()).sendBroadcast(intent);

                /* Reload the markers from the updated placemarks if the map is available. */
                if (mapFragment.getGoogleMap() != null) {
                    reloadOverlayItems();
                }
            }
        });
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
    public DefaultHandler getHandler(String url) {
        return new RWISPlacemarkHandler();
    }
 
    /**
     * Registers as a data consumer and as a map view listener, so marker taps reach onClick.
     */
    public void setEnabled(boolean enabled) {
        if(this.enabled != enabled) {
            if(enabled) {
                /* Register the rwis overlay as a data consumer so it is
                 * notified when the data has been refreshed.
                 */
                XMLDataProvider.getInstance().addConsumer(this);
                mapFragment.addDynMapViewListener(this);
            } else {
                /* Remove the rwis overlay as a data consumer. */
                XMLDataProvider.getInstance().removeConsumer(this);
                mapFragment.removeDynMapViewListener(this);
                mapFragment.hideMarkers(overlayItemsByMarker.keySet());
            }
            this.enabled = enabled;
        }
    }

    /**
     * The markers should contain current state information.  Update the
     * markers to reflect the current state.
     */
    private void reloadOverlayItems() {
        /* Remove the old markers from the map view. */
        mapFragment.removeOldMarkers(this, overlayItems);
        overlayItems.clear();
		overlayItemsByMarker.clear();

        /* Do not show any placemark icons when the zoom is too low. */
        float zoom = mapFragment.getGoogleMap().getCameraPosition().zoom;
        if(zoom > MIN_ZOOM_LEVEL) {
            LatLngBounds mapViewBounds = mapFragment.getGoogleMap().getProjection().getVisibleRegion().latLngBounds;
            List<RWISPlacemark> placemarks = RWISPlacemark.getAllPlacemarks();
            // Null placemarks leave the map empty after the clear above.
            if (placemarks != null) {
                /* Only show icons for the current view of the map. */
                for (RWISPlacemark placemark : placemarks) {
                    double lat = placemark.getRealLatitude();
                    double lon = placemark.getRealLongitude();
                    LatLng latLng = new LatLng(lat, lon);
                    if (mapViewBounds.contains(latLng)) {
                        RWISOverlayItem item = new RWISOverlayItem(placemark);
                        overlayItems.add(item);
                        // The icon is built per visible item before showMarkers, since the image
                        // depends on each placemark's wind and temperature.
                        item.makeIcon();
                    }
                }
                if (!overlayItems.isEmpty()) {
                    overlayItemsByMarker.putAll(mapFragment.showMarkers(this, overlayItems));
                }
            }
        }
    }
}
