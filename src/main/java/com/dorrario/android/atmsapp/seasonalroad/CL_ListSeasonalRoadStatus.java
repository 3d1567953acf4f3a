package com.dorrario.android.atmsapp.seasonalroad;

/**
 * Holds one seasonal road status, such as OPEN or CLOSED in its description.
 */
public class CL_ListSeasonalRoadStatus {

	private String id;
	public String getId() { return this.id; }
	public void setId(String id) { this.id = id; }
	
	private String abbreviation;
	public void setAbbreviation(String abbreviation) { this.abbreviation = abbreviation; }
	
	private String description;
	public String getDescription() { return this.description; }
	public void setDescription(String description) { this.description = description; }
}
