/*
 * Shows construction placemarks as markers on the fragment's Google map and opens a placemark's
 * detail screen when one is tapped. setEnabled(true) registers with ConstructionDataConsumer and
 * with the fragment's map-view listeners. Data updates and camera moves then both rebuild every
 * marker through reloadOverlayItems, which clears overlayItems and overlayItemsByMarker and fills
 * them again. setEnabled(false) removes the registrations and hides the markers.
 */
package com.dorrario.android.atmsapp.event;

import android.content.Intent;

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
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class RoadworkOverlay extends MapOverlay implements DataUpdateListener {

    private final List<EventOverlayItem> overlayItems;
    /**
     * Keyed by marker position for onClick. A ConcurrentHashMap rejects null keys and values, so
     * putAll throws if showMarkers returns a null entry.
     */
    private final Map<LatLng,BaseMarkerOptions> overlayItemsByMarker;

    private final int constructionIcon;

    private boolean enabled = false;

    private MapFragment mapFragment;

    public RoadworkOverlay( MapFragment _mapFragment ) {
        mapFragment = _mapFragment;

        constructionIcon = R.drawable.construction_map_layer_icon;

        overlayItems = new ArrayList<EventOverlayItem>();
        overlayItemsByMarker = new ConcurrentHashMap<LatLng, BaseMarkerOptions>();
    }

    @Override
    public String getName() {
        return getClass().getCanonicalName();
    }

    @Override
    public void onClick(Marker marker) {
        // Positions this overlay did not register give null, and no activity starts.
        EventOverlayItem eventOverlayItem = (EventOverlayItem)overlayItemsByMarker.get( marker.getPosition() );
        if( null != eventOverlayItem ) {
            startDetailReportActivity( eventOverlayItem );
        }
    }

    private void startDetailReportActivity(EventOverlayItem eventOverlayItem) {
        Intent intent = eventOverlayItem.getPlacemark().getDetailActivityIntent( mapFragment.getActivity() );
        mapFragment.startActivity(intent);
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
        reloadOverlayItems( cameraPosition.target );
    }

    @Override
    public void setEnabled(boolean _enabled) {
        // Both listeners are registered before the first load, so data that arrives later still
        // triggers onUpdate.
        if( _enabled ) {
            // be sure to become a listener for updated data
            ConstructionDataConsumer.getInstance( mapFragment.getActivity() ).addListener(this);

            // listen for changes in the map subview
            mapFragment.addDynMapViewListener(this);

            // With no map yet, nothing is drawn until the next update or camera change.
            if (mapFragment.getGoogleMap() != null) {
                reloadOverlayItems( mapFragment.getGoogleMap().getCameraPosition().target );
            }
        } else {
            // stop listening for updated data
            ConstructionDataConsumer.getInstance( mapFragment.getActivity() ).removeListener(this);

            // stop listening for changes in the map subview
            mapFragment.removeDynMapViewListener( this );

            // Hides the positions held in overlayItemsByMarker. The collections are emptied only
            // by the next reload.
            hideMarkers();
        }

        enabled = _enabled;
    }

    private void hideMarkers() {
        // remove icons from the map
        mapFragment.hideMarkers(overlayItemsByMarker.keySet());
    }

    @Override
    public void onUpdate() {
        // this will get called when there has been an update to the data store.
        if ( mapFragment != null && mapFragment.getMyActivity() != null ) {
            mapFragment.getMyActivity().runOnUiThread( new Runnable() {
                @Override
                public void run() {
                    // the map may not be ready yet when data arrives
                    if ( mapFragment.getGoogleMap() != null ) {
                        reloadOverlayItems( mapFragment.getGoogleMap().getCameraPosition().target );
                    }

                    // A single broadcast on the construction URI, the URI that
                    // RoadworkAlertListItem returns from getBroadcastUri.
                    Intent intent = new Intent( Action.DATA_UPDATE );
                    intent.setDataAndType( EventPlacemark.CONSTRUCTION_CONTENT_URI, DataType.DATA_UPDATE );
                    LocalBroadcastManager.getInstance( mapFragment.getActivity() ).sendBroadcast(intent);
                }
            });
        }
    }

    private void reloadOverlayItems( LatLng currentCenter ) {
        // Old markers are removed while overlayItems still holds them, and only then are both
        // collections cleared.
        mapFragment.removeOldMarkers( this, overlayItems );
        overlayItems.clear();
        overlayItemsByMarker.clear();

        // Needs a non-null map. onUpdate and setEnabled check for one first.
        LatLngBounds bounds = mapFragment.getGoogleMap().getProjection().getVisibleRegion().latLngBounds;

        List<EventPlacemark> rawList = EventPlacemark.getEvents( EventPlacemark.CONSTRUCTION_STYLE );

        // if there are significant returned placemarks, show markers on the map corresponding
        // to those placemarks
        if( null != rawList ) {
            // Each construction placemark becomes one item with the construction icon id.
            for (EventPlacemark placemark : rawList) {
                LatLng latLng = new LatLng( placemark.getRealLatitude(), placemark.getRealLongitude() );
                EventOverlayItem overlayItem = new EventOverlayItem( placemark, constructionIcon );
                overlayItems.add(overlayItem);
            }

            // A null or empty list leaves both collections empty after the clear, and showMarkers
            // is not called.
            if( !overlayItems.isEmpty() ) {
                // add the new markers to the map
                overlayItemsByMarker.putAll(mapFragment.showMarkers(this, overlayItems));
            }
        }
    }
}
