/*
 * Parses the alert log feed through its base handler. At the end of the document, it joins closure
 * records to their road and status records by id. It then publishes a flat list and a sectioned
 * list as SeasonalRoadClosure's shared static data. When any required list is missing, both become
 * null, which the alert list item reports as -1.
 */
package com.dorrario.android.atmsapp.seasonalroad;

import com.dorrario.android.atmsapp.alert.AlertDataSet;
import com.dorrario.android.atmsapp.alert.AlertLogDataSetHandler;
import com.dorrario.android.atmsapp.search.SearchableListItem;
import com.dorrario.android.atmsapp.search.SearchableListSection;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xml.sax.SAXException;

public class SeasonalRoadClosureHandler extends AlertLogDataSetHandler {

	@Override
	public void endDocument() throws SAXException {
		// Runs first so the base handler finishes its own end-of-document work before the data set
		// is read.
		super.endDocument();
        List<SeasonalRoadClosure> allSeasonalRoadClosures =
                generateSeasonalRoadClosures();
        // The sections are built from this same list, so both hold the same SeasonalRoadClosure
        // objects.
        SeasonalRoadClosure.setAllSeasonalRoadClosures(allSeasonalRoadClosures);
        SeasonalRoadClosure.setAllSeasonalRoadClosureSections(
                generateSeasonalRoadClosureSections(allSeasonalRoadClosures));
	}

	// Convert the generic AlertDataSet to our specific list of SeasonalRoadClosures.
	// Requires Seasonal Road Closure, Seasonal Road, and Seasonal Road Status data.
	private List<SeasonalRoadClosure> generateSeasonalRoadClosures() {
		AlertDataSet alertDataSet = getAlertDataSet();
		if(alertDataSet == null)
			return null;
        List<CL_SeasonalRoadClosure> srcList = alertDataSet.getSeasonalRoadClosures();
        List<CL_ListSeasonalRoad> srList = alertDataSet.getSeasonalRoads();
        List<CL_ListSeasonalRoadStatus> srsList = alertDataSet.getSeasonalRoadStatuses();

		// Minimum required data for success must not be null
        if(srcList == null || srList == null || srsList == null)
        	return null;

        // Roads and statuses are indexed by id for direct lookup. Records with a null id are
        // skipped, and for a duplicate id the later record wins.
        Map<String, CL_ListSeasonalRoad> srMap = new HashMap<String, CL_ListSeasonalRoad>();
        for(CL_ListSeasonalRoad sr : srList) {
        	String srId = sr.getId();
        	if(srId != null)
        		srMap.put(srId, sr);
        }

        Map<String, CL_ListSeasonalRoadStatus> srsMap = new HashMap<String, CL_ListSeasonalRoadStatus>();
        for(CL_ListSeasonalRoadStatus srs : srsList) {
        	String srsId = srs.getId();
        	if(srsId != null)
        		srsMap.put(srsId, srs);
        }

		List<SeasonalRoadClosure> seasonalRoadClosures = new ArrayList<SeasonalRoadClosure>();
        // Every closure record yields one item even when its road or status id is missing or
        // unmatched; those fields stay null and the getters fall back to placeholders.
        for(CL_SeasonalRoadClosure src : srcList) {
        	SeasonalRoadClosure seasonalRoadClosure = new SeasonalRoadClosure();
        	seasonalRoadClosure.setSeasonalRoadClosureData(src);
        	
        	String srId = src.getSeasonalRoadID();
        	if(srId != null) {
        		CL_ListSeasonalRoad sr = srMap.get(srId);
        		if(sr != null)
        			seasonalRoadClosure.setSeasonalRoadData(sr);
        	}

        	String srsId = src.getSeasonalRoadStatusID();
        	if(srsId != null) {
        		CL_ListSeasonalRoadStatus srs = srsMap.get(srsId);
        		if(srs != null)
        			seasonalRoadClosure.setSeasonalRoadStatusData(srs);
        	}

        	seasonalRoadClosures.add(seasonalRoadClosure);
        }

        return seasonalRoadClosures;
	}

	private List<SearchableListSection> generateSeasonalRoadClosureSections(List<SeasonalRoadClosure> allSeasonalRoadClosureList) {
	    if(allSeasonalRoadClosureList == null)
	        return null;

	    // Day-time-only closures go to the second section and all others to the first, keeping
	    // list order within each. Empty sections are dropped, so the result holds zero, one or two
	    // sections, with "Roads" first when present.
	    SearchableListSection leftOpenSection = new SearchableListSection("Roads", new ArrayList<SearchableListItem>());
	    SearchableListSection otherSection = new SearchableListSection("Plowed Daytime Hours Only", new ArrayList<SearchableListItem>());

	    for(SeasonalRoadClosure seasonalRoadClosure : allSeasonalRoadClosureList) {
	        if(seasonalRoadClosure.isDayTimeOnly())
	            otherSection.getItems().add(seasonalRoadClosure);
	        else
	            leftOpenSection.getItems().add(seasonalRoadClosure);
	    }
	    
	    List<SearchableListSection> resultSections = new ArrayList<SearchableListSection>();
	    if(leftOpenSection.getItems().size() > 0)
	        resultSections.add(leftOpenSection);
	    if(otherSection.getItems().size() > 0)
	        resultSections.add(otherSection);
	    
	    return resultSections;
	}

}
