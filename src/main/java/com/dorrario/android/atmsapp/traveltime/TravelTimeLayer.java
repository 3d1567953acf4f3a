package com.dorrario.android.atmsapp.traveltime;

import com.dorrario.android.atmsapp.MapFragment;
import com.dorrario.android.atmsapp.R;
import com.dorrario.android.atmsapp.map.Layer;

public class TravelTimeLayer extends Layer
{
    /**
     * Passes the title resource, group prefix and enable-setting key to Layer. Its only overlay is
     * added in createOverlays.
     */
    public TravelTimeLayer (String prefix, MapFragment mapFragment) {
        super(R.string.travelTimes, prefix, "travelTimeLayerEnabled", mapFragment);
    }

    public static String getKey() {
        return TravelTimeLayer.class.getCanonicalName();
    }

    public void createOverlays() {
        addOverlay(new TravelTimeOverlay(mapFragment));
    }
}
