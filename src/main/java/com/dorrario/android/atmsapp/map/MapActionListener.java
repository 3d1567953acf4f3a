package com.dorrario.android.atmsapp.map;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Marker;

/**
 * A listener for user actions on a map.  For example, when a user
 * interacts with certain data displayed on an overlay, this listener will be notified.
 * 
 */
public interface MapActionListener {

  /**
   * Notification of the end of a possible camera-based event.  When the interaction with
   * the map camera has ended, this method is called.
   * 
   * @param position   Describes the new state of the camera.
   */
  public void onCameraChange(CameraPosition position);
  
  
  /**
   * Notifies of a click on a marker on a map overlay.
   * 
   * @param marker  Describes the marker that was clicked.
   */
  public void onClick(Marker marker);
}
