package com.dorrario.android.atmsapp.map;

import android.util.Pair;

/**
 * Represents an entry in a map legend.
 * 
 */
public class LegendEntry {
  
  // The color of the entry and the text description for the entry. 
  private Pair<Integer, String> entry;
  
  
  /**
   * Creates a new legend entry.
   * 
   * @param color        The color associated with the entry.
   * @param description  The description of the entry.  This is usually a text
   *                       string of a numeric value of some range.  For example,
   *                       "15-20", or "50".
   */
  public LegendEntry(int color, String description) {
    // The color is boxed into the Pair; getColor unboxes it back to an int.
    entry = new Pair<Integer, String>(color, description);
  }
  
  
  /**
   * @return The color associated with this legend entry.
   */
  public int getColor() {
    return entry.first.intValue();
  }
  
  
  /**
   * @return The description associated with this legend entry.
   */
  public String getDescription() {
    return entry.second;
  }
}
