/*
 * Holds one travel advisory location's road and weather data, filled through string setters that
 * trim and parse. A static list shared by the overlay, the list row and content-URI lookups holds
 * all placemarks. setAllPlacemarks marks the data loaded, while the out-of-season flag is set on
 * its own. Each placemark supplies search matching, report replacements and template name, and an
 * intent for HTMLReportActivity carrying map-view extras for its position.
 */
package com.dorrario.android.atmsapp.traveladvisoryweather;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.util.Log;

import com.dorrario.android.atmsapp.Extra;
import com.dorrario.android.atmsapp.HTMLReportActivity;
import com.dorrario.android.atmsapp.MapFragment;
import com.dorrario.android.atmsapp.R;
import com.dorrario.android.atmsapp.html.HTMLContentProvider;
import com.dorrario.android.atmsapp.html.HTMLReporter;
import com.dorrario.android.atmsapp.html.ReplacementSpec;
import com.dorrario.android.atmsapp.map.layergroups.ConditionsLayerGroup;
import com.dorrario.android.atmsapp.map.layergroups.TravelAdvisoryLayer;
import com.dorrario.android.atmsapp.search.SearchableReportingGroupMember;
import com.dorrario.android.atmsapp.util.TimestampUtil;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

/**
 * Represents a travel advisory weather placemark.
 */
public class TravelAdvisoryWeatherPlacemark implements SearchableReportingGroupMember, HTMLReporter {
	
	private static final String LOGTAG = "atmsapp.TravelWeather";
	
	/** The number of milliseconds in one hour */
	final static long MILLISECONDS_PER_HOUR = 60 * 60 * 1000;
	
	/**
	 * getPlacemark searches only when given exactly this URI, and the overlay broadcast and detail
	 * intent carry it.
	 */
	public static final Uri CONTENT_URI = Uri.parse("content://com.dorrario.android.atmsapp/TravelAdvisoryWeather");
	
	private String displayName;
	
	private int roadConditionId;
	private String roadCondition;
	
	private int weatherConditionId;
	private String weatherCondition;

	private int restrictionId;
	private String restriction;
	
	/**
	 * Null means the feed said "N/A" or the value was never set; the report then shows the
	 * not-applicable text.
	 */
	private Boolean crewsWorking;
	private String imageUrl;
	private int displayOrder;
	private String lastUpdated;
	private String styleUrl;
	/**
	 * Stored as integer micro-degrees: 45.5 is kept as 45500000.
	 */
	private int latitude;
	private int longitude;
	private int reportingGroupId;
	
	/**
	 * Starts as an empty list, so iterating before any load finds nothing.
	 */
	private static List<TravelAdvisoryWeatherPlacemark> allPlacemarks = new ArrayList<TravelAdvisoryWeatherPlacemark>();
	/**
	 * Becomes true once setAllPlacemarks runs, even with an empty list, which moves the list count
	 * from -1 to 0.
	 */
	private static boolean isDataLoaded = false;
	private static boolean isOutOfSeason = false;
	
	public static synchronized List<TravelAdvisoryWeatherPlacemark> getAllPlacemarks(){
		return allPlacemarks;
	}
	
	/**
	 * Stores the given list itself rather than a copy.
	 */
	public static synchronized void setAllPlacemarks(List<TravelAdvisoryWeatherPlacemark> newPlacemarks){
		allPlacemarks = newPlacemarks;
		isDataLoaded = true;
	}
	
	/**
	 * Linear search returning the first placemark whose display name equals contentItemId. Any
	 * other URI gives null. A null id throws inside the try, is logged, and also gives null.
	 */
	public static synchronized TravelAdvisoryWeatherPlacemark getPlacemark(Uri uri, String contentItemId){
		
		TravelAdvisoryWeatherPlacemark placemark = null;
		
		try {
			if (CONTENT_URI.equals(uri)){
				for (TravelAdvisoryWeatherPlacemark p: allPlacemarks){
					if (contentItemId.equals(p.displayName)){
						placemark = p;
						break;
					}
				}
			}
		}
		catch (Exception ex){
			Log.e(LOGTAG, "Exception in TravelAdvisoryWeatherPlacemark.getPlacemark()", ex);
		}
		
		return placemark;
	}
	
	public static boolean arePlacemarksLoaded(){
		return isDataLoaded;
	}

	/**
	 * The content id is the display name, so placemarks with duplicate names resolve to the first
	 * one in the list.
	 */
	public String getContentItemId() {
		return this.displayName;
	}
	
	public String getDisplayName() {
		return this.displayName;
	}
	
	public void setDisplayName(String s){
		this.displayName = s.trim();
	}
	
	public int getRoadConditionId() {
		return this.roadConditionId;
	}
	
	public void setRoadConditionId(String s){
		this.roadConditionId = Integer.parseInt(s.trim());
	}
	
	public String getRoadCondition() {
		return this.roadCondition;
	}
	
	public void setRoadCondition(String s){
		this.roadCondition = s.trim();
	}

	public int getWeatherConditionId() {
		return this.weatherConditionId;
	}
	
	public void setWeatherConditionId(String s){
		this.weatherConditionId = Integer.parseInt(s.trim());
	}
	
	public String getWeatherCondition() {
		return this.weatherCondition;
	}
	
	public void setWeatherCondition(String s){
		this.weatherCondition = s.trim();
	}

	public int getRestrictionId() {
		return this.restrictionId;
	}
	
	public void setRestrictionId(String s){
		this.restrictionId = Integer.parseInt(s.trim());
	}
	
	public String getRestriction() {
		return this.restriction;
	}
	
	public void setRestriction(String s){
		this.restriction = s.trim();
	}

	public Boolean getCrewsWorking() {
		return this.crewsWorking;
	}
	
	public void setCrewsWorking(String s){
		String trimmed = s.trim();
		// "N/A" in any case leaves the field unchanged. Any other text is true only for "true" in
		// any case, so "Yes" gives false.
		if (!trimmed.equalsIgnoreCase("N/A")){
			this.crewsWorking = Boolean.parseBoolean(trimmed.trim());
		}
	}
	
	public String getImageUrl() {
		return this.imageUrl;
	}
	
	public void setImageUrl(String s){
		// Only spaces are encoded as %20; other characters are left as they are.
		this.imageUrl = s.trim().replace(" ", "%20");
	}
	
	public int getDisplayOrder(){
		return this.displayOrder;
	}
	
	public void setDisplayOrder(String s){
		this.displayOrder = Integer.parseInt(s.trim());
	}
	
	public String getLastUpdated(){
		return TimestampUtil.format(this.lastUpdated, false);
	}
	
	public void setLastUpdated(String s){
		this.lastUpdated = s.trim();
	}
	
	public String getStyleUrl() {
		return this.styleUrl;
	}
	
	public void setStyleUrl(String s){
		this.styleUrl = s.trim();
	}
	
	public int getLatitude(){
		return this.latitude;
	}
	
	public double getRealLatitude(){
		return (double) this.latitude / 1e6;
	}
	
	public int getLongitude(){
		return this.longitude;
	}
	
	public double getRealLongitude(){
		return (double) this.longitude / 1e6;
	}
	
	/**
	 * Expects "longitude,latitude", so "-93.25,44.98" sets longitude -93250000 and latitude about
	 * 44980000. Any other part count, such as a third altitude value, sets both to 0.
	 */
	public void setCoordinates(String s){
		String[] coordStringArray = s.trim().split(",");
		if (coordStringArray.length == 2){
			this.longitude = (int)(Float.parseFloat(coordStringArray[0]) * 1e6);
			this.latitude = (int)(Float.parseFloat(coordStringArray[1]) * 1e6);
		}
		else {
			this.longitude = 0;
			this.latitude = 0;
		}
	}
	
	public int getReportingGroupId(){
		return this.reportingGroupId;
	}
	
	public void setReportingGroupId(String s){
		this.reportingGroupId = Integer.parseInt(s.trim());
	}

	@Override
	public String getTitle() {
		return this.getDisplayName();
	}

	@Override
	public String getSubtitle() {
		return this.getRoadCondition();
	}

	@Override
	public boolean matchesSearchTerms(List<String> searchTerms) {

		// Every term must appear in the lowercased title plus subtitle, so an empty term list
		// matches.
		final String searchableText = (this.getTitle() + " " + this.getSubtitle()).toLowerCase();
		
		for (String term: searchTerms){
			if (!searchableText.contains(term.toLowerCase())){
				return false;
			}
		}
		
		return true;
	}
	
	@Override
	public Intent getDetailActivityIntent(Context context) {
		// The HTML is built from getReplacementsForReport filled into
		// getTemplateFileNameForReport's template.
		final String htmlData = new HTMLContentProvider(context).getReportHTMLFromReporter(this);
			
		final Intent intent = new Intent(context, HTMLReportActivity.class);
		
		intent.putExtra(Extra.TITLE, context.getString(R.string.travelAdvisory));
		intent.putExtra(HTMLReportActivity.EXTRA_HTML_DATA, htmlData);

		intent.putExtra(Extra.DATA_CONTENT_URI, CONTENT_URI);
		intent.putExtra(Extra.DATA_CONTENT_ID, this.getContentItemId());
		
		final String conditionsGroupKey = ConditionsLayerGroup.getConditionsLayerGroupKey();
		final String overlayKey = TravelAdvisoryLayer.getKey();
		// Passes the raw micro-degree integers, not the values divided by 1e6.
		MapFragment.addSetMapViewExtras(intent,
			  							this.latitude,
			  							this.longitude,
			  							conditionsGroupKey,
			  							overlayKey);
		
		return intent;
	}

	public int getAgeInHours(Date now){

		try {
			// Parses the formatted getLastUpdated output, so TimestampUtil.parse must accept what
			// format produces. A null result, a future time or a parse failure all give 0, which
			// passes any age filter; 90 minutes gives 1.
			Date lastUpdated = TimestampUtil.parse(this.getLastUpdated());
			
			if (lastUpdated == null){
				return 0;
			}
			
			final long age = now.getTime() - lastUpdated.getTime();
			
			return (age >= 0) ? (int) (age / MILLISECONDS_PER_HOUR) : 0;
		}
		catch (ParseException e){
			return 0;
		}
	}
	
	public static boolean isOutOfSeason() {
		return isOutOfSeason;
	}

	public static void setOutOfSeason(boolean isOutOfSeason) {
		TravelAdvisoryWeatherPlacemark.isOutOfSeason = isOutOfSeason;
	}

	@Override
	public Collection<ReplacementSpec> getReplacementsForReport(Context context) {
		
		// The capacity of 6 matches the six specs added below.
		final List<ReplacementSpec> replacementSpecs = new ArrayList<ReplacementSpec>(6);
		
	    replacementSpecs.add(new ReplacementSpec("{{title}}", this.getDisplayName()));
	    replacementSpecs.add(new ReplacementSpec("{{RoadCondition}}", this.getRoadCondition()));
	    replacementSpecs.add(new ReplacementSpec("{{WeatherCondition}}", this.getWeatherCondition()));
	    replacementSpecs.add(new ReplacementSpec("{{Restriction}}", this.getRestriction()));

	    final Resources resources = context.getResources();
	    final String crewsWorkingString;
	    
	    if (this.crewsWorking == null){
	    	crewsWorkingString = resources.getString(R.string.notApplicable);
	    }
	    else {
	    	crewsWorkingString = this.crewsWorking.booleanValue() ? resources.getString(R.string.yes) :
	    															resources.getString(R.string.no);
	    }
	    
	    replacementSpecs.add(new ReplacementSpec("{{CrewsWorking}}", crewsWorkingString));
	    replacementSpecs.add(new ReplacementSpec("{{LastUpdated}}", this.getLastUpdated()));
		
		return replacementSpecs;
	}

	@Override
	public int getListItemIconDrawableResourceId() {
		// The icon and both color methods return 0.
		return 0;
	}

	@Override
	public int getTitleTextColorResourceId() {
		return 0;
	}

	@Override
	public int getSubtitleTextColorResourceId() {
		return 0;
	}

	@Override
	public String getTemplateFileNameForReport() {
		return "TravelAdvisoryDetailViewTemplate.html";
	}
}
