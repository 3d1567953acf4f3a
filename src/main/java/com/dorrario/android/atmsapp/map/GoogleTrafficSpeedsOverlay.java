/*
 * Turns the Google map's own traffic display on or off for the map held by the given MapFragment
 * when the owning layer changes visibility; camera and marker events are ignored.
 */
package com.dorrario.android.atmsapp.map;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Marker;
import com.dorrario.android.atmsapp.MapFragment;

public class GoogleTrafficSpeedsOverlay extends MapOverlay {
  private final MapFragment mapFragment;
  

  public GoogleTrafficSpeedsOverlay(MapFragment mapFrag) {
    super();
    mapFragment = mapFrag;
  }
  
  
  public String getName() {
    return this.getClass().getCanonicalName();
  }
  
  
  public void setEnabled(boolean enabled) {
    GoogleMap map = mapFragment.getGoogleMap();
    // With no map available yet, the call does nothing and the requested state is not kept for
    // later.
    if (map != null) {
      map.setTrafficEnabled(enabled);
    }
  }
  

  public void onCameraChange(CameraPosition position) {
    //Do nothing
  }


  public void onClick(Marker marker) {
    //Do nothing
  }

}
