package com.dorrario.android.atmsapp.map;

import java.io.Serializable;

/**
 * Base class for objects added to maps that are persistent over interactions.  This
 * class implements {@code MapActionListener} to receive user actions on the map.
 * 
 */
public abstract class MapOverlay implements MapActionListener, Serializable {
  public static final int MIN_ZOOM_LEVEL = 5;
  
  
  /**
   * @return  A value that uniquely identifies this overlay in within the application.
   */
  public abstract String getName();


  /**
   * @param   enabled If true, makes the overlay data displayable on the map.
   */
  public abstract void setEnabled(boolean enabled);
}
