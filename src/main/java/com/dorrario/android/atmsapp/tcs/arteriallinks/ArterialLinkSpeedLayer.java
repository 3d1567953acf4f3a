/*
 * Map layer for arterial link speeds that passes its title resource, preference name and the SPEED
 * data type to ArterialLinkLayerBase. It reports the Google traffic speeds, traffic congestion,
 * arterial volume and arterial occupancy layers as conflicting.
 */
package com.dorrario.android.atmsapp.tcs.arteriallinks;

import com.dorrario.android.atmsapp.MapFragment;
import com.dorrario.android.atmsapp.R;
import com.dorrario.android.atmsapp.map.GoogleTrafficSpeedsLayer;
import com.dorrario.android.atmsapp.trafficcongestion.TrafficCongestionLayer;

import java.util.ArrayList;
import java.util.Collection;

public class ArterialLinkSpeedLayer extends ArterialLinkLayerBase
{
	private static Collection<String> conflicts;

	static
	{
		conflicts = new ArrayList<String>();
		conflicts.add(GoogleTrafficSpeedsLayer.getKey());
		conflicts.add(TrafficCongestionLayer.getKey());
		conflicts.add(ArterialLinkVolumeLayer.getKey());
		conflicts.add(ArterialLinkOccupancyLayer.getKey());
	}

	public ArterialLinkSpeedLayer(String key, MapFragment parent)
	{
		super(
			R.string.TcsArterialLinkSpeed_Title,
			key,
			"TcsArterialSpeedEnabled",
			parent,
			ArterialLinkOverlay.LinkDataType.SPEED
		);
	}

	public static String getKey()
	{
		// The canonical class name is the key that other layers put in their own conflict lists to
		// name this one.
		return ArterialLinkSpeedLayer.class.getCanonicalName();
	}

	public Collection<String> getConflictingLayers()
	{
		// Every caller gets the same shared static collection.
		return conflicts;
	}
}
