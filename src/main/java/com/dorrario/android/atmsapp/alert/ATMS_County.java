package com.dorrario.android.atmsapp.alert;

/**
 * Class of ATMS County content.
 */
public class ATMS_County {
	//-------------------------------------------------------------------------
	// Members
	//-------------------------------------------------------------------------
	private String countyCodeID;
	/**
	 * Both fields start null, and the setters store whatever is passed without checks. The ID is
	 * held as text, so compare it with equals.
	 */
	private String countyName;

	//-------------------------------------------------------------------------
	// Accessors
	//-------------------------------------------------------------------------
	/** @return countyCodeID of AlertCounty */
	public String getCountyCodeID() {
		return countyCodeID;
	}
	/** @param countyCodeID for AlertCounty */
	public void setCountyCodeID(String countyCodeID) {
		this.countyCodeID = countyCodeID;
	}
	/** @return countyName of AlertCounty */
	public String getCountyName() {
		return countyName;
	}
	/** @param countyName for AlertCounty */
	public void setCountyName(String countyName) {
		this.countyName = countyName;
	}
}
