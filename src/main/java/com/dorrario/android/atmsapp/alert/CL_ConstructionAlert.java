/*
 * Plain String holder for one construction alert whose setters store values unchanged. Readers get
 * the ID, the two HTML texts, the date-time text and the region ID; the active flag is read only
 * through isActive, and the user and timestamp fields have setters only.
 */
package com.dorrario.android.atmsapp.alert;

/**
 * Holds one construction alert. Location and traffic impact texts hold HTML. Only an
 * isActive text of "true" (any case) makes the alert active.
 */
public class CL_ConstructionAlert {

	private String constructionAlertID;
	public String getConstructionAlertID() { return this.constructionAlertID; }
	public void setConstructionAlertID(String constructionAlertID) { this.constructionAlertID = constructionAlertID; }
	
	private String locationAreaImpactTextHTML;
	public String getLocationAreaImpactTextHTML() { return this.locationAreaImpactTextHTML; }
	public void setLocationAreaImpactTextHTML(String locationAreaImpactTextHTML) { this.locationAreaImpactTextHTML = locationAreaImpactTextHTML; }
	
	private String trafficImpactTextHTML;
	public String getTrafficImpactTextHTML() { return this.trafficImpactTextHTML; }
	public void setTrafficImpactTextHTML(String trafficImpactTextHTML) { this.trafficImpactTextHTML = trafficImpactTextHTML; }
	
	private String dateTimeText;
	public String getDateTimeText() { return this.dateTimeText; }
	public void setDateTimeText(String dateTimeText) { this.dateTimeText = dateTimeText; }
	
	private String constructionRegionID;
	public String getConstructionRegionID() { return this.constructionRegionID; }
	public void setConstructionRegionID(String constructionRegionID) { this.constructionRegionID = constructionRegionID; }
	
	/**
	 * Stored as raw text; isActive interprets it each time it is called.
	 */
	private String isActive;
	public void setIsActive(String isActive) { this.isActive = isActive; }
	
	private String createdByUser;
	public void setCreatedByUser(String createdByUser) { this.createdByUser = createdByUser; }
	
	private String updateByUser;
	public void setUpdateByUser(String updateByUser) { this.updateByUser = updateByUser; }
	
	private String dateCreated;
	public void setDateCreated(String dateCreated) { this.dateCreated = dateCreated; }
	
	private String lastUpdated;
	public void setLastUpdated(String lastUpdated) { this.lastUpdated = lastUpdated; }

	/**
	 * The comparison does not trim, so "TRUE" counts as active while " true" with a leading space,
	 * "1" or "yes" do not, and a flag never set is inactive.
	 */
	public boolean isActive() { return this.isActive != null && this.isActive.equalsIgnoreCase("true"); }
}
