/*
 * Plain String holder for one construction image, filled through setters that store values
 * unchanged. Getters expose the construction ID, the encoded image text and the file name; the
 * image ID, type ID, users and timestamps can only be set.
 */
package com.dorrario.android.atmsapp.alert;

/**
 * Holds one image of a construction alert, linked to its CL_ConstructionAlert by
 * constructionID. The image arrives base64 encoded and is kept as that text.
 */
public class CL_ConstructionImage {

	private String constructionImageID;
	public void setConstructionImageID(String constructionImageID) { this.constructionImageID = constructionImageID; }
	
	private String constructionID;
	public String getConstructionID() { return this.constructionID; }
	public void setConstructionID(String constructionID) { this.constructionID = constructionID; }
	
	private String alertTypeID;
	public void setAlertTypeID(String alertTypeID) { this.alertTypeID = alertTypeID; }
	
	/**
	 * Kept exactly as received, so it is null until set and must be decoded by the reader before
	 * use.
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
	
	/**
	 * File name as received; nothing here checks it or builds a path from it.
	 */
	private String fileName;
	public String getFileName() { return this.fileName; }
	public void setFileName(String fileName) { this.fileName = fileName; }
}
