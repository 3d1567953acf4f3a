/*
 * The occupancy variant of the arterial link layer: it fixes the title, the settings key and the
 * OCCUPANCY data type, and reports which other layers can't be shown together with it.
 */
package com.dorrario.android.atmsapp.tcs.arteriallinks;

import com.dorrario.android.atmsapp.MapFragment;
import com.dorrario.android.atmsapp.R;
import com.dorrario.android.atmsapp.map.GoogleTrafficSpeedsLayer;
import com.dorrario.android.atmsapp.trafficcongestion.TrafficCongestionLayer;

import java.util.ArrayList;
import java.util.Collection;

public class ArterialLinkOccupancyLayer extends ArterialLinkLayerBase
{
    /**
     * Shared by all instances and filled once when the class loads; the initial capacity of 1
     * simply grows to hold the four keys.
     */
    private static Collection<String> conflicts = new ArrayList<String>(1);

    static
    {
        ArterialLinkOccupancyLayer.conflicts.add(GoogleTrafficSpeedsLayer.getKey());
        ArterialLinkOccupancyLayer.conflicts.add(TrafficCongestionLayer.getKey());
        ArterialLinkOccupancyLayer.conflicts.add(ArterialLinkSpeedLayer.getKey());
        ArterialLinkOccupancyLayer.conflicts.add(ArterialLinkVolumeLayer.getKey());
    }

    public ArterialLinkOccupancyLayer(final String key,
                                      final MapFragment mapFragment)
    {
        super(R.string.TcsArterialLinkOccupancy_Title,
              key,
              "TcsArterialLinkOccupancyEnabled",
              mapFragment,
              ArterialLinkOverlay.LinkDataType.OCCUPANCY);
    }
    
    public static String getKey()
    {
        // The canonical class name serves as the key, a fixed string per class.
        return ArterialLinkOccupancyLayer.class.getCanonicalName();
    }
    
    @Override
    public Collection<String> getConflictingLayers()
    {
        // Returns the same shared collection each time, so a caller that changed it would change
        // it for every instance.
        return ArterialLinkOccupancyLayer.conflicts;
    }
}
