/*
 * Keeps travel advisory reporting groups in a static registry. setAllGroups indexes a new list by
 * id for find and keeps the list itself for getAllGroups, and both static readers synchronize on
 * the class. Setters take strings, trim them and parse the numeric ones.
 */
package com.dorrario.android.atmsapp.traveladvisoryweather;

import com.dorrario.android.atmsapp.search.ReportingGroup;
import com.dorrario.android.atmsapp.util.TimestampUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A travel advisory group reporting group.  Travel advisory groups
 * allow groups of travel advisory locations to share a display name
 * on various UI views.
 */
public class TravelAdvisoryGroup implements ReportingGroup {
	
	private int id;
	private String displayName;
	private int displayOrder;
	private String lastUpdated;

	/**
	 * With duplicate ids, the later group wins here while both stay in allGroupsList.
	 */
	private static Map<Integer, TravelAdvisoryGroup> allGroups = new HashMap<Integer, TravelAdvisoryGroup>();
	private static List<TravelAdvisoryGroup> allGroupsList;
	
	public static synchronized TravelAdvisoryGroup find(int id){
		return allGroups.get(id);
	}
	
	/**
	 * Clearing first means ids missing from the new list are no longer found; the caller's list
	 * object itself is kept, so later changes to it show in getAllGroups but not in find.
	 */
	public static synchronized void setAllGroups(List<TravelAdvisoryGroup> newGroups){
		allGroups.clear();
		
		for (TravelAdvisoryGroup group: newGroups){
			allGroups.put(group.id, group);
		}
		
		allGroupsList = newGroups;
	}
	
	/**
	 * Null until setAllGroups has been called.
	 */
	public static synchronized List<TravelAdvisoryGroup> getAllGroups(){
		return allGroupsList;
	}
	
	public int getId(){
		return this.id;
	}
	
	public void setId(String id){
		// Throws NumberFormatException unless the trimmed text is an integer; " 7 " gives 7.
		this.id = Integer.parseInt(id.trim());
	}
	
	public String getDisplayName(){
		return this.displayName;
	}
	
	public void setDisplayName(String displayName){
		this.displayName = displayName.trim();
	}

	public int getDisplayOrder(){
		return this.displayOrder;
	}
	
	public void setDisplayOrder(String displayOrder){
		this.displayOrder = Integer.parseInt(displayOrder.trim());
	}
	
	public String getLastUpdated(){
		// Returns the TimestampUtil-formatted value, not the raw stored string.
		return TimestampUtil.format(this.lastUpdated, false);
	}
	
	public void setLastUpdated(String lastUpdated){
		this.lastUpdated = lastUpdated.trim();
	}

	@Override
	public int getReportingGroupId() {
		return this.getId();
	}

	@Override
	public String getReportingGroupDisplayName() {
		return this.getDisplayName();
	}

}
