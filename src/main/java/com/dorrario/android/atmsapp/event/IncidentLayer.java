/*
 * A map layer for incidents and planned events whose on/off state is tied to the key
 * "incidentLayerEnabled". Its single overlay is an IncidentOverlay bound to the same map fragment.
 */
package com.dorrario.android.atmsapp.event;

import com.dorrario.android.atmsapp.MapFragment;
import com.dorrario.android.atmsapp.R;
import com.dorrario.android.atmsapp.map.Layer;

public class IncidentLayer extends Layer {
	public static String getKey() {
		return IncidentLayer.class.getCanonicalName();
	}

	public IncidentLayer(String key, MapFragment mapFragment) {
		super( R.string.incidentsAndPlannedEventsTitle, key, "incidentLayerEnabled", mapFragment );
	}

	@Override
	public void createOverlays() {
		addOverlay(new IncidentOverlay(mapFragment));
	}
}
