/*
 * Sets up the sign layer under the signs title string, the given prefix and the
 * "signsLayerEnabled" key, and creates one SignOverlay that shares its map fragment.
 */
package com.dorrario.android.atmsapp.sign;

import com.dorrario.android.atmsapp.MapFragment;
import com.dorrario.android.atmsapp.R;
import com.dorrario.android.atmsapp.map.Layer;

/**
 * Map layer containing sign data.
 */
public class SignLayer extends Layer {
    public SignLayer(String prefix, MapFragment mapFragment) {
        super(R.string.signs, prefix, "signsLayerEnabled", mapFragment);
    }

    public static String getKey() {
        return com.dorrario.android.atmsapp.sign.SignLayer.class.getCanonicalName();
    }

    @Override
    public void createOverlays() {
        addOverlay(new SignOverlay(mapFragment));
    }
}
