package com.dorrario.android.atmsapp.sign;

import com.google.android.gms.maps.model.LatLng;
import com.dorrario.android.atmsapp.marker.BaseMarkerOptions;

/**
 * Wraps a SignPlacemark and draws it onto a map as a marker item.
 */
public class SignOverlayItem extends BaseMarkerOptions {
    private SignPlacemark placemark;

    /**
     * Position is in degrees, converted from the placemark's microdegree fields. The placemark is
     * kept so a marker click can open its report.
     */
    public SignOverlayItem(SignPlacemark placemark, int drawableId) {
        super(
                new LatLng(placemark.getRealLatitude(),placemark.getRealLongitude()),
                placemark.getDisplayName(),
                "Sign",
                drawableId);
        this.placemark = placemark;
    }

    public SignPlacemark getPlacemark() {
        return placemark;
    }
}
