/*
 * Holds one alert log record as seven strings. AlertLogDataSetHandler fills each field from the
 * trimmed text of the matching child element, and a field stays null when its element is absent.
 * Dates are kept as the raw element text.
 */
package com.dorrario.android.atmsapp.alert;

public class CL_AlertLog {
	
	private String logID;
	public String getLogID() {	return this.logID; }
	public void setLogID(String logID) { this.logID = logID; }
	
	private String alertTypeID;
	public String getAlertTypeID() { return this.alertTypeID; }
	public void setAlertTypeID(String alertTypeID) { this.alertTypeID = alertTypeID; }

	private String alertHeaderHTML;
	public String getAlertHeaderHTML() { return this.alertHeaderHTML; }
	public void setAlertHeaderHTML(String alertHeaderHTML) { this.alertHeaderHTML = alertHeaderHTML; }
	
	/**
	 * Holds an entire XML document as text. AlertLogDataSetHandler parses this field from the
	 * first log into the AlertDataSet.
	 */
	private String alertTextXML;
	public String getAlertTextXML() { return this.alertTextXML; }
	public void setAlertTextXML(String alertTextXML) { this.alertTextXML = alertTextXML; }

	private String alertFooterHTML;
	public String getAlertFooterHTML() { return this.alertFooterHTML; }
	public void setAlertFooterHTML(String alertFooterHTML) { this.alertFooterHTML = alertFooterHTML; }

	private String createdByUser;
	public String getCreatedByUser() { return this.createdByUser; }
	public void setCreatedByUser(String createdByUser) { this.createdByUser = createdByUser; }

	private String dateCreated;
	public String getDateCreated() { return this.dateCreated; }
	public void setDateCreated(String dateCreated) { this.dateCreated = dateCreated; }	
}
