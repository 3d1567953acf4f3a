/*
 * Wraps a VCSPlacemark as map marker options at its real latitude and longitude, titled with its
 * display name. It keeps the placemark so VCSOverlay.onClick can open that camera's report or
 * video.
 */
package com.dorrario.android.atmsapp.camera;

import com.google.android.gms.maps.model.LatLng;
import com.dorrario.android.atmsapp.marker.BaseMarkerOptions;

public class VCSOverlayItem extends BaseMarkerOptions {
    private VCSPlacemark placemark;
    public VCSOverlayItem(VCSPlacemark placemark, int iconResourceId) {
        super(new LatLng(placemark.getRealLatitude(), placemark.getRealLongitude()), 
                placemark.getDisplayName(), "Camera", iconResourceId);
        this.placemark = placemark;
    }
    
    public VCSPlacemark getPlaceMark() {
        return placemark;
    }
}
