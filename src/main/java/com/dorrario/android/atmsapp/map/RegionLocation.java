/*
 * Describes a named map region by center, span and zoom, and keeps a static registry of regions
 * keyed by name in definition order. define parses one comma-separated line into a region and
 * stores it, replacing any earlier region with the same name; getDefault looks up the entry named
 * "Statewide".
 */
package com.dorrario.android.atmsapp.map;

import java.util.LinkedHashMap;
import java.util.Map;

public class RegionLocation {
  private static Map<String, RegionLocation> allRegionLocations = new LinkedHashMap<String, RegionLocation>();

  private String name;
  private double latitudeCenter;
  private double longitudeCenter;
  private double latitudeSpan;
  private double longitudeSpan;
  private float zoom;
  

  public RegionLocation(String s) {
    parse(s);
  }

  public RegionLocation(String name, double latCenter, double longCenter,
      double latSpan, double longSpan, float zoom) {
    this.name = name;
    this.latitudeCenter = latCenter;
    this.longitudeCenter = longCenter;
    this.latitudeSpan = latSpan;
    this.longitudeSpan = longSpan;
    this.zoom = zoom;
  }
  
  /**
   * Expects name,latCenter,longCenter,latSpan,longSpan and an optional zoom; the four numbers are
   * parsed as float and then widened to double, so they keep only float precision. A missing or
   * unparsable zoom falls back to 10, so "A,1,2,3,4" gets zoom 10.0, while fewer than five parts
   * or a bad coordinate throws.
   */
  public void parse(String s) {
    String[] parts = s.split(",");
    name = parts[0];
    latitudeCenter = Float.parseFloat(parts[1]);
    longitudeCenter = Float.parseFloat(parts[2]);
    latitudeSpan = Float.parseFloat(parts[3]);
    longitudeSpan = Float.parseFloat(parts[4]);

    try {
      zoom = Float.parseFloat(parts[5]);
    }
    catch (Exception ex) {
      zoom = (float) 10.0;
    }
  }

  /**
   * Writes fields in the same order parse reads them and always includes zoom, so the result can
   * be passed back to define.
   */
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append(name).append(',');
    sb.append(Double.toString(latitudeCenter)).append(',');
    sb.append(Double.toString(longitudeCenter)).append(',');
    sb.append(Double.toString(latitudeSpan)).append(',');
    sb.append(Double.toString(longitudeSpan));
    sb.append(',').append(Float.toString(zoom));

    return sb.toString();
  }

  synchronized public static void define(String definition) {
    RegionLocation s = new RegionLocation(definition);
    allRegionLocations.put(s.name, s);
  }

  public static RegionLocation getDefault() {
    return allRegionLocations.get("Statewide");
  }

  public static Map<String, RegionLocation> getAllRegionLocations() {
    return allRegionLocations;
  }
  
  public String getName() {
    return name;
  }
  
  public double getLatitudeCenter() {
    return latitudeCenter;
  }

  public double getLatitudeSpan() {
    return latitudeSpan;
  }

  public double getLongitudeCenter() {
    return longitudeCenter;
  }

  public double getLongitudeSpan() {
    return longitudeSpan;
  }
  
  public float getZoom() {
    return zoom;
  }
}
