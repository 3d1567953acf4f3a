package com.dorrario.android.atmsapp.camera;

import android.content.Intent;
import android.content.res.Resources;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.dorrario.android.atmsapp.Action;
import com.dorrario.android.atmsapp.DataType;
import com.dorrario.android.atmsapp.Extra;
import com.dorrario.android.atmsapp.HTMLReportActivity;
import com.dorrario.android.atmsapp.JWPlayerActivity;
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

/**
 * This class is the map overlay layer for CCTVs in the map view.
 */
public class VCSOverlay extends MapOverlay implements XMLDataConsumer {
    private final MapFragment mapFragment;    
    private final List<VCSOverlayItem> overlayItems;
    /**
     * Keyed by marker position, because onClick only has the marker's position to look up. Two
     * cameras at the same position share one entry.
     */
    private Map<LatLng, BaseMarkerOptions> overlayItemsByMarker;
    private final String url;
    private final int refreshInterval;  //refresh interval for remote data, in seconds
    private final int maxCacheAge;      //maximum age for local data, in seconds
    private final int cctv_east;
    private final int cctv_west;
    private final int cctv_north;
    private final int cctv_south;
    /**
     * Guards setEnabled so repeated calls never register this overlay twice with the data provider
     * or map listeners.
     */
    private boolean enabled = false; //flag indicating whether the overlay is enabled for viewing or not
    
    public VCSOverlay(MapFragment mapFragment) {
        this.mapFragment = mapFragment;
        overlayItems = new ArrayList<VCSOverlayItem>();
        overlayItemsByMarker = new HashMap<LatLng, BaseMarkerOptions>();
        Resources resources = this.mapFragment.getResources();
        url = resources.getString(R.string.CameraMapLayer_KML_URLString);
        refreshInterval = resources.getInteger(R.integer.CameraMapLayer_RefreshIntervalSeconds);
        maxCacheAge = resources.getInteger(R.integer.CameraMapLayer_MaxCacheAgeSeconds);
        //icon resource IDs for each camera direction.
        cctv_east = R.drawable.camera_e_icon;
        cctv_west = R.drawable.camera_w_icon;
        cctv_north = R.drawable.camera_n_icon;
        cctv_south = R.drawable.camera_s_icon;
    }
    
    @Override
    public String getName() {
        return getClass().getCanonicalName();
    }
    
    @Override
    public void onClick(Marker marker) {
        // Null when the tapped marker is not one of this overlay's current markers, for example
        // after a reload cleared them.
        VCSOverlayItem selectedItem = (VCSOverlayItem) overlayItemsByMarker.get(marker.getPosition());
        
        if (null != selectedItem) {
            startDetailReportActivity(selectedItem);
        }
    }
    
    /**
     * This launches the report activity from a user item selection.  It creates an Intent with
     * the activity data from the selected item, creates the HTML for the detail activity, 
     * and then starts the activity.  Cameras with a video URL open the video player instead.
     * @param selectedItem
     *      -the selected overlay item instance.
     */
    private void startDetailReportActivity(VCSOverlayItem selectedItem) {
        VCSPlacemark placemark = selectedItem.getPlaceMark();
        // A null or empty video URL opens the HTML report. Any other value opens the video player
        // with the URL as its content extra.
        if (placemark.getVideoUrl() == null || placemark.getVideoUrl().isEmpty() ){
            String html = new HTMLContentProvider(mapFragment.getActivity()).getReportHTMLFromReporter(placemark);
            Intent reportIntent = new Intent(mapFragment.getActivity(), HTMLReportActivity.class);
            reportIntent.putExtra(Extra.TITLE, mapFragment.getString(R.string.camera));
            reportIntent.putExtra(HTMLReportActivity.EXTRA_HTML_DATA, html);
            reportIntent.putExtra(Extra.DATA_CONTENT_URI, VCSPlacemark.CONTENT_URI);
            reportIntent.putExtra(Extra.DATA_CONTENT_ID, placemark.getContentItemId());
            mapFragment.startActivity(reportIntent);
        }else{
            new HTMLContentProvider(mapFragment.getActivity()).getReportHTMLFromReporter(placemark);
            Intent videoIntent = new Intent(mapFragment.getActivity(), JWPlayerActivity.class);
            videoIntent.putExtra(Extra.TITLE, placemark.getDisplayName());
            videoIntent.putExtra(Extra.DATA_CONTENT_URI, placemark.getVideoUrl());
            videoIntent.putExtra(Extra.DATA_CONTENT_ID, placemark.getContentItemId());
            mapFragment.startActivity(videoIntent);
        }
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
    public void asynchRefresh(String filename) {
        // Refreshes arrive off the UI thread, and map calls must run on it. The refresh is skipped
        // while the fragment has no activity.
        if ((null != mapFragment) && (null != mapFragment.getMyActivity())) {
            mapFragment.getMyActivity().runOnUiThread(new Runnable() {
    
                @Override
                public void run() {
                    // Markers are rebuilt first, then the update broadcast tells views showing
                    // camera data to refresh. Without a map yet, markers appear on the next
                    // camera change or refresh.
                    if (null != mapFragment.getGoogleMap()) {
                        reloadOverlayItems(mapFragment.getGoogleMap().getCameraPosition().target);
                    }
                    Intent intent = new Intent(Action.DATA_UPDATE);
                    intent.setDataAndType(VCSPlacemark.CONTENT_URI,
                            DataType.DATA_UPDATE);
                    LocalBroadcastManager.getInstance(mapFragment.getActivity())
                        .sendBroadcast(intent);
                }
            });    
        }
    }
    
    /**
     * This method reloads the cached overlay items into the map view.  All cached cameras are
     * shown when the map is zoomed in far enough.
     * @param camera LatLng
     */
    private void reloadOverlayItems(LatLng camera) {
        // Old markers and both collections are cleared before rebuilding, so removed cameras
        // neither stay visible nor respond to clicks. At zoom 5 or below the map is left empty.
        mapFragment.removeOldMarkers(this, overlayItems);
        overlayItems.clear();
        overlayItemsByMarker.clear();
        
        //only allow viewing if zoom is above 5f.
        if (mapFragment.getGoogleMap().getCameraPosition().zoom > MIN_ZOOM_LEVEL){
            //Get the bounds of the current displayed map
            LatLngBounds bounds = mapFragment.getGoogleMap().getProjection().getVisibleRegion().latLngBounds;
            List<VCSPlacemark> all = VCSPlacemark.getAllVCSPlaceMarks();
            // Every cached camera is added, not only those inside the visible region.
            for (VCSPlacemark p : all){
                LatLng latLng = new LatLng(p.getRealLatitude(), p.getRealLongitude());
                //get the correct image      
                int iconRes;
                // Any direction other than exactly "N", "S" or "E", including lowercase, gets the
                // west icon.
                if (p.getTrafficDirection().equals("N")){
                    iconRes = cctv_north;
                }else if (p.getTrafficDirection().equals("S")){
                    iconRes = cctv_south;
                }else if (p.getTrafficDirection().equals("E")){
                    iconRes = cctv_east;
                }else{
                    iconRes = cctv_west;
                }
            
                VCSOverlayItem item = new VCSOverlayItem(p, iconRes);
                overlayItems.add(item);
            }
            
            /*
             *This is storing the markers that are shown to overlayItemsByMarker.
             */
            if(!overlayItems.isEmpty()){        
                // Only the markers that showMarkers returns become clickable, and the call is
                // skipped when there is nothing to show.
                overlayItemsByMarker.putAll(mapFragment.showMarkers(this, overlayItems));
            }
        }
    }

    @Override
    public DefaultHandler getHandler(String url) {
        // A new handler is created for every parse, and the URL argument is ignored.
        return new VCSPlacemarkHandler();
    }

    @Override
    public void onCameraChange(CameraPosition position) {      
        // Runs on every camera move while the overlay is enabled, so markers follow the zoom
        // threshold.
        reloadOverlayItems(position.target);
    }
    
    @Override
    public void setEnabled(boolean enable) {
        // Does nothing when the state is unchanged, so there is no double registration or removal.
        if (enabled != enable) {
            if (enable) {
                XMLDataProvider.getInstance().addConsumer(this);
                mapFragment.addDynMapViewListener(this);
                
                // The map may not be ready yet. Markers then appear on the next camera change or
                // data refresh.
                if (null != mapFragment.getGoogleMap()) {
                    reloadOverlayItems(mapFragment.getGoogleMap().getCameraPosition().target);
                }
            }
            else {
                XMLDataProvider.getInstance().removeConsumer(this);
                mapFragment.removeDynMapViewListener(this);
                // Markers are hidden by their stored positions. The item lists stay filled until
                // the next reload.
                hideMarkers();
            }
            
            enabled = enable;
        }
    }

    /**
     * Hide all previously added markers from the map view.
     */
    private void hideMarkers() {
        mapFragment.hideMarkers(overlayItemsByMarker.keySet());
    }
}
