/*
 * One link row that pairs a construction region ID with a county ID. ConstructionAlertHandler
 * scans these rows to build each region's comma-separated county list.
 */
package com.dorrario.android.atmsapp.alert;

public class CL_ConstructionRegionCounty {

	private String constructionRegionID;
	public String getConstructionRegionID() { return this.constructionRegionID; }
	public void setConstructionRegionID(String constructionRegionID) { this.constructionRegionID = constructionRegionID; }
	
	private String countyID;
	public String getCountyID() { return this.countyID; }
	public void setCountyID(String countyID) { this.countyID = countyID; }
	
	private String dateCreated;
	public String getDateCreated() { return this.dateCreated; }
	public void setDateCreated(String dateCreated) { this.dateCreated = dateCreated; }	
}
