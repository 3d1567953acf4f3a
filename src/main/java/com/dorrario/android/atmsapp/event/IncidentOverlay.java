/*
 * Draws incident and planned-event markers on the fragment's Google map and opens a placemark's
 * detail screen when its marker is tapped. setEnabled(true) registers the overlay with
 * EventDataConsumer and with the fragment's map-view listeners, so new data comes in through
 * onUpdate and camera moves through onCameraChange. Both rebuild every marker through
 * reloadOverlayItems. overlayItems and overlayItemsByMarker hold the current markers and are
 * cleared and refilled on each reload. setEnabled(false) removes both registrations and hides the
 * markers.
 */
package com.dorrario.android.atmsapp.event;

import android.content.Intent;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.VisibleRegion;
import com.dorrario.android.atmsapp.Action;
import com.dorrario.android.atmsapp.DataType;
import com.dorrario.android.atmsapp.MapFragment;
import com.dorrario.android.atmsapp.R;
import com.dorrario.android.atmsapp.map.MapOverlay;
import com.dorrario.android.atmsapp.marker.BaseMarkerOptions;
import com.dorrario.android.atmsapp.xml.DataUpdateListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IncidentOverlay extends MapOverlay implements DataUpdateListener {
    private static final String LOGTAG = "atmsapp.IncidentOverlay";
    /**
     * logDebug prints only when this is true, and it is false here, so those calls log nothing.
     */
    private static final boolean LOGGING_ENABLED = false;

    private final List<EventOverlayItem> overlayItems;
    /**
     * Filled from the result of showMarkers and keyed by position, so that onClick can find an
     * item from Marker.getPosition(). Two items at the same LatLng share one key, and putAll keeps
     * the later one.
     */
    private final Map<LatLng, BaseMarkerOptions> overlayItemsByMarker;

    private final int incidentMarker;
    private final int plannedEventMarker;

    private boolean enabled = false;

    private MapFragment mapFragment;

    public IncidentOverlay( MapFragment _mapFragment ) {
        mapFragment = _mapFragment;

        incidentMarker = R.drawable.event_incident_icon;
        plannedEventMarker = R.drawable.event_planned_event_icon;

        overlayItems = new ArrayList<EventOverlayItem>();
        overlayItemsByMarker = new HashMap<LatLng, BaseMarkerOptions>();
    }

    @Override
    public String getName() {
        return getClass().getCanonicalName();
    }

    @Override
    public void onClick(Marker marker) {
        // A marker this overlay did not register gives null and is ignored.
        BaseMarkerOptions eventOverlayItem = overlayItemsByMarker.get( marker.getPosition() );
        if( null != eventOverlayItem ) {
            startDetailReportActivity( eventOverlayItem );
        }
    }

    private void startDetailReportActivity(BaseMarkerOptions baseMarkerOptions) {
        // The cast expects the values that showMarkers returns to be the EventOverlayItem objects
        // it was given.
        EventOverlayItem eventOverlayItem = (EventOverlayItem)baseMarkerOptions;
        Intent intent = eventOverlayItem.getPlacemark().getDetailActivityIntent( mapFragment.getActivity() );
        mapFragment.startActivity(intent);
    }

    @Override
    public void onUpdate() {
        // this will get called when there has been an update to the data store.
        if ( mapFragment.getMyActivity() != null ) {
            // Reloading and broadcasting are posted to the UI thread whatever thread called
            // onUpdate. With no activity attached, the update is dropped.
            mapFragment.getMyActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    logDebug( "onUpdate" );

                    // the map may not be ready yet when data arrives
                    if ( mapFragment.getGoogleMap() != null ) {
                        reloadOverlayItems( mapFragment.getGoogleMap().getCameraPosition().target );
                    }

                    // One broadcast per content URI. These match the URIs returned by
                    // getBroadcastUri in IncidentAlertListItem and PlannedEventAlertListItem.
                    Intent intent = new Intent( Action.DATA_UPDATE );
                    intent.setDataAndType( EventPlacemark.INCIDENT_CONTENT_URI, DataType.DATA_UPDATE );
                    LocalBroadcastManager.getInstance( mapFragment.getActivity() ).sendBroadcast(intent);

                    intent = new Intent( Action.DATA_UPDATE );
                    intent.setDataAndType( EventPlacemark.PLANNED_EVENT_CONTENT_URI, DataType.DATA_UPDATE );
                    LocalBroadcastManager.getInstance( mapFragment.getActivity() ).sendBroadcast(intent);
                }
            });
        }
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
        logDebug( "onCameraChange" );

        reloadOverlayItems( cameraPosition.target );
    }

    @Override
    public void setEnabled(boolean _enabled) {
        logDebug( "setEnabled(" + Boolean.toString( _enabled ) + ")" );

        // Both registrations happen before the first load, so later data still reaches onUpdate.
        // If the map is not ready yet, markers first appear on the next update or camera change.
        if( _enabled ) {
            // be sure to become a listener for updated data
            EventDataConsumer.getInstance(mapFragment.getActivity()).addListener(this);

            // listen for changes in the map subview
            mapFragment.addDynMapViewListener(this);

            if (mapFragment.getGoogleMap() != null) {
                reloadOverlayItems( mapFragment.getGoogleMap().getCameraPosition().target );
            }
            else {
                Log.d( LOGTAG, "Map not still available" );
            }
        } else {
            // stop listening for updated data
            EventDataConsumer.getInstance(mapFragment.getActivity()).removeListener(this);

            // stop listening for changes in the map subview
            mapFragment.removeDynMapViewListener(this);

            // Hides the positions in overlayItemsByMarker. Both collections keep their contents
            // until the next reload.
            hideMarkers();
        }

        enabled = _enabled;
    }

    private void hideMarkers() {
        // remove icons from the map
        mapFragment.hideMarkers( overlayItemsByMarker.keySet() );
    }

    private void reloadOverlayItems( LatLng currentCenter )
    {
        // Must run before overlayItems is cleared, because removeOldMarkers receives that list.
        mapFragment.removeOldMarkers(this, overlayItems);

        overlayItems.clear();
        overlayItemsByMarker.clear();

        // now, add focused markers to the map
        VisibleRegion visibleRegion = mapFragment.getGoogleMap().getProjection().getVisibleRegion();

        // Either list may be null. The log then shows "(null)" and scanPlacemarks adds nothing for
        // it.
        List<EventPlacemark> rawList = EventPlacemark.getEvents( EventPlacemark.INCIDENT_STYLE );
        logDebug( "count of incidents: " + (rawList == null ? "(null)" : Integer.toString( rawList.size() ) ) );

        List<EventPlacemark> plannedList = EventPlacemark.getEvents( EventPlacemark.PLANNED_EVENT_STYLE );
        logDebug( "count of plannedEvents: " + (plannedList == null ? "(null)" : Integer.toString( plannedList.size() ) ) );

        // if there are significant returned placemarks, show markers on the map corresponding
        // to those placemarks
        scanPlacemarks( rawList, visibleRegion, incidentMarker );
        // Incidents are scanned first and planned events second, each with its own icon id, and
        // both append to the same overlayItems list.
        scanPlacemarks( plannedList, visibleRegion, plannedEventMarker );

        logDebug( "count of overlayItems: " + Integer.toString( overlayItems.size() ) );
    }

    /**
     * Wraps each placemark in an EventOverlayItem with the given icon id and appends it. It then
     * passes the whole overlayItems list to showMarkers and merges the returned position-to-item
     * map into overlayItemsByMarker. A null list, or an overlayItems list that is still empty,
     * skips showMarkers.
     */
    private void scanPlacemarks( List<EventPlacemark> placemarks, VisibleRegion visibleRegion, int marker )
    {
        if( null != placemarks )
        {
            LatLngBounds bounds = visibleRegion.latLngBounds;

            for (EventPlacemark placemark : placemarks) {
                LatLng latLng = new LatLng( placemark.getRealLatitude(), placemark.getRealLongitude() );
                logDebug("Adding placemark to overlayItems: " + placemark.toString());
                EventOverlayItem overlayItem = new EventOverlayItem( placemark, marker );
                overlayItems.add(overlayItem);

                // overlayItemsByMarker filled in later when show markers is called
            }

            if( !overlayItems.isEmpty() ) {
                // add the new markers to the map
                overlayItemsByMarker.putAll( mapFragment.showMarkers( this, overlayItems ) );
            }
        }
    }

    private void logDebug( String msg ) {
        if( LOGGING_ENABLED ) {
            Log.d( LOGTAG, msg );
        }
    }
}
