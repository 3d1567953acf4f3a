/*
 * Plain data holder for one alert: each field is a String set through its setter and stored
 * unchanged, with no parsing or checking. Only the ID, title and description have getters, so the
 * type ID, display order, start and end dates, creator, updater and the two timestamps can be set
 * but not read back through this class.
 */
package com.dorrario.android.atmsapp.alert;

/**
 * Holds one alert of an alert data set. Every value is trimmed element text, or null when the
 * element was absent. Title and description hold HTML.
 */
public class CL_Alert {

	private String alertID;
	public String getAlertID() { return this.alertID; }
	public void setAlertID(String alertID) { this.alertID = alertID; }
	
	private String alertTypeID;
	public void setAlertTypeID(String alertTypeID) { this.alertTypeID = alertTypeID; }
	
	private String titleHTML;
	public String getTitleHTML() { return this.titleHTML; }
	public void setTitleHTML(String titleHTML) { this.titleHTML = titleHTML; }
	
	private String descriptionHTML;
	public String getDescriptionHTML() { return this.descriptionHTML; }
	public void setDescriptionHTML(String descriptionHTML) { this.descriptionHTML = descriptionHTML; }
	
	/**
	 * Display order stays text, so comparing two values as strings would put "10" before "9".
	 */
	private String displayOrder;
	public void setDisplayOrder(String displayOrder) { this.displayOrder = displayOrder; }
	
	private String alertStartDate;
	public void setAlertStartDate(String alertStartDate) { this.alertStartDate = alertStartDate; }
	
	private String alertEndDate;
	public void setAlertEndDate(String alertEndDate) { this.alertEndDate = alertEndDate; }
	
	private String createdByUser;
	public void setCreatedByUser(String createdByUser) { this.createdByUser = createdByUser; }
	
	private String updatedByUser;
	public void setUpdatedByUser(String updatedByUser) { this.updatedByUser = updatedByUser; }
	
	private String dateCreated;
	public void setDateCreated(String dateCreated) { this.dateCreated = dateCreated; }
	
	private String lastUpdated;
	public void setLastUpdated(String lastUpdated) { this.lastUpdated = lastUpdated; }
}
