/*
 * Draws arterial links as polylines colored by volume, speed or occupancy status. Enabling
 * registers the overlay with the XML data provider and the map fragment's view listeners and draws
 * at once if the map exists; the provider is given the resource URL, timing values and an
 * ArterialLinkPlacemarkHandler, and asynchRefresh later replaces all lines on the UI thread from
 * ArterialLinkPlacemark's static collection. Which status sets the color is one static setting for
 * every instance, changed through setLinkDataType and applied on the next draw.
 */
package com.dorrario.android.atmsapp.tcs.arteriallinks;

import android.content.res.Resources;
import android.graphics.Color;
import android.util.Log;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.dorrario.android.atmsapp.MapFragment;
import com.dorrario.android.atmsapp.R;
import com.dorrario.android.atmsapp.map.MapOverlay;
import com.dorrario.android.atmsapp.xml.XMLDataConsumer;
import com.dorrario.android.atmsapp.xml.XMLDataProvider;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.xml.sax.helpers.DefaultHandler;

public class ArterialLinkOverlay extends MapOverlay implements XMLDataConsumer {
    private static final String LOGTAG = "ArterialLinkOverlay";
    /**
     * ORed into each status color so lines are fully opaque, e.g. 0x00FF00 becomes 0xFF00FF00.
     */
    private static final int STATUS_COLOR_ALPHA = 0xFF000000;

    public static enum LinkDataType {VOLUME, SPEED, OCCUPANCY};
    /**
     * Static, so one value applies to every instance; SPEED until a layer sets another.
     */
    private static LinkDataType displayDataType = LinkDataType.SPEED;

    private final String url;
    private final int refreshInterval;
    private final int maxCacheAge;
    private final MapFragment mapFragment;
    private boolean enabled;
    /**
     * Lines now on the map, kept so they can be removed before a redraw or on disable.
     */
    private List<Polyline> polylines;

    public static void setLinkDataType(final LinkDataType type) {
        // Only stores the value; nothing is redrawn here.
        if (type != displayDataType) {
            displayDataType = type;
        }
    }

    public ArterialLinkOverlay(final MapFragment mapFragment) {
        super();
        this.mapFragment = mapFragment;
        this.enabled = false;
        final Resources resources = mapFragment.getResources();
        this.url = resources.getString(R.string.TcsArterialLinkLayer_XML_URLString);
        this.refreshInterval = resources.getInteger(R.integer.TcsArterialLink_RefreshIntervalSeconds);
        this.maxCacheAge = resources.getInteger(R.integer.TcsArterialLink_MaxCacheAgeSeconds);
        this.polylines = new ArrayList<Polyline>();
    }

    @Override
    public String getName() {
        return this.getClass().getCanonicalName();
    }

    @Override
    public void setEnabled(final boolean enabled) {
        if (this.enabled != enabled) {
            final XMLDataProvider dataProvider = XMLDataProvider.getInstance();
            if (enabled) {
                dataProvider.addConsumer(this);
                // Also listens for map view changes while enabled; the listener is removed again
                // on disable.
                this.mapFragment.addDynMapViewListener(this);
                if (this.mapFragment.getGoogleMap() != null) {
                    // Existing lines are removed first because drawPolyLine only adds.
                    this.removePolylines();
                    this.drawPolyLine();
                } else {
                    // Without a map nothing is drawn now; lines come with the next asynchRefresh.
                    Log.d(LOGTAG, "Map not still available");
                }
            } else {
                dataProvider.removeConsumer(this);
                this.mapFragment.removeDynMapViewListener(this);
                this.removePolylines();
            }
            this.enabled = enabled;
        }
    }

    @Override
    public void onCameraChange(final CameraPosition cameraPosition)
    {
    }

    @Override
    public void asynchRefresh(final String url) {
        // Removal and redraw are posted to the UI thread, where map objects are changed.
        mapFragment.getMyActivity().runOnUiThread(new Runnable() {
            public void run()
            {
                for (final Polyline polyline : ArterialLinkOverlay.this.polylines) {
                    polyline.remove();
                }
                ArterialLinkOverlay.this.polylines.clear();
                if (ArterialLinkOverlay.this.mapFragment.getGoogleMap() != null) {
                    ArterialLinkOverlay.this.drawPolyLine();
                }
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
    public DefaultHandler getHandler(final String url) {
        return new ArterialLinkPlacemarkHandler();
    }

    public void drawPolyLine() {
        // Null until a parse has stored the collection.
        final Collection<ArterialLinkPlacemark> placemarks = ArterialLinkPlacemark.getPlacemarks();
        if (placemarks != null) {
            Log.d(LOGTAG, "Received " + placemarks.size() + " arterial link items.");
            final LatLngBounds latLngBounds = this.mapFragment.getGoogleMap().getProjection().getVisibleRegion().latLngBounds;
            for (final ArterialLinkPlacemark placemark : placemarks) {
                final int[] coordinates = placemark.getCoordinates();
                final LatLng minLatLng = new LatLng(placemark.getMinLatitude() / 1.0E6, placemark.getMinLongitude() / 1.0E6);
                final LatLng maxLatLng = new LatLng(placemark.getMaxLatitude() / 1.0E6, placemark.getMaxLongitude() / 1.0E6);
                // A link needs at least four values, i.e. two points, and both bounding box
                // corners in view; a partly visible link is skipped and logged.
                if (coordinates == null || coordinates.length < 4
                    || !latLngBounds.contains(minLatLng) || !latLngBounds.contains(maxLatLng))
                {
                    Log.d(LOGTAG, "Arterial link " + placemark.getId() + " out of view");
                } else {
                    final int color = getLinkColor(placemark);
                    PolylineOptions polylineOpts = new PolylineOptions().color(color);
                    // Coordinates are flat longitude/latitude pairs in millionths of a degree.
                    for (int i = 0; i < coordinates.length - 1; i += 2) {
                        final LatLng pt = new LatLng(coordinates[i+1] / 1.0E6, coordinates[i] / 1.0E6);
                        polylineOpts.add(pt);
                    }
                    // Added without clearing the list, so callers must remove the old lines first.
                    this.polylines.add(this.mapFragment.getGoogleMap().addPolyline(polylineOpts));
                }                
            }
        }
    }

    private int getLinkColor(ArterialLinkPlacemark placemark)
    {
        int color;
        switch(displayDataType)
        {
            case VOLUME:
                // Each case reads a different status color from the placemark and forces full
                // opacity.
                color = STATUS_COLOR_ALPHA | placemark.getVolumeStatusColor();
                break;
            case SPEED:
                color = STATUS_COLOR_ALPHA | placemark.getSpeedStatusColor();
                break;
            case OCCUPANCY:
                color = STATUS_COLOR_ALPHA | placemark.getOccupancyStatusColor();
                break;
            default:
                color = Color.DKGRAY;
                break;
        }
        // Masking with 0xFFFFFFFFL prints the color as unsigned hex, so -16711936 is logged as
        // ff00ff00.
        Log.d(LOGTAG, "Drawing with color: " + Long.toString(0xFFFFFFFFL & color, 16));
        return color;
    }

    @Override
    public void onClick(final Marker marker)
    {
    }

    /**
     * Removes the lines from the map and forgets them.
     */
    private void removePolylines()
    {
        // setEnabled calls this; asynchRefresh does the same two steps inline.
        for (final Polyline polyline : ArterialLinkOverlay.this.polylines)
        {
            polyline.remove();
        }
        this.polylines.clear();
    }
}
