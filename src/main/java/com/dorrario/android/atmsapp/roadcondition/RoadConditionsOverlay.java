package com.dorrario.android.atmsapp.roadcondition;

import android.content.Intent;
import android.net.Uri;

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
import com.dorrario.android.atmsapp.xml.DataUpdateListener;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Receives road conditions consumer updates for a forecast period and
 * displays forecast marker icons representing the road condition placemarks
 * within the current map view area.
 */
public class RoadConditionsOverlay extends MapOverlay
    implements DataUpdateListener {

    /**
     * Looked up by onClick to open the details for the tapped forecast marker.
     */
    private final MapFragment mapFragment;
    private final int conditionsMarkerIcon;
    private boolean enabled;
    private final List<RoadConditionsOverlayItem> overlayItems;
    /**
     * Keyed by position, so two items at the same coordinates share one entry. Filled only from
     * what showMarkers returns.
     */
    private final Map<LatLng,BaseMarkerOptions> overlayItemsByMarker;
    private final Uri dataUri;
    private final int consumerIndex;

    public RoadConditionsOverlay(MapFragment mapFragment, int consumerIndex,
        Uri dataUri) {
        super();
        enabled = false;
        this.mapFragment = mapFragment;
        this.conditionsMarkerIcon = R.drawable.forecast_map_layer_icon;
        this.dataUri = dataUri;
        this.consumerIndex = consumerIndex;
        overlayItems = new ArrayList<>();
        overlayItemsByMarker = new ConcurrentHashMap<>();
    }

    protected int getConsumerIndex() {
        return consumerIndex;
    }

    protected Uri getUri() {
        return dataUri;
    }

    @Override
    public String getName() {
        return getClass().getCanonicalName() + getConsumerIndex();
    }

    /**
     * Unknown markers and positions not in the map are ignored.
     */
    public void onClick(Marker marker) {
        /* Find the overlay item for the marker via the map. */
        RoadConditionsOverlayItem item = (RoadConditionsOverlayItem) overlayItemsByMarker.get(marker.getPosition());
        if(item != null) {
            /* Start the forecast details activity. */
            Intent intent = item.getPlacemark().getDetailActivityIntent(mapFragment.getActivity());
            mapFragment.startActivity(intent);
        }
    }

    public void onCameraChange(CameraPosition position) {
        /* When the map view changes then reload overlay items. */
        reloadOverlayItems(position.target);
    }
 
    /**
     * Does nothing when the state is unchanged, so listeners are never registered or removed
     * twice.
     */
    public void setEnabled(boolean enabled) {
        if(this.enabled != enabled) {
            if(enabled) {
                /* Register the forecast overlay and this map view listener
                 * for forecast period updates and map view updates.
                 */
                RoadConditionsConsumer.setContext(mapFragment.getActivity().getApplicationContext());
                RoadConditionsConsumer.addListener(getConsumerIndex(), this);
                mapFragment.addDynMapViewListener(this);

                /* Load forecast markers for the current view if the map is available. */
                if(mapFragment.getGoogleMap() != null) {
                    CameraPosition position = this.mapFragment.getGoogleMap().getCameraPosition();
                    reloadOverlayItems(position.target);
                }
            } else {
                /* Remove the forecast overlay and no longer listen for map view updates. */
                RoadConditionsConsumer.removeListener(getConsumerIndex(), this);
                mapFragment.removeDynMapViewListener(this);
                mapFragment.hideMarkers(overlayItemsByMarker.keySet());
            }
            // Set last, after registration has finished.
            this.enabled = enabled;
        }
    }

    /**
     * The consumer has updated the data.  Reload the markers on the map
     * and broadcast the update.
     */
    public void onUpdate() {
        /* Run on the UI thread because a map method is going to be called. */
        mapFragment.getMyActivity().runOnUiThread(new Runnable() {
            public void run(){
                /* Reload the markers for the current camera position if the map is available. */
                if(mapFragment.getGoogleMap() != null) {
                    CameraPosition position = mapFragment.getGoogleMap().getCameraPosition();
                    reloadOverlayItems(position.target);
                }

                /* Send a broadcast to update this overlay and the,
                 * Hours 0 to 3 forecast overlay UI elements.
                 */
                Uri dataUri = getUri();
                // The Hours 0 to 3 URI always gets its broadcast below. Skipping it here means
                // that period receives exactly one broadcast per update, and any other period
                // receives two: its own and the Hours 0 to 3 one.
                if(!ForecastPeriod.HOURS_0_TO_3.getUri().equals(dataUri)) {
                    final Intent intent1 = new Intent(Action.DATA_UPDATE);
                    intent1.setDataAndType(dataUri, DataType.DATA_UPDATE);
                    LocalBroadcastManager.getInstance(mapFragment.getActivity()).sendBroadcast(intent1);
                }
                final Intent intent2 = new Intent(Action.DATA_UPDATE);
                intent2.setDataAndType(ForecastPeriod.HOURS_0_TO_3.getUri(), DataType.DATA_UPDATE);
                LocalBroadcastManager.getInstance(mapFragment.getActivity()).sendBroadcast(intent2);
            }
        });
    }

    /**
     * The markers should contain current state information.  Update the
     * markers to reflect the current state.
     */
    private void reloadOverlayItems(LatLng location){
        /* Remove the current markers. */
        mapFragment.removeOldMarkers(this, overlayItems);
        overlayItems.clear();
        overlayItemsByMarker.clear();

        /* Do not show any forecast icons when the zoom is too low. */
        float zoom = mapFragment.getGoogleMap().getCameraPosition().zoom;
        // Strictly above 5: at zoom 5 or lower nothing is shown. The markers are still cleared
        // above, so zooming out removes the icons.
        if(zoom > MIN_ZOOM_LEVEL) {
            Collection<RoadConditionPlacemark> placemarks = 
                RoadConditionPlacemark.getPlacemarks(getUri());
            LatLngBounds mapViewBounds =
                mapFragment.getGoogleMap().getProjection().getVisibleRegion().latLngBounds;
            /* Only show icons for the current view of the map. */
            for(RoadConditionPlacemark placemark: placemarks) {
                double lat = placemark.getRealLatitude();
                double lon = placemark.getRealLongitude();
                LatLng latLng = new LatLng(lat, lon);
                if(mapViewBounds.contains(latLng)) {
                    RoadConditionsOverlayItem item = new RoadConditionsOverlayItem(placemark, conditionsMarkerIcon);
                    overlayItems.add(item);
                }
            }
            // showMarkers is skipped when no placemark falls inside the visible bounds.
            if(!overlayItems.isEmpty()) {
                overlayItemsByMarker.putAll(mapFragment.showMarkers(this, overlayItems));
            }
        }
    }
}
