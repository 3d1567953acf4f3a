package com.dorrario.android.atmsapp.trafficcongestion;

import com.dorrario.android.atmsapp.util.TimestampUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * Container for a traffic congestion placemark.
 */
public class TrafficCongestionPlacemark 
{
	/**
	 * Shared by all instances and keyed by zoom level. The handler for each level replaces that
	 * level's list when it finishes a document.
	 */
	private static Map<Integer, List<TrafficCongestionPlacemark>> allPlacemarks =
		new HashMap<Integer, List<TrafficCongestionPlacemark>>();
	
	private String displayName;
	private String description;
	private String styleId;
	private int[][] coordinates;
	private int zoomLevel;
	private int maxLatitude, minLatitude;	// in microdegrees
	private int maxLongitude, minLongitude;	// in microdegrees
	private int orgId;
	private int intId;
	private int extId;
	private String tmddLinkTypeName;
	private String roadwayName;
	private String trafficDirection;
	private String sampleTime;
	private String lastUpdated;

	/**
	 * Clear all placemark information.
	 */
	public static void clearAllPlacemarks()
	{
		// Afterwards getPlacemarks returns null for every level, so the overlay requests data
		// again on the next camera change.
		allPlacemarks.clear();
	}

	/**
	 * Set the placemarks for a zoom level.
	 * @param zoomLevel the zoom level
	 * @param placemarks the new placemarks
	 */
	public static void setPlacemarks(int zoomLevel, List<TrafficCongestionPlacemark> placemarks)
	{
		// Replaces any list already stored for this level. The list is stored as passed in.
		allPlacemarks.put(zoomLevel, placemarks);
	}
	
	/**
	 * Get the placemarks for a zoom level.
	 * @param zoomLevel the zoom level
	 * @return placemarks, or null if none are loaded
	 */
	public static List<TrafficCongestionPlacemark> getPlacemarks(int zoomLevel)
	{
		// A null result means the level has not been loaded. The overlay uses that to decide
		// whether to fetch.
		return allPlacemarks.get(zoomLevel);
	}
	
	/**
	 * Dummy constructor.
	 */
	public TrafficCongestionPlacemark()
	{
	}
	
	/**
	 * Get the traffic name.
	 * @return traffic name
	 */
	public String getDisplayName() 
	{
		return displayName;
	}

	/**
	 * Set traffic name.
	 * @param displayName traffic name (can't be null)
	 */
	public void setDisplayName(String displayName)
	{
		this.displayName = displayName.trim();
	}

	/**
	 * Get the traffic description.
	 * @return traffic description
	 */
	public String getDescription() 
	{
		return description;
	}

	/**
	 * Set traffic description.
	 * @param description traffic description (can't be null)
	 */
	public void setDescription(String description) 
	{
		this.description = description.trim();
	}

	/**
	 * Get the traffic STYLE ID.
	 * @return traffic STYLE ID
	 */
	public String getStyleId()
	{
		return styleId;
	}

	/**
	 * Set traffic STYLE id.
	 * @param styleId traffic STYLE id (can't be null)
	 */
	public void setStyleId(String styleId)
	{
		// A KML styleUrl refers to a style by "#id", so removing the "#" leaves the bare id. For
		// example, "#slow" becomes "slow".
		this.styleId = styleId.trim().replace("#", "");
	}

	/**
	 * Get the traffic coordinates.
	 * @return traffic coordinates
	 */
	public int[][] getCoordinates() 
	{
		return coordinates;
	}

	/**
	 * Set traffic coordinates.
	 * @param coordinatesString traffic coordinates (can't be null)
	 */
	public void setCoordinates(String coordinatesString)
	{
		coordinatesString = coordinatesString.trim();
		if (coordinatesString.length() == 0) {	// empty coordinate list
			// Empty input gives no points, and all four bounds are 0.
			this.coordinates = new int[0][2];
			this.maxLatitude = 0;
			this.minLatitude = 0;
			this.maxLongitude = 0;
			this.minLongitude = 0;
		} else {
			// The bounds start at the opposite extremes, so the first point sets all four of them.
			this.maxLatitude = Integer.MIN_VALUE;
			this.minLatitude = Integer.MAX_VALUE;
			this.maxLongitude = Integer.MIN_VALUE;
			this.minLongitude = Integer.MAX_VALUE;

			// The input is read as "longitude,latitude[,altitude]" tuples, separated by
			// whitespace. There is one row per tuple; an altitude is ignored.
			StringTokenizer tokenizer = new StringTokenizer(coordinatesString);
			this.coordinates = new int[tokenizer.countTokens()][2];
			int i = 0;
			while (tokenizer.hasMoreTokens()) {
				String[] tuple = tokenizer.nextToken().split(",");
				// Degrees are converted to microdegrees. For example, "-77.5" becomes -77500000.
				coordinates[i][0] = (int)(Float.parseFloat(tuple[0]) * 1E6);
				coordinates[i][1] = (int)(Float.parseFloat(tuple[1]) * 1E6);
				maxLongitude = Math.max(maxLongitude, coordinates[i][0]);
				minLongitude = Math.min(minLongitude, coordinates[i][0]);
				maxLatitude = Math.max(maxLatitude, coordinates[i][1]);
				minLatitude = Math.min(minLatitude, coordinates[i][1]);
				i++;
			}
		}
	}

	/**
	 * Get maximum latitude.
	 * @return maximum latitude (microdegrees)
	 */
	public int getMaxLatitude() 
	{
		return maxLatitude;
	}

	/**
	 * Get minimum latitude.
	 * @return minimum latitude (microdegrees)
	 */
	public int getMinLatitude()
	{
		return minLatitude;
	}

	/**
	 * Get maximum longitude.
	 * @return maximum longitude (microdegrees)
	 */
	public int getMaxLongitude() 
	{
		return maxLongitude;
	}

	/**
	 * Get minimum longitude.
	 * @return minimum longitude (microdegrees)
	 */
	public int getMinLongitude() 
	{
		return minLongitude;
	}

	/**
	 * Get the Organization ID.
	 * @return the Organization ID
	 */
	public int getOrgId() 
	{
		return orgId;
	}

	/**
	 * Set the Organization ID.
	 * @param orgId Organization ID
	 */
	public void setOrgId(String orgId) 
	{
		// Throws NumberFormatException if the trimmed text is not an integer. The same applies to
		// IntId, ExtId and ZoomLevel.
		this.orgId = Integer.parseInt(orgId.trim());
	}

	/**
	 * Get the Internal ID.
	 * @return the Internal ID
	 */
	public int getIntId() 
	{
		return intId;
	}

	/**
	 * Set the Internal ID.
	 * @param intId Internal ID
	 */
	public void setIntId(String intId) 
	{
		this.intId = Integer.parseInt(intId.trim());
	}

	/**
	 * Get the External ID.
	 * @return the External ID
	 */
	public int getExtId() 
	{
		return extId;
	}

	/**
	 * Set the External ID.
	 * @param extId External ID
	 */
	public void setExtId(String extId) 
	{
		this.extId = Integer.parseInt(extId.trim());
	}

	
	/**
	 * Get the Zoom Level.
	 * @return the Zoom Level
	 */
	public int getZoomLevel()
	{
		return zoomLevel;
	}

	/**
	 * Set the Zoom Level.
	 * @param zoomLevel Zoom Level
	 */
	public void setZoomLevel(String zoomLevel) 
	{
		this.zoomLevel = Integer.parseInt(zoomLevel.trim());
	}
	
	/**
	 * Get the TMDD Link Type Name.
	 * @return the TMDD Link Type Name
	 */
	public String getTmddLinkTypeName() 
	{
		return tmddLinkTypeName;
	}

	/**
	 * Set the TMDD Link Type Name.
	 * @param tmddLinkTypeName TMDD Link Type Name
	 */
	public void setTmddLinkTypeName(String tmddLinkTypeName) 
	{
		this.tmddLinkTypeName = tmddLinkTypeName.trim();
	}

	/**
	 * Get the Roadway Name.
	 * @return the Roadway Name
	 */
	public String getRoadwayName() 
	{
		return roadwayName;
	}

	/**
	 * Set the Roadway Name.
	 * @param roadwayName Roadway Name
	 */
	public void setRoadwayName(String roadwayName) 
	{
		this.roadwayName = roadwayName.trim();
	}

	/**
	 * Get the Traffic Direction.
	 * @return the Traffic Direction
	 */
	public String getTrafficDirection() {
		return trafficDirection;
	}

	/**
	 * Set the Traffic Direction.
	 * @param trafficDirection Traffic Direction
	 */
	public void setTrafficDirection(String trafficDirection) 
	{
		this.trafficDirection = trafficDirection.trim();
	}

	/**
	 * Get the Sample Time.
	 * @return the Sample Time
	 */
	public String getSampleTime() 
	{
		// The raw text is stored and formatted only when read.
		return TimestampUtil.format(sampleTime, false);
	}

	/**
	 * Set the Sample Time.
	 * @param sampleTime Sample Time
	 */
	public void setSampleTime(String sampleTime) 
	{
		this.sampleTime = sampleTime.trim();
	}

	/**
	 * Get the Last Updated.
	 * @return the Last Updated
	 */
	public String getLastUpdated() 
	{
		return TimestampUtil.format(lastUpdated, false);
	}

	/**
	 * Set the Last Updated.
	 * @param lastUpdated Last Updated
	 */
	public void setLastUpdated(String lastUpdated) 
	{
		this.lastUpdated = lastUpdated.trim();
	}
}
