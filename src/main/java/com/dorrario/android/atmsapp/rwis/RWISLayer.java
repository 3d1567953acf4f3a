/*
 * Passes the plural RWIS label, the prefix and the "rwisLayerEnabled" key text to Layer, names
 * itself by its canonical class name, and creates a single RWISOverlay.
 */
package com.dorrario.android.atmsapp.rwis;

import com.dorrario.android.atmsapp.MapFragment;
import com.dorrario.android.atmsapp.R;
import com.dorrario.android.atmsapp.map.Layer;

/**
 * Map layer containing RWIS station data.
 */
public class RWISLayer extends Layer {
    public RWISLayer(String prefix, MapFragment mapFragment) {
        super(R.string.rwisPlural, prefix, "rwisLayerEnabled", mapFragment);
    }

    public static String getKey() {
        return RWISLayer.class.getCanonicalName();
    }

    @Override
    public void createOverlays() {
        addOverlay(new RWISOverlay(mapFragment));
    }
}
