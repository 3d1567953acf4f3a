/*
 * Draws sign markers on the Google map from placemarks parsed from an XML feed, and opens an HTML
 * detail report when a marker is tapped. As an XMLDataConsumer it supplies the feed URL, the
 * refresh and cache times, and a SignPlacemarkHandler parser whose end of document replaces the
 * shared SignPlacemark list. Enabling registers it with XMLDataProvider and as a map view
 * listener. After that, asynchRefresh and camera moves rebuild every marker from the shared list,
 * and onClick finds items through the position map that the rebuild returns. Disabling unregisters
 * it and hides the current markers.
 */
package com.dorrario.android.atmsapp.sign;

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
 * Implements sign map overlay.
 */
public class SignOverlay extends MapOverlay implements XMLDataConsumer {
    /**
     * Fallback key into styleMap for placemarks whose styleUrl has no entry; it maps to the same
     * icon as the #TISS styles.
     */
    private static final String MISSING_STYLE_URL = "#MISSING_STYLE";

    private final MapFragment mapFragment;
    private final String url;
    /**
     * Both values are in seconds, read once from integer resources and handed unchanged to the
     * data provider.
     */
    private final int refreshInterval;
    private final int maxCacheAge;
    /**
     * Tracks registration so that setEnabled acts only when the state actually changes.
     */
    private boolean enabled = false;
    /**
     * Items currently drawn; removeOldMarkers takes them off the map before each rebuild.
     */
    private final List<SignOverlayItem> overlayItems;
    /**
     * Keyed by marker position rather than by Marker, so onClick looks items up with
     * marker.getPosition(); a map keyed this way holds one item per distinct coordinate.
     */
    private Map<LatLng,BaseMarkerOptions> overlayItemsByMarker;
    /**
     * Built once per overlay; it maps styleUrl text, including its leading '#', to a drawable id.
     */
    private final Map<String,Integer> styleMap;

    public SignOverlay(MapFragment mapFragment) {
        this.mapFragment = mapFragment;
        this.overlayItems = new ArrayList<>();
        this.overlayItemsByMarker = new HashMap<>();
        Resources resources = mapFragment.getResources();
        this.url = resources.getString(R.string.SignMapLayer_KML_URLString);
        this.refreshInterval = resources.getInteger(R.integer.SignMapLayer_RefreshIntervalSeconds);
        this.maxCacheAge = resources.getInteger(R.integer.SignMapLayer_MaxCacheAgeSeconds);
        this.styleMap = buildStyleMap(resources);
    }

    @Override
    public String getName() {
        return this.getClass().getCanonicalName();
    }

    /**
     * Each of the four sign families named in the keys (E, W, N and S) gets ten styles. The plain,
     * Active, UserMsg, OtherMsg and Diagnostic styles use the family's regular icon, and the
     * Blank, Offline, CommFail, Failed and Unknown styles use its blank icon. For example,
     * "#TISWOfflineStyle" gives sign_w_blank_icon and "#TISNActiveStyle" gives sign_n_icon.
     */
    private static Map<String,Integer> buildStyleMap(Resources resources) {
        Integer seIcon       = R.drawable.sign_e_icon;
        Integer seBlankIcon  = R.drawable.sign_e_blank_icon;
        Integer swIcon       = R.drawable.sign_w_icon;
        Integer swBlankIcon  = R.drawable.sign_w_blank_icon;
        Integer snIcon       = R.drawable.sign_n_icon;
        Integer snBlankIcon  = R.drawable.sign_n_blank_icon;
        Integer ssIcon       = R.drawable.sign_s_icon;
        Integer ssBlankIcon  = R.drawable.sign_s_blank_icon;

        Map<String,Integer> map = new HashMap<>();
        map.put("#TISEStyle",          seIcon);
        map.put("#TISEActiveStyle",    seIcon);
        map.put("#TISEUserMsgStyle",   seIcon);
        map.put("#TISEOtherMsgStyle",  seIcon);
        map.put("#TISEDiagnosticStyle",seIcon);
        map.put("#TISEBlankStyle",     seBlankIcon);
        map.put("#TISEOfflineStyle",   seBlankIcon);
        map.put("#TISECommFailStyle",  seBlankIcon);
        map.put("#TISEFailedStyle",    seBlankIcon);
        map.put("#TISEUnknownStyle",   seBlankIcon);

        map.put("#TISWStyle",          swIcon);
        map.put("#TISWActiveStyle",    swIcon);
        map.put("#TISWUserMsgStyle",   swIcon);
        map.put("#TISWOtherMsgStyle",  swIcon);
        map.put("#TISWDiagnosticStyle",swIcon);
        map.put("#TISWBlankStyle",     swBlankIcon);
        map.put("#TISWOfflineStyle",   swBlankIcon);
        map.put("#TISWCommFailStyle",  swBlankIcon);
        map.put("#TISWFailedStyle",    swBlankIcon);
        map.put("#TISWUnknownStyle",   swBlankIcon);

        map.put("#TISNStyle",          snIcon);
        map.put("#TISNActiveStyle",    snIcon);
        map.put("#TISNUserMsgStyle",   snIcon);
        map.put("#TISNOtherMsgStyle",  snIcon);
        map.put("#TISNDiagnosticStyle",snIcon);
        map.put("#TISNBlankStyle",     snBlankIcon);
        map.put("#TISNOfflineStyle",   snBlankIcon);
        map.put("#TISNCommFailStyle",  snBlankIcon);
        map.put("#TISNFailedStyle",    snBlankIcon);
        map.put("#TISNUnknownStyle",   snBlankIcon);

        map.put("#TISSStyle",          ssIcon);
        map.put("#TISSActiveStyle",    ssIcon);
        map.put("#TISSUserMsgStyle",   ssIcon);
        map.put("#TISSOtherMsgStyle",  ssIcon);
        map.put("#TISSDiagnosticStyle",ssIcon);
        map.put("#TISSBlankStyle",     ssBlankIcon);
        map.put("#TISSOfflineStyle",   ssBlankIcon);
        map.put("#TISSCommFailStyle",  ssBlankIcon);
        map.put("#TISSFailedStyle",    ssBlankIcon);
        map.put("#TISSUnknownStyle",   ssBlankIcon);

        map.put(MISSING_STYLE_URL,          ssIcon);
        return map;
    }

    @Override
    public void onClick(Marker marker) {
        // A position with no recorded item, such as a marker from another overlay, yields null and
        // the tap is ignored.
        SignOverlayItem overlayItem = (SignOverlayItem) overlayItemsByMarker.get(marker.getPosition());
        if (overlayItem != null) {
            startDetailReportActivity(overlayItem);
        }
    }

    /**
     * Renders the placemark through its HTML template into a string. It passes that string to
     * HTMLReportActivity together with the sign content URI and the ExtId-based content id, the
     * same pair that SignPlacemark.getPlacemark accepts to find the sign again.
     */
    private void startDetailReportActivity(SignOverlayItem overlayItem) {
        SignPlacemark p = overlayItem.getPlacemark();
        HTMLContentProvider c = new HTMLContentProvider(mapFragment.getActivity());
        String reportHTML = c.getReportHTMLFromReporter(p);
        Intent startIntent = new Intent(mapFragment.getActivity(), HTMLReportActivity.class);
        startIntent.putExtra(Extra.TITLE, mapFragment.getString(R.string.sign));
        startIntent.putExtra(HTMLReportActivity.EXTRA_HTML_DATA, reportHTML);
        startIntent.putExtra(Extra.DATA_CONTENT_URI, SignPlacemark.CONTENT_URI);
        startIntent.putExtra(Extra.DATA_CONTENT_ID, p.getContentItemId());
        mapFragment.startActivity(startIntent);
    }

    @Override
    public void asynchRefresh(String xmlFileName) {
        // Runs on the UI thread because the Google Maps camera and marker calls made during the
        // rebuild must happen there.
        mapFragment.getMyActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The map may not exist yet; in that case the rebuild is skipped, but the
                // broadcast is still sent.
                if (mapFragment.getGoogleMap() != null) {
                    reloadOverlayItems(mapFragment.getGoogleMap().getCameraPosition().target);
                }
                // Tags the broadcast with the sign content URI and the data-update type so
                // receivers can tell which data changed.
                Intent newDataIntent = new Intent(Action.DATA_UPDATE);
                newDataIntent.setDataAndType(
                        SignPlacemark.CONTENT_URI,
                        DataType.DATA_UPDATE);
                LocalBroadcastManager.
                        getInstance(mapFragment.getActivity()).
                        sendBroadcast(newDataIntent);
            }});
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

    /**
     * Removes all existing overlay markers from the map and replaces them
     * (if appropriate) with new markers reflecting the current underlying data.
     */
    private void reloadOverlayItems(LatLng center) {
        // Order matters: the old markers are removed using the previous item list before that list
        // is cleared.
        mapFragment.removeOldMarkers(this, this.overlayItems);
        this.overlayItems.clear();
        this.overlayItemsByMarker.clear();
        // At or below MIN_ZOOM_LEVEL no items are built, so zooming out past it leaves the overlay
        // empty.
        if (this.mapFragment.getGoogleMap().getCameraPosition().zoom > MIN_ZOOM_LEVEL) {
            LatLngBounds boundary =
                    this.mapFragment.getGoogleMap().getProjection().getVisibleRegion().latLngBounds;
            // Iterates the list last installed by SignPlacemarkHandler; every placemark becomes an
            // item wherever it lies.
            for (SignPlacemark p : SignPlacemark.getAllSignPlacemarks()) {
                LatLng point = new LatLng(p.getRealLatitude(), p.getRealLongitude());
                // A styleUrl that is missing from the map, or null, falls back to the
                // MISSING_STYLE_URL icon.
                Integer drawableId = this.styleMap.get(p.getStyleUrl());
                if (null == drawableId) {
                    drawableId = this.styleMap.get(MISSING_STYLE_URL);
                }
                SignOverlayItem overlayItem = new SignOverlayItem(p, drawableId);
                this.overlayItems.add(overlayItem);
            }
            // showMarkers is skipped when nothing was built, which leaves the position map empty.
            if (!this.overlayItems.isEmpty()) {
                this.overlayItemsByMarker.putAll(this.mapFragment.showMarkers(this, this.overlayItems));
            }
        }
    }

    /**
     * Returns a DefaultHandler instance capable of parsing the underlying XML file.
     *
     * @param url URL the XML underlying this overlay was received from.
     *
     * @return Parser for the underlying XML.
     */
    @Override
    public DefaultHandler getHandler(String url) {
        // Returns a new handler for each parse because the handler keeps per-document state.
        return new SignPlacemarkHandler();
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
        // Every camera change triggers a full rebuild, not an incremental update.
        reloadOverlayItems(cameraPosition.target);
    }

    /**
     * Enables or disables processing data for this overlay.
     *
     * @param enabled Enables data for this overlay if true, disables it if false.
     */
    @Override
    public void setEnabled(boolean enabled) {
        // Repeated calls with the same value do nothing, so the overlay is never registered twice
        // as a consumer or listener.
        if (this.enabled != enabled) {
            if (enabled) {
                XMLDataProvider.getInstance().addConsumer(this);
                this.mapFragment.addDynMapViewListener(this);
                // If the map is not ready yet, markers appear at the next refresh or camera
                // change.
                if (this.mapFragment.getGoogleMap() != null) {
                    reloadOverlayItems(
                            this.mapFragment.getGoogleMap().getCameraPosition().target);
                }
            }
            else {
                XMLDataProvider.getInstance().removeConsumer(this);
                this.mapFragment.removeDynMapViewListener(this);
                // Only hides the markers; the item lists stay until the next reload clears them.
                hideMarkers();
            }
            this.enabled = enabled;
        }
    }

    private void hideMarkers() {
        // Passes the positions recorded at the last rebuild, which identify this overlay's markers
        // to the fragment.
        this.mapFragment.hideMarkers(this.overlayItemsByMarker.keySet());
    }
}
