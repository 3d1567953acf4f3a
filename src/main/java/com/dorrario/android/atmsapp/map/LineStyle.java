package com.dorrario.android.atmsapp.map;

import android.graphics.Color;

import java.util.Hashtable;

/**
 * Contains the information for a named line style.
 * 
 */
public class LineStyle {
  /**
   * Styles are shared by id across the application; saveStyle replaces any earlier style with the
   * same id.
   */
  private static Hashtable<String, LineStyle> styleMap = 
      new Hashtable<String, LineStyle>();
  
  private String id;
  private int color;
  private int width;
  private int fill;
  
  
  /**
   * Gets the line style with the specified name
   * 
   * @param s   The name of the style to return.
   * @return The line style information.
   */
  static public LineStyle getStyle(String s) {
    return styleMap.get(s);
  }
  
  
  /**
   * Saves the style to the list of styles.
   * 
   * @param style   The style to save to the list of styles.
   */
  static public void saveStyle(LineStyle style) {
    // The id must be set first, as Hashtable throws NullPointerException for a null key.
    styleMap.put(style.id, style);
  }
  
  
  /**
   * @return The name of this line style.
   */
  public String getId() {
    return id;
  }
  
  
  /**
   * Sets the name of this line style.
   * 
   * @param s   The name of this line style.
   */
  public void setId(String s) {
    // Stored trimmed; getStyle does not trim its argument, so lookups need trimmed names.
    id = s.trim();
  }
  
  
  /**
   * @return The color of this line style.
   */
  public int getColor() {
    return color;
  }
  
  
  /**
   * Sets the color of the line style, given a hexadecimal representation.
   *  
   * @param s    The color as a hexadecimal string in "aabbggrr" order.
   */
  public void setColor(String s) {
    // KML default color format is "aabbggrr".
    s = s.trim();
    StringBuilder sb = new StringBuilder(9);
    // Reorders KML "aabbggrr" into Android "#aarrggbb": "ff0000ff" becomes "#ffff0000", opaque
    // red. Input shorter than 8 characters throws.
    sb.append('#').append(s.substring(0, 2)).append(s.substring(6, 8));
    sb.append(s.substring(4, 6)).append(s.subSequence(2, 4));
    color = Color.parseColor(sb.toString());
  }
  
  
  /**
   * @return The width of the line style.
   */
  public int getWidth() {
    return width;
  }
  
  
  /**
   * Sets the width of the line style.
   * 
   * @param s   The width of the style.
   */
  public void setWidth(String s) {
    s = s.trim();
    // Empty or blank text gives 0; other non-integer text throws NumberFormatException.
    width = (s.length() == 0) ? 0 : Integer.parseInt(s);
  }
  
  
  /**
   * @return The line style fill value.
   */
  public int getFill() {
    return fill;
  }
  
  
  /**
   * Sets the fill value of the style.
   * 
   * @param s   The fill value of the style.
   */
  public void setFill(String s) {
    s = s.trim();
    // Empty or blank text gives 0; other non-integer text throws NumberFormatException.
    fill = (s.length() == 0) ? 0 : Integer.parseInt(s);
  }
}
