/*
 * Holds one travel advisory segment parsed from KML: an id, a style reference, and a polyline
 * stored as integer millionths of a degree together with its bounding box. The handler fills each
 * instance through the string setters and publishes the whole list through setAllPlacemarks, which
 * the overlay reads through getAllPlacemarks when drawing. The bounds change only inside
 * setCoordinates.
 */
package com.dorrario.android.atmsapp.trafficadvisory;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

public class TrafficAdvisorySegmentPlacemark
{

    private static List<TrafficAdvisorySegmentPlacemark> allPlacemarks = new ArrayList<TrafficAdvisorySegmentPlacemark>(0);

    public static synchronized List<TrafficAdvisorySegmentPlacemark> getAllPlacemarks()
    {
    	// Returns the stored list itself; the handler publishes a new list on each parse instead
    	// of changing this one.
    	return allPlacemarks;
    }

    public static synchronized void setAllPlacemarks(List<TrafficAdvisorySegmentPlacemark> placemarks)
    {
    	allPlacemarks = placemarks;
    }

    private int id;
    private String styleUrl;
    private int[][] coordinates; //the degrees stored as coordinates * 10^6;  [i][0] = longitude, [i][1] = latitude
    private int maxLatitude;
    private int minLatitude;
    private int maxLongitude;
    private int minLongitude;
    
    public int getId()
    {
    	return id;
    }
    public void setId(String value)
    {
    	id = Integer.parseInt(value.trim());
    }
    
    public String getStyleUrl()
    {
    	return styleUrl;
    }
    public void setStyleUrl(String value)
    {
    	// Removes every '#', so "#red" becomes "red" and matches a Style id attribute.
    	styleUrl = value.trim().replace("#", "");
    }
    
    public int[][] getCoordinates()
    {
    	return coordinates;
    }
    
    //Parses "longitude,latitude[,altitude]" tuples separated by whitespace
    public void setCoordinates(String value)
    {
    	String coordinatesString = value.trim();
    	int countString = coordinatesString.length();
    	if(countString == 0)
    	{
    		// Empty text gives zero points and sets every bound to zero instead of leaving the
    		// sentinels below.
    		coordinates = new int[0][2];
    		maxLatitude = 0;
    		minLatitude = 0;
    		maxLongitude = 0;
    		minLongitude = 0;
    	}
    	else
    	{
    		// The bounds start at the opposite extremes so the first point sets them; points
    		// (-117.5,33.8) and (-117.4,33.9) give minLongitude -117500000 and maxLatitude
    		// 33900000.
    		maxLatitude = Integer.MIN_VALUE;
    		minLatitude = Integer.MAX_VALUE;
    		maxLongitude = Integer.MIN_VALUE;
    		minLongitude = Integer.MAX_VALUE;
    		
    		// StringTokenizer skips empty tokens, so a run of whitespace is one separator. Each
    		// token is one point; an altitude after the latitude is ignored.
    		StringTokenizer tokenizer = new StringTokenizer(coordinatesString);
    		// One row per whitespace-separated token, so the number of rows equals the number of
    		// points.
    		coordinates = new int[tokenizer.countTokens()][2];
    		
    		int count = 0;
    		while(tokenizer.hasMoreTokens())
    		{
    			String[] tuple = tokenizer.nextToken().split(",");
    			// The value is parsed as a float and then scaled, so "-117.5" gives -117500000.
    			coordinates[count][0] = ((int)(Float.parseFloat(tuple[0]) * 1E06));
    			coordinates[count][1] = ((int)(Float.parseFloat(tuple[1]) * 1E06));

    			maxLongitude = Math.max(maxLongitude, coordinates[count][0]);
    			minLongitude = Math.min(minLongitude, coordinates[count][0]);
    			maxLatitude = Math.max(maxLatitude, coordinates[count][1]);
    			minLatitude = Math.min(minLatitude, coordinates[count][1]);

    			count++;
    		}//more elements in token list
    	}//coordinates length is not 0

    }
    
	public int getMaxLatitude()
	{
		return maxLatitude;
	}
	
	public int getMinLatitude()
	{
		return minLatitude;
	}
	
	public int getMaxLongitude()
	{
		return maxLongitude;
	}
	
	public int getMinLongitude()
	{
		return minLongitude;
	}
}
