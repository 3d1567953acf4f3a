// Stand-in for Google Maps Android API (play-services-maps): screen/map projection of a camera.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

public final class Projection {
    private final CameraPosition camera;

    Projection(CameraPosition camera) {
        this.camera = camera;
    }

    /**
     * The stand-in has no screen: it shows about one 256-pixel tile's worth around the target,
     * i.e. 360 / 2^zoom degrees of longitude, and the matching Mercator height in latitude.
     */
    public VisibleRegion getVisibleRegion() {
        double lngSpan = 360.0 / Math.pow(2.0, camera.zoom);
        double lat = camera.target.latitude;
        double lng = camera.target.longitude;
        double halfLat = lngSpan * Math.cos(Math.toRadians(lat)) / 2.0;
        LatLngBounds bounds;
        if (lngSpan >= 360.0) {
            bounds = new LatLngBounds(new LatLng(lat - halfLat, -180.0),
                    new LatLng(lat + halfLat, Math.nextDown(180.0)));
        } else {
            bounds = new LatLngBounds(new LatLng(lat - halfLat, lng - lngSpan / 2.0),
                    new LatLng(lat + halfLat, lng + lngSpan / 2.0));
        }
        return new VisibleRegion(bounds);
    }
}
