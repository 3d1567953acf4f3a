/*
 * Setters store each value unchanged and there are no getters, so nothing set here can be read
 * back through this class; red, green and blue are neither parsed nor range-checked.
 */
package com.dorrario.android.atmsapp.alert;

/**
 * Holds one display colour of construction regions. The colour components are kept as text.
 */
public class Construction_DisplayColor {

	private String id;
	public void setId(String id) { this.id = id; }
	
	private String name;
	public void setName(String name) { this.name = name; }
	
	private String red;
	public void setRed(String red) { this.red = red; }
	
	private String green;
	public void setGreen(String green) { this.green = green; }
	
	private String blue;
	public void setBlue(String blue) { this.blue = blue; }
	
	private String dateCreated;
	public void setDateCreated(String dateCreated) { this.dateCreated = dateCreated; }
	
	private String lastUpdated;
	public void setLastUpdated(String lastUpdated) { this.lastUpdated = lastUpdated; }
}
