package com.dorrario.android.atmsapp.map;

import com.dorrario.android.atmsapp.MapFragment;
import com.dorrario.android.atmsapp.R;
import com.dorrario.android.atmsapp.tcs.arteriallinks.ArterialLinkOccupancyLayer;
import com.dorrario.android.atmsapp.tcs.arteriallinks.ArterialLinkSpeedLayer;
import com.dorrario.android.atmsapp.tcs.arteriallinks.ArterialLinkVolumeLayer;
import com.dorrario.android.atmsapp.trafficcongestion.TrafficCongestionLayer;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Represents the layer that shows the Google total traffic map.  It conflicts
 * with the other traffic layers.
 * 
 */
public class GoogleTrafficSpeedsLayer extends Layer {
  /**
   * Holds the ids of layers that conflict with this one; each id is the canonical class name
   * returned by that layer's getKey().
   */
  private static Collection<String> conflicts = new ArrayList<String>(1);

  static {
    conflicts.add(TrafficCongestionLayer.getKey());
    conflicts.add(ArterialLinkSpeedLayer.getKey());
    conflicts.add(ArterialLinkVolumeLayer.getKey());
    conflicts.add(ArterialLinkOccupancyLayer.getKey());
  }

  
  /**
   * Creates a new layer.
   * 
   * @param prefix     The prefix of the preference that stores the enabled
   *                     state of the layer.
   * @param mapFrag    The MapFragment managing this layer.
   */
  public GoogleTrafficSpeedsLayer(String prefix, MapFragment mapFrag) {
    super(R.string.googleTraffic,  prefix, "googleTrafficSpeedsLayerEnabled", mapFrag);
  }
  
  
  /**
   * Equals getLayerId() of an instance, since Layer builds its id from
   * getClass().getCanonicalName().
   */
  public static String getKey() {
    return GoogleTrafficSpeedsLayer.class.getCanonicalName();
  }
  
  
  @Override
  public void createOverlays() {
    // addOverlay reuses an overlay already registered under the same name, so this new instance
    // may be dropped.
    MapOverlay overlay = new GoogleTrafficSpeedsOverlay(mapFragment);
    addOverlay(overlay);
  }

  
  @Override
  public Collection<String> getConflictingLayers() {
    return conflicts;
  }
}
