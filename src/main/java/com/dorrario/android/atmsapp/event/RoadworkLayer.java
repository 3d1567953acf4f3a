/*
 * A map layer for roadwork whose on/off state is tied to the key "roadworkLayerEnabled". Its
 * single overlay is a RoadworkOverlay bound to the same map fragment.
 */
package com.dorrario.android.atmsapp.event;

import com.dorrario.android.atmsapp.MapFragment;
import com.dorrario.android.atmsapp.R;
import com.dorrario.android.atmsapp.map.Layer;

public class RoadworkLayer extends Layer {
	public static String getKey() {
		return RoadworkLayer.class.getCanonicalName();
	}

	public RoadworkLayer(String key, MapFragment mapFragment) {
		super( R.string.roadworkTitle, key, "roadworkLayerEnabled", mapFragment );
	}

    @Override
	public void createOverlays() {
		addOverlay(new RoadworkOverlay(mapFragment));
	}
}
