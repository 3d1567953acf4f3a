package com.dorrario.android.atmsapp.roadcondition;

import com.google.android.gms.maps.model.LatLng;
import com.dorrario.android.atmsapp.marker.BaseMarkerOptions;

/**
 * The items on the road conditions map.  Each item is for an icon on the map.
 * The overlays determine which items to display on a map view.
 */
public class RoadConditionsOverlayItem extends BaseMarkerOptions {

    private RoadConditionPlacemark placemark;

    public RoadConditionsOverlayItem(RoadConditionPlacemark placemark,
        int markerIcon) {
        // Position uses the same real coordinates the overlay tests against the visible bounds.
        // The snippet is always "Forecast".
        super(new LatLng(placemark.getRealLatitude(), placemark.getRealLongitude()),
            placemark.getDisplayName(), "Forecast", markerIcon);
        this.placemark = placemark;
    }

    /**
     * Get the road condition placemark associated with this item.
     *
     * @return The road conditions placemark.
     */
    public RoadConditionPlacemark getPlacemark() {
        return placemark;
    }
}
