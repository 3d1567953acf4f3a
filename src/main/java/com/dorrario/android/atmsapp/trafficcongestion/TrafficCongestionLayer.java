package com.dorrario.android.atmsapp.trafficcongestion;

import com.dorrario.android.atmsapp.MapFragment;
import com.dorrario.android.atmsapp.R;
import com.dorrario.android.atmsapp.map.GoogleTrafficSpeedsLayer;
import com.dorrario.android.atmsapp.map.Layer;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Overlay layer that wraps the TrafficCongestionOverlay.
 * Identical to other layers but we need to disable
 * Google's Traffic View if this is enabled.
 *
 */
public class TrafficCongestionLayer extends Layer
{
	/**
	 * Keys of layers that cannot be shown together with this one. The collection is static, so
	 * every instance returns the same object.
	 */
	private static Collection<String> conflicts; // layers that conflict with this layer

	static
	{
		conflicts = new ArrayList<String>(1);
		// Google's own traffic speeds layer conflicts because this overlay also turns on the map's
		// built-in traffic view.
		conflicts.add(GoogleTrafficSpeedsLayer.getKey());
	}

	/**
	 * Create the overlay layer for traffic congestion.
	 * @param name layer name
	 * @param mapFragment the map fragment
	 */
	public TrafficCongestionLayer(String name, MapFragment mapFragment)
	{
		super(R.string.trafficCongestion, name, "congestionLayerEnabled", mapFragment);
	}
	
	/**
	 * Get the overlay layer key constant.
	 * @return layer key
	 */
	public static String getKey()
	{
		// The class's canonical name is the key, so it stays the same for every instance.
		return TrafficCongestionLayer.class.getCanonicalName();
	}
		
	@Override
	public void createOverlays() 
	{
		// The overlay reads its URLs, zoom range and timing from the fragment's resources.
		addOverlay(new TrafficCongestionOverlay(mapFragment));
	}

	@Override
	public Collection<String> getConflictingLayers() 
	{
		return conflicts;
	}
}
