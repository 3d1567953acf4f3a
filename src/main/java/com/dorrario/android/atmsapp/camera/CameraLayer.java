package com.dorrario.android.atmsapp.camera;

import com.dorrario.android.atmsapp.MapFragment;
import com.dorrario.android.atmsapp.R;
import com.dorrario.android.atmsapp.map.Layer;

/**
 * This class is the map overlay layer for cameras in the map view.
 */
public class CameraLayer extends Layer {

    public CameraLayer(String prefix, MapFragment mapFragment) {
        // The title resource, the given string and the preference-style key are passed unchanged
        // to the base layer.
        super(R.string.cameras, prefix, "cameraLayerEnabled", mapFragment);
    }      
    
    public static String getKey() {       
        return CameraLayer.class.getCanonicalName();
    }
                   
    @Override
    public void createOverlays() {
        // This layer holds exactly one overlay, the camera overlay.
        addOverlay(new VCSOverlay(mapFragment));
    }
}
