/*
 * Holds one RWIS reporting group built from text fields, and keeps the whole set in a static list.
 * setAllGroups replaces that list and getAllGroups hands back the same object, both under the
 * class lock. Groups sort by display order.
 */
package com.dorrario.android.atmsapp.rwis;

import com.dorrario.android.atmsapp.search.ReportingGroup;
import com.dorrario.android.atmsapp.util.TimestampUtil;

import java.util.ArrayList;
import java.util.List;

public class RWISGroup implements Comparable<RWISGroup>, ReportingGroup {

	private static List<RWISGroup> allGroups = new ArrayList<>();
    
	public static synchronized List<RWISGroup> getAllGroups() {
		return allGroups;
	}
	
	public static synchronized void setAllGroups(List<RWISGroup> allGroupsIn) {
		allGroups = allGroupsIn;
	}
	
	private int id;
	private String displayName;
	private int displayOrder;
	private String lastUpdated;
	
	public int getId() {
		return id;
	}
	/**
	 * Trims before parsing, so " 12 " gives 12; non-numeric text throws NumberFormatException and
	 * leaves the old id.
	 */
	public void setId(String id) {
		this.id = Integer.parseInt(id.trim());
	}
	
	public String getDisplayName() {
		return displayName;
	}
	public void setDisplayName(String displayName) {
		this.displayName = displayName.trim();
	}
	
	public int getDisplayOrder() {
		return displayOrder;
	}
	public void setDisplayOrder(String displayOrder) {
		this.displayOrder = Integer.parseInt(displayOrder.trim());
	}
	
	/**
	 * The trimmed raw string is kept and formatted by TimestampUtil on every read.
	 */
	public String getLastUpdated() {
		return (TimestampUtil.format(lastUpdated, false));
	}
	public void setLastUpdated(String lastUpdated) {
		this.lastUpdated = lastUpdated.trim();
	}
	
	/**
	 * Display order 2 against 5 gives -3, so lower orders sort first.
	 */
	@Override
	public int compareTo(RWISGroup compareGroup) {
		return this.displayOrder - compareGroup.displayOrder;
	}

    public int getReportingGroupId() {
        return getId();
    }

    public String getReportingGroupDisplayName() {
        return getDisplayName();
    }
}
