/*
 * Plain String holder for one construction region; setters store values unchanged, and only the id
 * and description can be read back, while abbreviation, colour ID, active flag and display order
 * are set but have no getters.
 */
package com.dorrario.android.atmsapp.alert;

/**
 * Holds one construction region. Its description heads the region's section of construction
 * alerts.
 */
public class CL_ConstructionRegion {

	private String id;
	public String getId() { return this.id; }
	public void setId(String id) { this.id = id; }
	
	private String abbreviation;
	public void setAbbreviation(String abbreviation) { this.abbreviation = abbreviation; }
	
	private String description;
	public String getDescription() { return this.description; }
	public void setDescription(String description) { this.description = description; }
	
	private String displayColorID;
	public void setDisplayColorID(String displayColorID) { this.displayColorID = displayColorID; }
	
	private String isActive;
	public void setIsActive(String isActive) { this.isActive = isActive; }
	
	private String displayOrder;
	public void setDisplayOrder(String displayOrder) { this.displayOrder = displayOrder; }
}
