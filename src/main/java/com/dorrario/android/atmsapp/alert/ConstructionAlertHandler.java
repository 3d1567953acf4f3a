/*
 * Extends the alert log parse for construction alerts. After the base class has built the
 * AlertDataSet, it turns the active construction alert records into ConstructionAlert objects with
 * their images. It then groups them into one list section per region, each headed by the region
 * description and its county names. Both results are published through ConstructionAlert's static
 * setters, which makes them the data that getAlert and the list item read.
 */
package com.dorrario.android.atmsapp.alert;

import com.dorrario.android.atmsapp.search.SearchableListItem;
import com.dorrario.android.atmsapp.search.SearchableListSection;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xml.sax.SAXException;

public class ConstructionAlertHandler extends AlertLogDataSetHandler {

	@Override
	public void endDocument() throws SAXException {
		// Must run first, because it builds the AlertDataSet that every step below reads.
		super.endDocument();		
		List<ConstructionAlert> alerts = generateConstructionAlerts();
		// With no AlertDataSet, both the alerts and the sections are published as null, replacing
		// the results of any earlier parse.
		ConstructionAlert.setAllConstructionAlerts(alerts);
		List<SearchableListSection> sections = generateSearchableListSections(alerts);
		ConstructionAlert.setAllConstructionAlertSections(sections);
	}	

	// turn the parsed XML data into an array of constructionAlert objects we can use in the UI
	protected List<ConstructionAlert> generateConstructionAlerts()
	{
		AlertDataSet alertDataSet = getAlertDataSet();
		if(alertDataSet != null) {
			List<CL_ConstructionAlert> cl_constructionAlerts = alertDataSet.getConstructionAlerts();
			List<CL_ConstructionImage> cl_constructionImages = alertDataSet.getConstructionImages();
			List<ConstructionAlert> alerts = new ArrayList<ConstructionAlert>();
			if(cl_constructionAlerts != null) {
				for(CL_ConstructionAlert cl_constructionAlert : cl_constructionAlerts) {
					// Inactive records and records without an ID never become alerts.
					if(!cl_constructionAlert.isActive()) {
						continue;
					}				
					String constructionAlertID = cl_constructionAlert.getConstructionAlertID();
					if(constructionAlertID == null) {
						continue;
					}
					// get images for this alert
					List<CL_ConstructionImage> images = null;
					// Linear scan of all images per alert, matched on the construction ID. The
					// list is set only when at least one image matched, so the alert otherwise
					// keeps null.
					for(CL_ConstructionImage image : cl_constructionImages) {
						if(constructionAlertID.equals(image.getConstructionID())) {
							if(images == null) {
								images = new ArrayList<CL_ConstructionImage>();
							}
							images.add(image);
						}
					}				
					// build alert to contain data and images
					ConstructionAlert alert = new ConstructionAlert();
					alert.setConstructionAlertData(cl_constructionAlert);
					if(images != null) {
						alert.setConstructionImages(images);
					}
					alerts.add(alert);
				}
			}
			return alerts;			
		}else return null;
	}
		
	/**
	 * Builds one section per region that has both an ID and a description, kept in region order,
	 * and keeps a section even when it ends up empty. An alert whose region ID matches no section
	 * appears in no section. With duplicate region IDs both sections are listed, but the map holds
	 * only the later one, so only that one receives alerts.
	 */
	protected List<SearchableListSection> generateSearchableListSections(List<ConstructionAlert> alerts)
	{		
		if(alerts == null) {
			return null;
		}
		AlertDataSet alertDataSet = getAlertDataSet();
		if(alertDataSet == null) {
			return null;
		}
		List<CL_ConstructionRegion> regions = alertDataSet.getConstructionRegions();
		if(regions == null) {
			return null;
		}
		List<SearchableListSection> sections = new ArrayList<SearchableListSection>();
		Map<String,SearchableListSection> regionMap = new HashMap<String,SearchableListSection>();
		for(CL_ConstructionRegion region : regions) {
			String id = region.getId();
			if(id == null) {
				continue;
			}
			String description = region.getDescription();
			if(description == null) {
				continue;				
			}
			// for convenience in scanning, show counties with this construction region
			String countiesString = getCountiesStringForConstructionRegionID(id); 
			if(countiesString != null && countiesString.length() > 0) {
				// For example, "North" with counties Alpha and Beta becomes "North: Alpha, Beta".
				description = description + ": " + countiesString;
			}
			ArrayList<SearchableListItem> items = new ArrayList<SearchableListItem>();
			SearchableListSection section = new SearchableListSection(description,items);
			sections.add(section);
			regionMap.put(id, section);
		}

		for(ConstructionAlert alert : alerts) {
			String regionID = alert.getConstructionRegionID();
			SearchableListSection section = regionMap.get(regionID);
			if(section != null) {
				section.getItems().add(alert);
			}
		}

		return sections;
	}
	
	/**
	 * Joins county names in the order of the link rows, separated by ", ". Links without a county
	 * ID, with an unknown county or with an empty name are skipped. Returns null when no name was
	 * found, so the caller leaves the description unchanged.
	 */
	private String getCountiesStringForConstructionRegionID(String constructionRegionID) {
		AlertDataSet alertDataSet = getAlertDataSet();
		if(alertDataSet == null) {
			return null;
		}
		List<CL_ConstructionRegionCounty> constructionRegionCounties = alertDataSet.getConstructionRegionCounties();
		if(constructionRegionCounties == null) {
			return null;
		}
		String countiesStr = null;
		for(CL_ConstructionRegionCounty item : constructionRegionCounties) {
			String itemConstructionRegionID = item.getConstructionRegionID();
			if(itemConstructionRegionID != null && itemConstructionRegionID.equals(constructionRegionID)) {
				String countyID = item.getCountyID();
				if(countyID != null) {
					ATMS_County county = getCountyWithID(countyID);
					if(county != null) {
						String countyName = county.getCountyName();
						if(countyName != null && countyName.length() > 0) {
							if(countiesStr == null) {
								countiesStr = countyName;
							}else {
								countiesStr = countiesStr + ", " + countyName;
							}
						}
					}
				}
			}
		}
		return countiesStr;
	}
	
	/**
	 * Returns the first county whose code ID equals the argument, found by a linear scan, or null.
	 */
	private ATMS_County getCountyWithID(String countyCodeID) {
		AlertDataSet alertDataSet = getAlertDataSet();
		if(alertDataSet == null) {
			return null;
		}
		List<ATMS_County> counties = alertDataSet.getCounties();
		if(counties == null) {
			return null;
		}
		for(ATMS_County county : counties) {
			String id = county.getCountyCodeID();
			if(id != null && id.equals(countyCodeID)) {
				return county;
			}
		}
		return null;
	}
}
