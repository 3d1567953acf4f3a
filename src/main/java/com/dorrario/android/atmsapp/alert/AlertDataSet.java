package com.dorrario.android.atmsapp.alert;

import com.dorrario.android.atmsapp.seasonalroad.CL_ListSeasonalRoad;
import com.dorrario.android.atmsapp.seasonalroad.CL_ListSeasonalRoadStatus;
import com.dorrario.android.atmsapp.seasonalroad.CL_SeasonalRoadClosure;

import java.util.List;

/** This class is a container for the set of message and notification data
 * received from the server
 *
 */
public class AlertDataSet {
	//==== Instance data =======================================
	private List<CL_Alert> alerts;
	/**
	 * Every list starts null and stays null for any set that was never assigned, so callers must
	 * check each one.
	 */
	private List<CL_AlertImage> alertImages;
	private List<ATMS_County> counties;
	private List<CL_ConstructionRegionCounty> constructionRegionCounties;
	private List<CL_ConstructionAlert> constructionAlerts;
	private List<CL_ConstructionRegion> constructionRegions;
	private List<Construction_DisplayColor> constructionDisplayColors;
	private List<CL_ConstructionImage> constructionImages;
	/**
	 * The seasonal road types live in the seasonalroad package but travel in this same container.
	 */
	private List<CL_ListSeasonalRoad> seasonalRoads;
	private List<CL_ListSeasonalRoadStatus> seasonalRoadStatuses;
	private List<CL_SeasonalRoadClosure> seasonalRoadClosures;
	
	//==== Accessors ===========================================
	/** @return list of active CL_Alerts */ 
	public List<CL_Alert> getAlerts() {
		// Getters return the stored list itself, not a copy; changes made by a caller are seen by
		// every holder of this object.
		return alerts;
	}
	/** @param toSet list of active CL_Alerts */
	public void setAlerts(List<CL_Alert> toSet) {
		// Setters replace the whole list by reference and accept null.
		alerts = toSet;
	}
	/** @return list of active CL_AlertImages */
	public List<CL_AlertImage> getAlertImages() {
		return alertImages;
	}
	/** @param toSet list of active CL_AlertImages */
	public void setAlertImages(List<CL_AlertImage> toSet) {
		alertImages = toSet;
	}
	/** @return list of available ATMS_Counties */
	public List<ATMS_County> getCounties() {
		return counties;
	}
	/** @param toSet list of available ATMS_Counties */
	public void setCounties(List<ATMS_County> toSet) {
		counties = toSet;
	}
	/** @return list of active CL_ConstructionRegionCounties */
	public List<CL_ConstructionRegionCounty> getConstructionRegionCounties() {
		return constructionRegionCounties;
	}
	/** @param toSet list of active CL_ConstructionRegionCounties */
	public void setConstructionRegionCounties(
			List<CL_ConstructionRegionCounty> toSet) {
		constructionRegionCounties = toSet;
	}
	/** @return list of active CL_ConstructionAlerts */
	public List<CL_ConstructionAlert> getConstructionAlerts() {
		return constructionAlerts;
	}
	/** @param toSet list of active CL_ConstructionAlerts */
	public void setConstructionAlerts(List<CL_ConstructionAlert> toSet) {
		constructionAlerts = toSet;
	}
	/** @return list of active CL_ConstructionRegions */
	public List<CL_ConstructionRegion> getConstructionRegions() {
		return constructionRegions;
	}
	/** @param toSet list of active CL_ConstructionRegions */
	public void setConstructionRegions(List<CL_ConstructionRegion> toSet) {
		constructionRegions = toSet;
	}
	/** @return list of active Construction_DisplayColors */
	public List<Construction_DisplayColor> getConstructionDisplayColors() {
		return constructionDisplayColors;
	}
	/** @param toSet list of active Construction_DisplayColors */
	public void setConstructionDisplayColors(
			List<Construction_DisplayColor> toSet) {
		constructionDisplayColors = toSet;
	}
	/** @return list of active CL_ConstructionImages */
	public List<CL_ConstructionImage> getConstructionImages() {
		return constructionImages;
	}
	/** @param toSet list of available CL_ConstructionImages */
	public void setConstructionImages(List<CL_ConstructionImage> toSet) {
		constructionImages = toSet;
	}

	// Seasonal Roads
	/** @return list of active CL_ListSeasonalRoads */
	public List<CL_ListSeasonalRoad> getSeasonalRoads() {
		return seasonalRoads;
	}
	/** @param toSet list of active CL_ListSeasonalRoads */
	public void setSeasonalRoads(List<CL_ListSeasonalRoad> toSet) {
		seasonalRoads = toSet;
	}
	/** @return list of active CL_ListSeasonalRoadStatus */
	public List<CL_ListSeasonalRoadStatus> getSeasonalRoadStatuses() {
		return seasonalRoadStatuses;
	}
	/** @param toSet list of active CL_ListSeasonalRoadStatus */
	public void setSeasonalRoadStatuses(List<CL_ListSeasonalRoadStatus> toSet) {
		seasonalRoadStatuses = toSet;
	}
	/** @return list of active CL_SeasonalRoadClosure */
	public List<CL_SeasonalRoadClosure> getSeasonalRoadClosures() {
		return seasonalRoadClosures;
	}
	/** @param toSet list of active CL_SeasonalRoadClosure */
	public void setSeasonalRoadClosures(List<CL_SeasonalRoadClosure> toSet) {
		seasonalRoadClosures = toSet;
	}
}
