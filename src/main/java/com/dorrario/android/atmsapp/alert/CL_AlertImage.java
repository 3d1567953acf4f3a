/*
 * Plain String holder for one alert image, filled through setters that store values unchanged.
 * Readers get the alert ID, the encoded image text and the file name; the image ID, type ID, users
 * and timestamps have setters only.
 */
package com.dorrario.android.atmsapp.alert;

/**
 * Holds one image of an alert, linked to its CL_Alert by alertID. The image arrives base64
 * encoded and is kept as that text.
 */
public class CL_AlertImage {

	private String alertImageID;
	public void setAlertImageID(String alertImageID) { this.alertImageID = alertImageID; }
	
	private String alertID;
	public String getAlertID() { return this.alertID; }
	public void setAlertID(String alertID) { this.alertID = alertID; }
	
	private String alertTypeID;
	public void setAlertTypeID(String alertTypeID) { this.alertTypeID = alertTypeID; }
	
	/**
	 * Kept as received; nothing here decodes it, so a reader must decode it before use and should
	 * expect null if it was never set.
	 */
	private String uploadedImageEncodedString;
	public String getUploadedImageEncodedString() { return this.uploadedImageEncodedString; }
	public void setUploadedImageEncodedString(String uploadedImageEncodedString) { this.uploadedImageEncodedString = uploadedImageEncodedString; }
	
	private String createdByUser;
	public void setCreatedByUser(String createdByUser) { this.createdByUser = createdByUser; }
	
	private String updatedByUser;
	public void setUpdatedByUser(String updatedByUser) { this.updatedByUser = updatedByUser; }
	
	private String dateCreated;
	public void setDateCreated(String dateCreated) { this.dateCreated = dateCreated; }
	
	private String lastUpdated;
	public void setLastUpdated(String lastUpdated) { this.lastUpdated = lastUpdated; }
	
	private String fileName;
	public String getFileName() { return this.fileName; }
	public void setFileName(String fileName) { this.fileName = fileName; }
}
