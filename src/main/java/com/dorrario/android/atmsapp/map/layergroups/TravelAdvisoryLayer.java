/*
 * A single map layer that adds both a travel-advisory weather overlay and a traffic-advisory
 * segment overlay.
 */
package com.dorrario.android.atmsapp.map.layergroups;

import com.dorrario.android.atmsapp.MapFragment;
import com.dorrario.android.atmsapp.R;
import com.dorrario.android.atmsapp.map.Layer;
import com.dorrario.android.atmsapp.trafficadvisory.TrafficAdvisorySegmentOverlay;
import com.dorrario.android.atmsapp.traveladvisoryweather.TravelAdvisoryWeatherOverlay;

public class TravelAdvisoryLayer extends Layer {

    public static String getKey() {
        return TravelAdvisoryLayer.class.getCanonicalName();
    }

    public TravelAdvisoryLayer(final String prefix, final MapFragment mapFragment) {
        // Passes the title resource, the owning group's prefix and a fixed name string to the base
        // Layer.
        super(R.string.travelAdvisories, prefix, "trafficAdvisoryLayerEnabled", mapFragment);
    }

    @Override
    public void createOverlays() {
        // Both overlays are registered with this layer, the weather overlay first.
        addOverlay(new TravelAdvisoryWeatherOverlay(mapFragment));
        addOverlay(new TrafficAdvisorySegmentOverlay(mapFragment));
    }
}
