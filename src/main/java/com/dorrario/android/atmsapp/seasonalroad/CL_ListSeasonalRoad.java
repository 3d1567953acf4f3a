package com.dorrario.android.atmsapp.seasonalroad;

/**
 * Holds one seasonal road. imagePath is either "~/" plus a path relative to the image base URL,
 * or an absolute URL.
 */
public class CL_ListSeasonalRoad {

	private String id;
	public String getId() { return this.id; }
	public void setId(String id) { this.id = id; }
	
	private String abbreviation;
	public void setAbbreviation(String abbreviation) { this.abbreviation = abbreviation; }
	
	private String description;
	public void setDescription(String description) { this.description = description; }
	
	private String imageName;
	public void setImageName(String imageName) { this.imageName = imageName; }
	
	private String imagePath;
	public String getImagePath() { return this.imagePath; }
	public void setImagePath(String imagePath) { this.imagePath = imagePath; }
	
	private String dateCreated;
	public void setDateCreated(String dateCreated) { this.dateCreated = dateCreated; }
	
	private String lastUpdated;
	public void setLastUpdated(String lastUpdated) { this.lastUpdated = lastUpdated; }
}
