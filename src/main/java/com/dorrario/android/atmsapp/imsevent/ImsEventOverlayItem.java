/*
 * Wraps one ImsEventPlacemark as map marker options with its icon, so a tapped marker leads back
 * to its placemark.
 */
package com.dorrario.android.atmsapp.imsevent;

import com.google.android.gms.maps.model.LatLng;
import com.dorrario.android.atmsapp.marker.BaseMarkerOptions;

public class ImsEventOverlayItem extends BaseMarkerOptions {

    private ImsEventPlacemark placemark;

    public ImsEventOverlayItem(ImsEventPlacemark placemark, int iconResId) {
        // Placemark coordinates are stored in microdegrees
        super(new LatLng(placemark.getDblLatitude(), placemark.getDblLongitude()), placemark.makeTitle(), placemark.getEventType(), iconResId);
        this.placemark = placemark;
    }

    public ImsEventPlacemark getPlacemark() {
        return placemark;
    }

}
