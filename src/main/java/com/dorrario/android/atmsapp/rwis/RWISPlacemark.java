/*
 * Holds one road weather station's readings, parsed from trimmed text by its setters, and offers
 * them to search, to the map and to an HTML report. A static list shared by all instances holds
 * every station; setAllPlacemarks replaces it whole and marks the data loaded, and getPlacemark
 * looks a station up in it by display name. getDetailActivityIntent hands this object to
 * HTMLContentProvider for the report HTML, then adds extras so the map can be centred on the
 * station in the conditions layer group.
 */
package com.dorrario.android.atmsapp.rwis;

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
import com.dorrario.android.atmsapp.map.layergroups.ConditionsLayerGroup;
import com.dorrario.android.atmsapp.search.SearchableReportingGroupMember;
import com.dorrario.android.atmsapp.util.TimestampUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Represents a road weather information system (RWIS) station placemark.
 */
public class RWISPlacemark implements SearchableReportingGroupMember, HTMLReporter {

	private static final String LOGTAG = "atmsapp.RWISPlacemark";

	public static final Uri CONTENT_URI = Uri.parse("content://com.dorrario.android.atmsapp/RWIS");

	private String displayName;
	private int reportingGroupId;
	/** "N/A" when the station reports no air temperature. */
	private String airTemperature = "N/A";
	private int windSpeed;
	private int windGust;
	private String windDirection;
	private int windDirectionDegrees;
	private String lastUpdated;
	private int latitude;
	private int longitude;

	private static List<RWISPlacemark> allPlacemarks = new ArrayList<RWISPlacemark>();
	/**
	 * Set only by setAllPlacemarks and never cleared, so it stays true once any list, even an
	 * empty one, has been set.
	 */
	private static boolean isDataLoaded = false;

	public static synchronized List<RWISPlacemark> getAllPlacemarks(){
		return allPlacemarks;
	}

	public static synchronized void setAllPlacemarks(List<RWISPlacemark> newPlacemarks){
		// The list is kept by reference, so later changes the caller makes to it show through
		// getAllPlacemarks.
		allPlacemarks = newPlacemarks;
		isDataLoaded = true;
	}

	public static boolean areAllPlacemarksLoaded(){
		return isDataLoaded;
	}

	/**
	 * Matches on display name, which doubles as the content item id. Returns null for another
	 * URI, no match, or any exception, for example a null contentItemId.
	 */
	public static synchronized RWISPlacemark getPlacemark(Uri uri, String contentItemId){

		RWISPlacemark placemark = null;

		try {
			if (CONTENT_URI.equals(uri)){
				for (RWISPlacemark p: allPlacemarks){
					// Calling equals on contentItemId means a null id throws, is caught and gives
					// null; when two stations share a name the first one in the list wins.
					if (contentItemId.equals(p.displayName)){
						placemark = p;
						break;
					}
				}
			}
		}
		catch (Exception ex){
			Log.e(LOGTAG, "Exception in RWISPlacemark.getPlacemark()", ex);
		}

		return placemark;
	}

	public String getContentItemId() {
		return this.displayName;
	}

	public String getDisplayName() {
		return this.displayName;
	}

	public void setDisplayName(String s){
		this.displayName = s.trim();
	}

	public int getReportingGroupId(){
		return this.reportingGroupId;
	}

	public void setReportingGroupId(String s){
		// Integer.parseInt throws NumberFormatException on text such as "12.5" or "", and a null
		// argument fails at trim; the same holds for the other int setters.
		this.reportingGroupId = Integer.parseInt(s.trim());
	}

	public String getAirTemperature() {
		return this.airTemperature;
	}

	public void setAirTemperature(String s){
		// Replaces the "N/A" default; a value of "n/a" in any case is still treated as missing by
		// getAirTemperatureText.
		this.airTemperature = s.trim();
	}

	/** Wind speed in MPH. */
	public int getWindSpeed() {
		return this.windSpeed;
	}

	public void setWindSpeed(String s){
		this.windSpeed = Integer.parseInt(s.trim());
	}

	/** Wind gust in MPH. */
	public int getWindGust() {
		return this.windGust;
	}

	public void setWindGust(String s){
		this.windGust = Integer.parseInt(s.trim());
	}

	/** Compass direction text, such as "NW". */
	public String getWindDirection() {
		return this.windDirection;
	}

	public void setWindDirection(String s){
		this.windDirection = s.trim();
	}

	/** Degrees clockwise from north. */
	public int getWindDirectionDegrees() {
		return this.windDirectionDegrees;
	}

	public void setWindDirectionDegrees(String s){
		this.windDirectionDegrees = Integer.parseInt(s.trim());
	}

	public String getLastUpdated(){
		return TimestampUtil.format(this.lastUpdated, false);
	}

	public void setLastUpdated(String s){
		this.lastUpdated = s.trim();
	}

	public double getRealLatitude(){
		// The stored microdegrees are divided back, so 39300000 becomes 39.3.
		return (double) this.latitude / 1e6;
	}

	public double getRealLongitude(){
		return (double) this.longitude / 1e6;
	}

	public void setCoordinates(String s){
		// The text must be "longitude,latitude". Any other number of parts sets both to 0.
		String[] coordStringArray = s.trim().split(",");
		if (coordStringArray.length == 2){
			// Float keeps about seven significant digits and the cast truncates toward zero, so
			// "-105.6" becomes -105599998, not -105600000.
			this.longitude = (int)(Float.parseFloat(coordStringArray[0]) * 1e6);
			this.latitude = (int)(Float.parseFloat(coordStringArray[1]) * 1e6);
		}
		else {
			this.longitude = 0;
			this.latitude = 0;
		}
	}

	@Override
	public String getTitle() {
		return this.getDisplayName();
	}

	@Override
	public String getSubtitle() {
		// For 28 degrees, "NW" and 15 this gives "Air 28°F, Wind NW 15 MPH"; an unset wind
		// direction prints as "null".
		return "Air " + getAirTemperatureText() + ", Wind " + this.getWindDirection() + " " + this.getWindSpeed() + " MPH";
	}

	/** The air temperature with its unit, or "N/A" alone. */
	private String getAirTemperatureText() {
		// The check ignores case, so "n/a" comes back unchanged, without the degree sign.
		return this.airTemperature.equalsIgnoreCase("N/A") ? this.airTemperature : this.airTemperature + "\u00B0F";
	}

	@Override
	public boolean matchesSearchTerms(List<String> searchTerms) {

		// Every term must appear as a substring of title plus subtitle, ignoring case.
		final String searchableText = (this.getTitle() + " " + this.getSubtitle()).toLowerCase();

		for (String term: searchTerms){
			// An empty term list returns true, and an empty term matches any station, since
			// contains("") is always true.
			if (!searchableText.contains(term.toLowerCase())){
				return false;
			}
		}

		return true;
	}

	@Override
	public Intent getDetailActivityIntent(Context context) {
		final String detailHtml = new HTMLContentProvider(context).getReportHTMLFromReporter(this);

		final Intent intent = new Intent(context, HTMLReportActivity.class);

		intent.putExtra(Extra.TITLE, context.getString(R.string.rwis));
		intent.putExtra(HTMLReportActivity.EXTRA_HTML_DATA, detailHtml);

		// The same URI and id pair that getPlacemark takes, so the station can be found again from
		// the intent.
		intent.putExtra(Extra.DATA_CONTENT_URI, CONTENT_URI);
		intent.putExtra(Extra.DATA_CONTENT_ID, this.getContentItemId());

		// The raw microdegree ints are passed, not the getRealLatitude and getRealLongitude
		// values.
		MapFragment.addSetMapViewExtras(intent,
										this.latitude,
										this.longitude,
										ConditionsLayerGroup.getConditionsLayerGroupKey(),
										RWISLayer.getKey());

		return intent;
	}

	@Override
	public Collection<ReplacementSpec> getReplacementsForReport(Context context) {

		final List<ReplacementSpec> replacementSpecs = new ArrayList<ReplacementSpec>(6);

		replacementSpecs.add(new ReplacementSpec("{{title}}", this.getDisplayName()));
		replacementSpecs.add(new ReplacementSpec("{{AirTemperature}}", getAirTemperatureText()));
		replacementSpecs.add(new ReplacementSpec("{{WindDirection}}", this.getWindDirection()));
		replacementSpecs.add(new ReplacementSpec("{{WindSpeed}}", Integer.toString(this.getWindSpeed())));
		replacementSpecs.add(new ReplacementSpec("{{WindGust}}", Integer.toString(this.getWindGust())));
		replacementSpecs.add(new ReplacementSpec("{{LastUpdated}}", this.getLastUpdated()));

		return replacementSpecs;
	}

	/**
	 * 0 is never a valid Android resource id, so these three methods name no icon and no colours.
	 */
	@Override
	public int getListItemIconDrawableResourceId() {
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
		return "RWISDetailViewTemplate.html";
	}
}
