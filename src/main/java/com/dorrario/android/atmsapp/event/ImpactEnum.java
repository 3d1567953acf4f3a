/*
 * Impact levels with display text, looked up by position, so declaration order is the ID mapping:
 * find(0) gives NONE and find(3) gives HIGH.
 */
package com.dorrario.android.atmsapp.event;

public enum ImpactEnum {
    NONE("Impact: None"),
	LOW("Impact: Low"),
    MEDIUM("Impact: Medium"),
    HIGH("Impact: High");
    
    private String description;

    private ImpactEnum(String description) {
		this.description = description;
	}

	public String getDescription() { return description; }
    
	public static ImpactEnum find(int impactId) {
		return ImpactEnum.values()[impactId];
	}
}
