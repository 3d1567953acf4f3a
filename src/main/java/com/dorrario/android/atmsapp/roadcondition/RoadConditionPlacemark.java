/*
 * Holds one road segment's forecast for one period, read from a KML placemark's forecast schema
 * data, and keeps a static registry of these objects keyed by period Uri and segment id. Loaders
 * call setPlacemarks for each period, and map and list code read the objects back with
 * getPlacemarks and findPlacemark. For a detail screen, getReplacementsForReport gathers the same
 * segment from every ForecastPeriod in order, and buildReplacementStrings turns them into a title
 * and a concatenated block of per-period HTML from getForecastHTML. Every method that touches the
 * registry map is synchronized on the class, though the view returned by getPlacemarks is read
 * after the lock is released.
 */
package com.dorrario.android.atmsapp.roadcondition;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.dorrario.android.atmsapp.Extra;
import com.dorrario.android.atmsapp.HTMLReportActivity;
import com.dorrario.android.atmsapp.MapFragment;
import com.dorrario.android.atmsapp.R;
import com.dorrario.android.atmsapp.html.HTMLContentProvider;
import com.dorrario.android.atmsapp.html.HTMLReporter;
import com.dorrario.android.atmsapp.html.ReplacementSpec;
import com.dorrario.android.atmsapp.kml.ExtendedData;
import com.dorrario.android.atmsapp.kml.Placemark;
import com.dorrario.android.atmsapp.kml.SchemaData;
import com.dorrario.android.atmsapp.map.layergroups.Forecast0to3HourLayer;
import com.dorrario.android.atmsapp.map.layergroups.ForecastLayerGroup;
import com.dorrario.android.atmsapp.search.SearchableReportingGroupMember;
import com.dorrario.android.atmsapp.util.HtmlUtil;
import com.dorrario.android.atmsapp.util.TimestampUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class RoadConditionPlacemark implements SearchableReportingGroupMember, HTMLReporter {
	
	private static final String LOGTAG = "atmsapp.RoadCondPlacema";
	public static final String KML_SCHEMAURL_FORECAST = "#ForecastId";
	
	/**
	 * Maps each period Uri to an inner map from segment id to placemark. The inner maps are
	 * LinkedHashMaps, so values come back in the order their segment ids were first inserted.
	 */
	private static Map<Uri, Map<Integer, RoadConditionPlacemark>> allPlacemarks =
		new HashMap<Uri, Map<Integer, RoadConditionPlacemark>>();
	/**
	 * Becomes true the first time the 0-3 hour period is stored; clearPlacemarks leaves it as it
	 * is.
	 */
	private static boolean isDataLoaded;
	
	/**
	    * Set placemarks for passed Uri based on a passed collection.
	    * 
	    * @param uri The Uri for which the placemarks bear relationship.
	    * @param newPlacemarks The new collection of placemarks for the Uri.
	    */
	public static synchronized void setPlacemarks(
			Uri uri, Collection<RoadConditionPlacemark> newPlacemarks) {
		// A fresh map replaces the old one for this Uri rather than merging, so segments absent
		// from newPlacemarks disappear. If two placemarks share segment id 7, the later one is
		// kept, in the position where id 7 first appeared.
		Map<Integer, RoadConditionPlacemark> placemarks 
			= new LinkedHashMap<Integer, RoadConditionPlacemark>(newPlacemarks.size());
		
		for (RoadConditionPlacemark placemark : newPlacemarks) {
			placemarks.put(placemark.getSegmentId(), placemark);
		}
		
		allPlacemarks.put(uri, placemarks);
		// Only the 0-3 hour period marks the data as loaded; storing other periods does not change
		// areCurrentPlacemarksLoaded.
		if (ForecastPeriod.HOURS_0_TO_3.getUri().equals(uri)) {
			isDataLoaded = true;
		}
	}
	
	/**
	 * Get the placemarks linked to the passed Uri.
	 * 
	 * @param uri The Uri for which the desired placemarks have relationship
	 * 
	 * @return The collection of RoadConditionPlacemarks matching the passed Uri.
	 */
	public static synchronized Collection<RoadConditionPlacemark> getPlacemarks(Uri uri) {
		Map<Integer, RoadConditionPlacemark> placemarks 
			= allPlacemarks.get(uri);

		// An unknown Uri gets an empty map stored for it, so the caller always receives a non-null
		// collection; any Uri, listed in ForecastPeriod or not, adds an entry this way.
		if (placemarks == null) {
			placemarks = new LinkedHashMap<Integer, RoadConditionPlacemark>();
			allPlacemarks.put(uri, placemarks);
		}
		
		// Returns a live view of the stored map, not a copy. A later setPlacemarks for the same
		// Uri installs a new map, so a view taken earlier keeps showing the old entries.
		return placemarks.values();
	}
	
	/**
	 * Return whether the 0-3 hour period placemarks have been loaded
	 * 
	 * @return True if the initial data load has completed, false otherwise.
	 */
	public static boolean areCurrentPlacemarksLoaded() {
		return isDataLoaded;
	}
	
	/**
	 * Find the placemark for the passed Uri and passed segment ID
	 * 
	 * @param uri The Uri for the placemark
	 * @param segmentId  The ID for the placemark
	 * 
	 * @return The desired RoadConditionPlacemark if found, null otherwise.
	 */
	public static synchronized RoadConditionPlacemark findPlacemark(Uri uri, int segmentId) {
		Map<Integer, RoadConditionPlacemark> placemarks 
			= allPlacemarks.get(uri);

		// Uses the same lazy creation as getPlacemarks, so a lookup on an unknown Uri also leaves
		// an empty entry behind.
		if (placemarks == null) {
			placemarks = new LinkedHashMap<Integer, RoadConditionPlacemark>();
			allPlacemarks.put(uri, placemarks);
		}
		return placemarks.get(segmentId);
	}
	
	/**
	 * Find the placemark for the passed Uri and passed segment ID
	 * 
	 * @param uri The Uri for the placemark
	 * @param segmentIdstring The ID for the placemark, as a String
	 * 
	 * @return The desired RoadConditionPlacemark if found, null otherwise.
	 */
	public static RoadConditionPlacemark findPlacemark(Uri uri, String segmentIdstring) {
		RoadConditionPlacemark placemark = null;
		// The string is not trimmed, so a null value, " 12" or "12a" makes parseInt throw. The
		// exception is logged and null is returned, the same result as a segment that is not
		// found.
		try {
			placemark = findPlacemark(uri, Integer.parseInt(segmentIdstring));
		} catch (Exception e) {
			Log.e(LOGTAG, "Exception in RoadConditionsPlacemark.getPlacemark", e);
		}
		return placemark;
	}
	
	/**
	 * Removes every period's entry from the outer map only, so views already returned by
	 * getPlacemarks keep their contents.
	 */
	public static synchronized void clearPlacemarks() {
		allPlacemarks.clear();
	}
	
	public RoadConditionPlacemark() {
		super();
	}

	private String mountainPassId;
	private int segmentId;
	private String displayName;
	private int reportingGroupId;
	private int displayOrder;
	private String roadCondition;
	private String fromDate;
	private String toDate;
	private String dayLabel;
	private String periodLabel;
	private int periodIndex;
	private String lastUpdated;
	private int longitude;  //scaled longitude (in microdegrees)
	private int latitude;  //scaled latitude (in microdegrees)
	private String TODLabel;  //preformatted time-of-day label
	
	/**
	 * Create a RoadConditionPlacemark from a KML Placemark.  The contained values
	 * are drawn from the Placemark's forecast schema instance.
	 *   
	 * @param placemark The base Placemark for this reporting item
	 */
	public RoadConditionPlacemark(Placemark placemark) {
		// Reads only schema data whose schema URL is exactly "#ForecastId" and ignores other
		// schema blocks; if several match, later calls overwrite earlier values. Every setter used
		// here except setMountainPassId trims or parses its value, so a null value throws out of
		// this constructor. Period index and coordinates are not set here and stay 0 until
		// setPeriodIndex or setCoordinates runs.
		placemark.forEachSchemaData(new Placemark.SchemaDataProcessor() {
			
			@Override
			public void processSchemaData(SchemaData schemaData,
					ExtendedData extendedData, Placemark placemark) {
				String schemaUrl = schemaData.getSchemaUrl();
				if (schemaUrl != null && schemaUrl.equals(KML_SCHEMAURL_FORECAST)) {
					setMountainPassId(schemaData.getSimpleDataValue("MountainPassId"));
					setSegmentId(schemaData.getSimpleDataValue("SegmentId"));
					setDisplayName(schemaData.getSimpleDataValue("DisplayName"));
					setReportingGroupId(schemaData.getSimpleDataValue("ReportingGroupId"));
					setDisplayOrder(schemaData.getSimpleDataValue("DisplayOrder"));
					setRoadCondition(schemaData.getSimpleDataValue("RoadCondition"));
					setFromDate(schemaData.getSimpleDataValue("FromDate"));
					setToDate(schemaData.getSimpleDataValue("ToDate"));
					setDayLabel(schemaData.getSimpleDataValue("DayLabel"));
					setPeriodLabel(schemaData.getSimpleDataValue("PeriodLabel"));
					setTODLabel(schemaData.getSimpleDataValue("TODLabel"));
					setLastUpdated(schemaData.getSimpleDataValue("LastUpdated"));
				}
			}
		});
	}
	
	/**
	 * Gives the decimal form of the segment id, so 42 becomes "42". The detail intent carries it
	 * as the content id, and findPlacemark(Uri, String) parses it back.
	 */
	public String getContentItemId() {
		return Integer.toString(getSegmentId());
	}

	public int getSegmentId() {
		return segmentId;
	}

	/**
	 * Trims surrounding whitespace before parsing, so " 42 " gives 42; anything non-numeric throws
	 * NumberFormatException.
	 */
	public void setSegmentId(String segmentId) {
		this.segmentId = Integer.parseInt(segmentId.trim());
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName.trim();
	}

	public String getRoadCondition() {
		return roadCondition;
	}

	public void setRoadCondition(String roadCondition) {
		this.roadCondition = roadCondition.trim();
	}

	/**
	 * Stores the raw text and formats it through TimestampUtil on every call, so the date getters
	 * return display text while the fields keep the KML value.
	 */
	public String getFromDate() {
		return TimestampUtil.format(fromDate, false);
	}

	public void setFromDate(String fromDate) {
		this.fromDate = fromDate.trim();
	}

	public String getToDate() {
		return TimestampUtil.format(toDate, false);
	}

	public void setToDate(String toDate) {
		this.toDate = toDate.trim();
	}

	public String getLastUpdated() {
		return TimestampUtil.format(lastUpdated, false);
	}

	public void setLastUpdated(String lastUpdated) {
		this.lastUpdated = lastUpdated.trim();
	}

	public int getLatitude() {
		return latitude;
	}
	
	public int getLongitude() {
		return longitude;
	}
	
	/**
	 * Converts from microdegrees, so 47606200 becomes 47.6062.
	 */
	public double getRealLatitude() {
		return (double) latitude / 1000000.0;
	}
	
	public double getRealLongitude() {
		return (double) longitude / 1000000.0;
	}

	@Override
	public int getReportingGroupId() {
		return reportingGroupId;
	}

	public void setReportingGroupId(String reportingGroupId) {
		this.reportingGroupId = Integer.parseInt(reportingGroupId.trim());
	}

	public int getDisplayOrder() {
		return displayOrder;
	}

	public void setDisplayOrder(String displayOrder) {
		this.displayOrder = Integer.parseInt(displayOrder.trim());
	}

	public String getDayLabel() {
		return dayLabel;
	}

	public void setDayLabel(String dayLabel) {
		this.dayLabel = dayLabel.trim();
	}

	public String getPeriodLabel() {
		return periodLabel;
	}

	public void setPeriodLabel(String periodLabel) {
		this.periodLabel = periodLabel.trim();
	}

	public int getPeriodIndex() {
		return periodIndex;
	}

	public void setPeriodIndex(String periodIndex) {
		this.periodIndex = Integer.parseInt(periodIndex.trim());
	}

	public String getTODLabel() {
		return TODLabel;
	}

	public void setTODLabel(String todLabel) {
		TODLabel = todLabel.trim();
	}

	/**
	 * Sets the coordinates for this placemark. They are passed in as a comma-separated
	 * longitude,latitude string. The values are parsed into the internal longitude
	 * and latitude; any other format sets both to zero.
	 * 
	 * @param coordinateString The string to be expanded into coordinates.
	 */
	public void setCoordinates(String coordinateString) {
		// A KML-style "lon,lat,alt" triple splits into three parts and takes the zero branch.
		// "-122.33,47.61" gives longitude -122330000 and latitude 47610000. A part that is not a
		// number throws NumberFormatException.
		String[] parts = coordinateString.trim().split(",");
	    if (parts.length == 2) {
	    	// Read as double and rounded, so "32.3" gives 32300000, not 32299999.
	    	longitude = (int) Math.round(Double.parseDouble(parts[0].trim()) * 1E6);
	    	latitude = (int) Math.round(Double.parseDouble(parts[1].trim()) * 1E6);
		} else {
			longitude = 0;
			latitude = 0;
		}
	}
	
	/**
	 * The positional arguments are 1 day label, 2 time-of-day label, 3 period label, 4
	 * last-updated text and 5 road condition. Day and time-of-day share the first paragraph,
	 * separated by a space.
	 */
	private static final String HTML_TEMPLATE =
			"<p class=\"roadConditionDayLabel\">%1$s %2$s</p>"
			+ "<p class=\"roadConditionPeriodLabel\">%3$s</p>"
			+ "<p class=\"roadConditionLastUpdated\">(Updated %4$s)</p>"
			+ "<p class=\"roadCondition\">%5$s</p>";
			

	public String getForecastHTML() {
		String condition = getRoadCondition();
		String day = getDayLabel();
		String dtOfDay = getTODLabel();
		String period = getPeriodLabel();
		String updated = getLastUpdated();
		if (condition == null) {
			condition = "";
		}
		if (day == null) {
			day = "";
		}
		if (dtOfDay == null) {
			dtOfDay = "";
		}
		// With no period label, the formatted from-date stands in; if that is also null, the
		// paragraph is left empty.
		if (period == null) {
			period = getFromDate();
		}
		if (period == null) {
			period = "";
		}
		if (updated == null) {
			updated = "";
		}
		// With day "Monday", time-of-day "Night" and condition "Snow", the first paragraph reads
		// "Monday Night" and the last reads "Snow".
		return String.format(HTML_TEMPLATE, day, dtOfDay, period, updated, condition);
	}

	@Override
	public String getTitle() {
		// Strips HTML markup from the stored display name so list rows and search see plain text.
		return HtmlUtil.plainTextFromHtml(displayName);
	}

	@Override
	public String getSubtitle() {
		return HtmlUtil.plainTextFromHtml(roadCondition);
	}
	
//	HTML-ready declarations for list rows
	@Override
	public int getTitleTextColorResourceId() {
		return 0;
	}

	@Override
	public int getSubtitleTextColorResourceId() {
		return 0;
	}

	@Override
	public int getListItemIconDrawableResourceId() {
		return 0;
	}

	@Override
	public boolean matchesSearchTerms(List<String> searchTermStrings) {
		// Title and subtitle are joined with a space and lower-cased in the default locale, and
		// each term must appear as a substring. With title "North Pass" and subtitle "Bare and
		// dry", the terms ["pass", "dry"] match and ["pass", "ice"] do not. An empty term list
		// matches everything.
		String searchable = (getTitle() + " " + getSubtitle()).toLowerCase(Locale.getDefault());
		boolean isMatch = true;
		
		for (String searchTerm : searchTermStrings) {
			if (!searchable.contains(searchTerm.toLowerCase(Locale.getDefault()))) {
				isMatch = false;
				break;
			}
		}
		
		return isMatch;
	}

	@Override
	public Intent getDetailActivityIntent(Context source) {
		// The intent always names the 0-3 hour period as its content Uri, whatever period this
		// placemark was stored under. It passes the microdegree coordinates with the forecast
		// layer group key and the 0-3 hour layer key for the map view.
		HTMLContentProvider reportProvider = new HTMLContentProvider(source);
		String htmlData =  reportProvider.getReportHTMLFromReporter(this);
		Intent activityIntent = new Intent(source, HTMLReportActivity.class);
        activityIntent.putExtra(Extra.TITLE, source.getString(R.string.roadForecast));
        activityIntent.putExtra(HTMLReportActivity.EXTRA_HTML_DATA, htmlData);
        activityIntent.putExtra(Extra.DATA_CONTENT_URI,
        		ForecastPeriod.HOURS_0_TO_3.getUri());
        activityIntent.putExtra(Extra.DATA_CONTENT_ID, getContentItemId());
        MapFragment.addSetMapViewExtras(activityIntent, getLatitude(), getLongitude(),
        		ForecastLayerGroup.getForecastLayerGroupKey(), Forecast0to3HourLayer.getKey());
        return activityIntent;
	}
	
	@Override
	public String getTemplateFileNameForReport() {
		return "ForecastDetailViewTemplate.html";
	}

	public String getMountainPassId() {
		return mountainPassId;
	}

	/**
	 * Unlike the other setters, this stores the value untrimmed and accepts null.
	 */
	private void setMountainPassId(String mountainPassId) {
		this.mountainPassId = mountainPassId;
	}
	
	public String getPeriodDisplayName() {
		String day = getDayLabel();
		String period = getPeriodLabel();
		// Joins day and period with a space when both are non-empty, gives the period alone when
		// only it is present, and returns null otherwise, including for a day with no period.
		// "Monday" and "Night" give "Monday Night".
		boolean hasDay = day != null && day.length() > 0;
		boolean hasPeriod = period != null && period.length() > 0;
		
		if (hasDay && hasPeriod) {
			return day + " " + period;
		} else if (hasPeriod) {
			return period;
		} else {
			return null;
		}
	}
	
	public static String getPeriodDisplayName(Uri uri) {
		String periodName = null;
		// Takes the name from the first placemark stored for the Uri. An empty period makes next()
		// throw, which is caught so null is returned. Because getPlacemarks is used, an unknown
		// Uri also gains an empty registry entry.
		try {
			RoadConditionPlacemark placemark = RoadConditionPlacemark.getPlacemarks(uri)
					.iterator().next();
			periodName = placemark.getPeriodDisplayName();
		} catch (Exception e) {
			// no placemarks for this period yet
		}
		return periodName;
	}

	@Override
	public Collection<ReplacementSpec> getReplacementsForReport(Context context) {
		int segmentId = getSegmentId();
		List<RoadConditionPlacemark> otherPlacemarks = new ArrayList<RoadConditionPlacemark>();
		
		// Walks the periods in declaration order, 0-3 hours first, so the report lists forecasts
		// in time order. Periods without this segment are skipped, and this placemark is included
		// only if it is itself stored in the registry.
		for (ForecastPeriod period : ForecastPeriod.values()) {
			RoadConditionPlacemark placemark =
				RoadConditionPlacemark.findPlacemark(period.getUri(), segmentId);
			if (placemark != null) {
				otherPlacemarks.add(placemark);
			}
		}

		return buildReplacementStrings(otherPlacemarks);
	}
	
	public static Collection<ReplacementSpec> buildReplacementStrings(
			List<RoadConditionPlacemark> allPlacemarks) {
		// Inside this method, allPlacemarks is the parameter, not the static registry. The title
		// comes from the first placemark, and each placemark's forecast HTML is appended in list
		// order. A null or empty list gives an empty collection.
		List<ReplacementSpec> replacements = new ArrayList<ReplacementSpec>(2);

		if (allPlacemarks != null && !allPlacemarks.isEmpty()) {
			String title = allPlacemarks.get(0).getDisplayName();
			StringBuilder forecastSB = new StringBuilder();
			
			for (RoadConditionPlacemark placemark : allPlacemarks) {
				forecastSB.append(placemark.getForecastHTML());
			}
			replacements.add(new ReplacementSpec("{{title}}", title));
			replacements.add(new ReplacementSpec("{{PeriodForecast}}", forecastSB.toString()));
		}
		
		return replacements;
	}
}
