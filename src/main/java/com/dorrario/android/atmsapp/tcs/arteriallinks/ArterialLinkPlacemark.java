package com.dorrario.android.atmsapp.tcs.arteriallinks;

import android.net.Uri;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Parsed arterial link segment. Coordinates and bounds are integer degrees * 10^6, and colors are
 * ints read from hex text.
 */
public class ArterialLinkPlacemark
{
	public final static Uri CONTENT_URI = Uri.parse("content://com.dorrario.atmsapp.tcs.arteriallink");

    /**
     * Shared list that the handler replaces after each parse. It is read and written only through
     * the two synchronized methods below.
     */
    private static List<ArterialLinkPlacemark> allArterialLinks = new ArrayList<>();

    //Replaces the contents of allArterialLinks with the given collection of parsed placemarks
    //This method synchronized b/c allArterialLinks is not a concurrent collection object, this is to prevent collection modification exceptions from simultaneous modification/traversal
    public static synchronized void setPlacemarks(Collection<ArterialLinkPlacemark> linkPlacemarks)
    {
    	allArterialLinks.clear();
    	allArterialLinks.addAll(linkPlacemarks);
    }

    //Returns a shallow copy containing references to the individual ArterialLink objects in the master list, this prevents the caller or a future caller from causing a concurrent modification exception
    //This method synchronized b/c allArterialLinks is not a concurrent collection object, this is to prevent collection modification exceptions from simultaneous modification/traversal
    public static synchronized Collection<ArterialLinkPlacemark> getPlacemarks()
    {
    	Collection<ArterialLinkPlacemark> collectionCopy = new ArrayList<ArterialLinkPlacemark>(allArterialLinks.size());
    	collectionCopy.addAll(allArterialLinks);
    	return collectionCopy;
    }

    private int id;            //Segment identifier
    private String description;    //Segment description
    private int [] coordinates;    //polyline, even indexes (starting w/0) represent longitude (-180 - 180) and odd indexes represent latitude (-90 - 90)stored as degrees * 10^6
    private int maxLatitude;    //Maximum latitude in coordinates for easy map boxing
    private int minLatitude;    //Minimum latitude in coordinates for easy map boxing
    private int maxLongitude;    //Maximum longitude in coordinates for easy map boxing
    private int minLongitude;    //Minimum longitude in coordinates for easy map boxing
    private int volumeStatusColor;    //ARGB color for volume
    private int	occupancyStatusColor;	//ARGB color for occupancy
    private int speedStatusColor;            //ARGB color for speed

    public int getId()
    {
    	return id;
    }
    public void setId(String value)
    {
    	id = Integer.parseInt(value);
    }

    public String getDescription()
    {
    	return description;
    }
    public void setDescription(String value)
    {
    	description = value;
    }

    public int[] getCoordinates()
    {
    	// Return a copy so callers cannot change the stored polyline.
    	int [] coordinatesCopy = new int[coordinates.length];
    	System.arraycopy(coordinates, 0, coordinatesCopy, 0, coordinates.length);
    	return coordinatesCopy;
    }
    /**
     * Parses text such as "-77.5,38.9 -77.4,39.0" into [-77500000, 38900000, -77400000, 39000000]
     * and sets the bounds to lon -77500000..-77400000 and lat 38900000..39000000.
     */
    public void setCoordinates(String value)
    {
    	// Trim so leading or trailing whitespace does not yield an empty first or last token.
    	String xmlString = value.trim();

    	int xmlStringCount = xmlString.length();
    	// Empty text becomes a single point at 0,0 with all bounds 0, so callers always get at
    	// least one pair.
    	if (xmlStringCount == 0)
   	 	{
    		coordinates = new int[2];
   			coordinates[0] = 0;
	   	   coordinates[1] = 0;
	   	   minLatitude = 0;
	   	   minLongitude = 0;
	   	   maxLatitude = 0;
	   	   maxLongitude = 0;

   	 	}
    	else
    	{
	    	// Seed the bounds with opposite extremes so the first pair sets all four.
	    	maxLatitude = Integer.MIN_VALUE;
	    	minLatitude = Integer.MAX_VALUE;
	    	maxLongitude = Integer.MIN_VALUE;
	    	minLongitude = Integer.MAX_VALUE;

	    	// Each run of whitespace or commas is one separator. Tokens alternate longitude, latitude.
	    	String [] coordinatePairs = xmlString.split("[\\s,]+");
	    	coordinates = new int[coordinatePairs.length];

	    	for (int count = 0; count < coordinatePairs.length; count += 2)
	    	{
	        	// Truncating cast: 38.9000005 gives 38900000.
	        	coordinates[count] = (int)(Double.parseDouble(coordinatePairs[count]) * 1000000);
	        	coordinates[count + 1] = (int)(Double.parseDouble(coordinatePairs[count + 1]) * 1000000);

	        	minLatitude = Math.min(minLatitude, coordinates[count+1]);
	        	maxLatitude = Math.max(maxLatitude, coordinates[count+1]);
	        	minLongitude = Math.min(minLongitude, coordinates[count]);
	        	maxLongitude = Math.max(maxLongitude, coordinates[count]);

	      }
    	} //not 0 coordinates
    }

    public int getVolumeStatusColor()
    {
    	return volumeStatusColor;
    }
    public void setVolumeStatusColor(String value)
    {
    	// The text is hexadecimal without a prefix, e.g. "00FF00" gives 0x0000FF00.
    	volumeStatusColor = Integer.parseInt(value, 16);
    }

	public int getOccupancyStatusColor()
	{
		return occupancyStatusColor;
	}
	public void setOccupancyStatusColor(String value)
	{
		occupancyStatusColor = Integer.parseInt(value, 16);
	}

	public int getSpeedStatusColor()
   	{
   		return speedStatusColor;
   	}
   	public void setSpeedStatusColor(String value)
   	{
   		speedStatusColor = Integer.parseInt(value, 16);
   	}

    public int getMinLatitude()
    {
    	return minLatitude;
    }

    public int getMinLongitude()
    {
    	return minLongitude;
    }

    public int getMaxLatitude()
    {
    	return maxLatitude;
    }

    public int getMaxLongitude()
    {
    	return maxLongitude;
    }
}
