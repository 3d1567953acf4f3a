/*
 * Builds marker options for one travel time placemark. The position comes from its microdegree
 * coordinates and the title from makeTitle. The snippet is "Route Origin " followed by the origin
 * description, or "unknown" when there is none. The placemark is kept so a tap can open its
 * report.
 */
package com.dorrario.android.atmsapp.traveltime;

import com.google.android.gms.maps.model.LatLng;
import com.dorrario.android.atmsapp.marker.BaseMarkerOptions;

public class TravelTimeOverlayItem extends BaseMarkerOptions
{
    private final TravelTimePlacemark placemark;

    public TravelTimeOverlayItem(
            TravelTimePlacemark placemark,
            int icon) {
        super(new LatLng(placemark.getDblLatitude(), placemark.getDblLongitude()),
                placemark.makeTitle(), "Route Origin " + (placemark.getOriginDescription() != null
                ? placemark.getOriginDescription() : "unknown"),  icon);
        this.placemark = placemark;
    }

    public TravelTimePlacemark getPlacemark() {
        return placemark;
    }

}
