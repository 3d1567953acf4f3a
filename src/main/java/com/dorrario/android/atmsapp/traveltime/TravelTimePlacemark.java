/*
 * Holds one travel time origin with its destinations, plus the shared static list of all origins.
 * setPlacemarks replaces that list's contents, and getAllTravelTimePlaceMarks returns a copy; both
 * are synchronized on the class. As an HTMLReporter it supplies origin substitutions and a
 * destination table. Each TravelTimeDestination is rendered with the shared row template and the
 * rows are joined in insertion order.
 */
package com.dorrario.android.atmsapp.traveltime;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.dorrario.android.atmsapp.html.HTMLContentProvider;
import com.dorrario.android.atmsapp.html.HTMLReporter;
import com.dorrario.android.atmsapp.html.ReplacementSpec;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class TravelTimePlacemark implements HTMLReporter {
	private static final String LOGTAG = "TravelTimePlacemark";

	/**
	 * Identifies travel time data in the overlay's update broadcast and in the report intent's
	 * extras.
	 */
	public static final Uri CONTENT_URI = Uri
			.parse("content://com.dorrario.atmsapp/TravelTimes");

	private static List<TravelTimePlacemark> allTravelTimes = new ArrayList<TravelTimePlacemark>();

	public static synchronized Collection<TravelTimePlacemark> getAllTravelTimePlaceMarks() {
		Collection<TravelTimePlacemark> copy = new ArrayList<TravelTimePlacemark>(allTravelTimes.size());
		copy.addAll(allTravelTimes);
		return copy;
	}

	/**
	 * Copies the elements into the existing list, so later changes to the caller's list do not
	 * show up here.
	 */
	public static synchronized void setPlacemarks(
			List<TravelTimePlacemark> allTravelTimes) {
		TravelTimePlacemark.allTravelTimes.clear();
		TravelTimePlacemark.allTravelTimes.addAll(allTravelTimes);
	}

	public TravelTimePlacemark() {
		destinations = new ArrayList<TravelTimeDestination>();
	}

	private List<TravelTimeDestination> destinations;
	/**
	 * Stored as integer millionths of a degree; for example, 39123456 becomes 39.123456 in
	 * getDblLatitude.
	 */
	private int latitude;
	private int longitude;
	private String originId;
	private String originDescription;
	private String originRoadway;
	private String originCrossStreet;
	private String systemId;

	public int getLatitude() {
		return latitude;
	}

	public double getDblLatitude() {
		return latitude / 1000000.0;
	}

	/**
	 * A null string keeps the previous value. Text that Integer.parseInt rejects, such as a
	 * decimal "39.1", is logged and also leaves the value unchanged.
	 */
	public void setLatitude(String sLat) {
		try {
			if (sLat != null) {
				latitude = Integer.parseInt(sLat.trim());
			}
		} catch (NumberFormatException nfe) {
			Log.e(LOGTAG, "Invalid number format for latitude: '" + sLat + "'");
		}
	}

	public int getLongitude() {
		return longitude;
	}

	public double getDblLongitude() {
		return longitude / 1000000.0;
	}

	public void setLongitude(String sLong) {
		try {
			if (sLong != null) {
				longitude = Integer.parseInt(sLong.trim());
			}
		} catch (NumberFormatException nfe) {
			Log.e(LOGTAG, "Invalid number format for longitude: '" + sLong
					+ "'");
		}
	}

	public String getOriginDescription() {
		return originDescription;
	}

	public void setOriginDescription(String originDescription) {
		this.originDescription = originDescription.trim();
	}

	public String getOriginRoadway() {
		return originRoadway;
	}

	public void setOriginRoadway(String originRoadway) {
		this.originRoadway = originRoadway.trim();
	}

	public Object getOriginCrossStreet() {
		return originCrossStreet;
	}

	public void setOriginCrossStreet(String originCrossStreet) {
		this.originCrossStreet = originCrossStreet.trim();
	}

	public String getSystemId() {
		return systemId;
	}

	public void setSystemId(String systemId) {
		this.systemId = systemId.trim();
	}

	public void addDestination(TravelTimeDestination currentDestination) {
		destinations.add(currentDestination);
	}

	/**
	 * The origin id serves as the content item id passed to the report activity.
	 */
	public String getContentItemId() {
		return originId;
	}

	public void setOriginId(String originId) {
		this.originId = originId.trim();
	}

	public Collection<ReplacementSpec> getReplacementsForReport(Context activity) {
		ArrayList<ReplacementSpec> replacements = new ArrayList<ReplacementSpec>(
				5);
		replacements.add(new ReplacementSpec("{{title}}", makeTitle()));
		replacements
				.add(new ReplacementSpec("{{description}}", originDescription));
		replacements.add(new ReplacementSpec("{{roadway}}", originRoadway));
		replacements
				.add(new ReplacementSpec("{{crossStreet}}", originCrossStreet));
		replacements.add(new ReplacementSpec("{{destinationTable}}",
				makeDestinationString(activity)));

		return replacements;
	}

	/**
	 * For example, with no roadway the title is the coordinates, such as "39.123456, -104.5". A
	 * roadway "Main St" with cross street "1st Ave" gives "Main St @ 1st Ave".
	 */
	protected String makeTitle() {
		String title;
		if (originRoadway == null || originRoadway.length() <= 0) {
			title = getDblLatitude() + ", " + getDblLongitude();
		} else {
			if (originCrossStreet == null || originCrossStreet.length() <= 0) {
				title = originRoadway;
			} else {
				title = originRoadway + " @ " + originCrossStreet;
			}
		}

		return title;
	}

	/**
	 * With no destinations the table is an empty string and no template file is loaded. Otherwise
	 * the template is read once and filled once per destination.
	 */
	private String makeDestinationString(Context activity) {
		String destinationString;
		if (destinations.size() > 0) {
			StringBuilder destinationBuilder = new StringBuilder();
			// One row per destination, all rendered from the same row template.
			String template = HTMLContentProvider.loadTemplateFile(activity,
					TravelTimeDestination.getTemplateFileNameForReport());
			for (TravelTimeDestination tempDest : destinations) {
				destinationBuilder
						.append(HTMLContentProvider
								.generateReportHTMLFromTemplateString(template, tempDest
										.getReplacementsForReport()));
			}
			destinationString = destinationBuilder.toString();
		} else {
			destinationString = "";
		}
		return destinationString;
	}

	/**
	 * Names the detail view template; the destination rows inside it come from
	 * TravelTimeDestination's own template.
	 */
	public String getTemplateFileNameForReport() {
		return "TravelTimeDetailViewTemplate.html";
	}
}
