/*
 * Holds one forecast line parsed from XML: a style key and a list of longitude/latitude points
 * stored as integer millionths of a degree, with a bounding box computed while parsing. A static
 * table of eight lists shares the parsed sets between the handler, which stores a list per index,
 * and the overlays, which read it by the same index.
 */
package com.dorrario.android.atmsapp.tats;

import java.util.List;
import java.util.StringTokenizer;

public class TATSPlacemark {

    /**
     * Indexed by the byte given to the handler and overlay; a slot is null until set, and an index
     * outside 0 to 7 throws ArrayIndexOutOfBoundsException.
     */
    private static List<TATSPlacemark>[] allPlacemarks = new List[8];
    private String styleUrl;
    private int[][] coordinates;
    private int minLatitude;
    private int maxLatitude;
    private int minLongitude;
    private int maxLongitude;

    /**
     * Replaces the whole list at once, so a reader gets either the previous list or the finished
     * new one.
     */
    public static synchronized void setPlacemarks(final byte idx, final List<TATSPlacemark> placemarks) {
        allPlacemarks[idx] = placemarks;
    }

    public static synchronized List<TATSPlacemark> getPlacemarks(final byte idx) {
        return allPlacemarks[idx];
    }

    public String getStyleUrl() {
        return styleUrl;
    }

    public void setStyleUrl(final String styleUrlString) {
        // Removes every "#", so " #redLine " becomes "redLine", the key LineStyle.getStyle is
        // later given.
        this.styleUrl = styleUrlString.trim().replace("#", "");
    }

    public int[][] getCoordinates() {
        return coordinates;
    }

    // Parses "lon,lat lon,lat ..." into pairs of longitude/latitude in millionths of a degree.
    public void setCoordinates(final String coordString) {
        final String trimmed = coordString.trim();
        // Empty text gives no points and a 0,0 bounding box.
        if (trimmed.length() == 0) {
            this.coordinates = new int[0][2];
            this.minLatitude = this.minLongitude = 0;
            this.maxLatitude = this.maxLongitude = 0;
        } 
        else {
        	// These start values make the first point set both the minimum and the maximum.
        	this.minLatitude = Integer.MAX_VALUE;
            this.maxLatitude = Integer.MIN_VALUE;
            this.minLongitude = Integer.MAX_VALUE;
            this.maxLongitude = Integer.MIN_VALUE;
            
            // Whitespace separates "lon,lat[,alt]" tuples, so "-80.5,25.7 -80.4,25.8,0" yields 2
            // tokens, i.e. 2 points. An altitude is ignored.
            final StringTokenizer coordTokenizer = new StringTokenizer(trimmed);
            this.coordinates = new int[coordTokenizer.countTokens()][2];
            int idx = 0;
            while (coordTokenizer.hasMoreTokens()) {
                final String[] tuple = coordTokenizer.nextToken().split(",");
                // Parsed as float and cast, which truncates toward zero and keeps only about seven
                // significant digits; "-80.5" becomes -80500000. A token without a comma throws
                // ArrayIndexOutOfBoundsException.
                this.coordinates[idx][0] = (int)(Float.parseFloat(tuple[0]) * 1E6);
                this.coordinates[idx][1] = (int)(Float.parseFloat(tuple[1]) * 1E6);
                this.maxLongitude = Math.max(this.maxLongitude, this.coordinates[idx][0]);
                this.minLongitude = Math.min(this.minLongitude, this.coordinates[idx][0]);
                this.maxLatitude = Math.max(this.maxLatitude, this.coordinates[idx][1]);
                this.minLatitude = Math.min(this.minLatitude, this.coordinates[idx][1]);
                ++idx;
            }
        }
    }
    public int getMaxLatitude() {
        return this.maxLatitude;
    }

    /**
     * Converts back to degrees, e.g. 25700000 gives 25.7.
     */
    public double getRealMaxLatitude() {
        return this.maxLatitude / 1E6D;
    }

    public int getMinLatitude() {
        return this.minLatitude;
    }

    public double getRealMinLatitude() {
        return this.minLatitude / 1E6D;
    }

    public int getMaxLongitude() {
        return this.maxLongitude;
    }

    public double getRealMaxLongitude() {
        return this.maxLongitude / 1E6D;
    }

    public int getMinLongitude() {
        return this.minLongitude;
    }

    public double getRealMinLongitude() {
        return this.minLongitude / 1E6D;
    }
}
