/*
 * Holds one seasonal road closure record, filled only through setters, with every value kept as a
 * String. The two ID fields for road and status are the only links to other records. Getters exist
 * for the closure ID, the day-time flag, the title, description and additional info, and the two
 * linking IDs. The user, date, active and order fields can only be set.
 */
package com.dorrario.android.atmsapp.seasonalroad;

/**
 * Holds one seasonal road closure, linked to its road and its status by ID. Every value is
 * trimmed element text, or null when the element was absent.
 */
public class CL_SeasonalRoadClosure {

	/**
	 * The class does not override equals or hashCode, so two closures with the same ID still
	 * compare by identity.
	 */
	private String seasonalRoadClosureID;
	public String getSeasonalRoadClosureID() { return this.seasonalRoadClosureID; }
	public void setSeasonalRoadClosureID(String seasonalRoadClosureID) { this.seasonalRoadClosureID = seasonalRoadClosureID; }
	
	/**
	 * The value is kept as raw text, so a caller that wants a boolean must read it; null means the
	 * element was missing.
	 */
	private String isDayTimeOnly;
	public String getIsDayTimeOnly() { return this.isDayTimeOnly; }
	public void setIsDayTimeOnly(String isDayTimeOnly) { this.isDayTimeOnly = isDayTimeOnly; }
	
	private String closureTitle;
	public String getClosureTitle() { return this.closureTitle; }
	public void setClosureTitle(String closureTitle) { this.closureTitle = closureTitle; }
	
	private String closureDescription;
	public String getClosureDescription() { return this.closureDescription; }
	public void setClosureDescription(String closureDescription) { this.closureDescription = closureDescription; }
	
	private String closureAdditionalInfo;
	public String getClosureAdditionalInfo() { return this.closureAdditionalInfo; }
	public void setClosureAdditionalInfo(String closureAdditionalInfo) { this.closureAdditionalInfo = closureAdditionalInfo; }
	
	private String seasonalRoadID;
	public String getSeasonalRoadID() { return this.seasonalRoadID; }
	public void setSeasonalRoadID(String seasonalRoadID) { this.seasonalRoadID = seasonalRoadID; }
	
	private String seasonalRoadStatusID;
	public String getSeasonalRoadStatusID() { return this.seasonalRoadStatusID; }
	public void setSeasonalRoadStatusID(String seasonalRoadStatusID) { this.seasonalRoadStatusID = seasonalRoadStatusID; }
	
	private String createdByUser;
	public void setCreatedByUser(String createdByUser) { this.createdByUser = createdByUser; }
	
	private String updatedByUser;
	public void setUpdatedByUser(String updatedByUser) { this.updatedByUser = updatedByUser; }
	
	private String dateCreated;
	public void setDateCreated(String dateCreated) { this.dateCreated = dateCreated; }
	
	private String lastUpdated;
	public void setLastUpdated(String lastUpdated) { this.lastUpdated = lastUpdated; }
	
	/**
	 * Like isDayTimeOnly, the value stays as text and is not parsed; it has no getter here.
	 */
	private String isActive;
	public void setIsActive(String isActive) { this.isActive = isActive; }
	
	private String displayOrder;
	public void setDisplayOrder(String displayOrder) { this.displayOrder = displayOrder; }
}
