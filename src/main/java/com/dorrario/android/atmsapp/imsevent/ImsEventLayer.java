/*
 * Map layer for incidents and planned events. Its one overlay is an ImsEventOverlay bound to the
 * layer's map fragment.
 */
package com.dorrario.android.atmsapp.imsevent;

import com.dorrario.android.atmsapp.MapFragment;
import com.dorrario.android.atmsapp.R;
import com.dorrario.android.atmsapp.map.Layer;

public class ImsEventLayer extends Layer {

    

    public ImsEventLayer(final String prefix, final MapFragment mapFragment) {
        super(R.string.incidentsAndPlannedEventsTitle, prefix, "IMSEventLayerEnabled", mapFragment);
    }
    
    
    
    /**
     * The canonical class name is the same for every instance, so it works as a fixed key for this
     * layer type.
     */
    public static String getKey() {
        return ImsEventLayer.class.getCanonicalName();
    }


    
    @Override
    public void createOverlays() {
        addOverlay(new ImsEventOverlay(mapFragment));
    }

}
