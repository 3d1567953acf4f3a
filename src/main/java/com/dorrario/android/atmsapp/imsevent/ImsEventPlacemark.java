/*
 * Holds one incident or planned event parsed from the event feed, together with a static list of
 * all current events. The parser fills instances through string setters: text for dates, numbers
 * and booleans, converted on the way in. setPlacemarks then replaces the list. The overlay copies
 * the list to draw markers, and the report factory searches it by prefixed item id. As an
 * HTMLReporter, each placemark supplies a template name and the seven field values to fill it
 * with.
 */
package com.dorrario.android.atmsapp.imsevent;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.dorrario.android.atmsapp.R;
import com.dorrario.android.atmsapp.html.HTMLReporter;
import com.dorrario.android.atmsapp.html.ReplacementSpec;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ImsEventPlacemark implements HTMLReporter {
	private static final String LOGTAG = "atmsapp.ImsEventPlacemark";
	/**
	 * The overlay attaches this URI to report intents and the factory matches it, so both must
	 * agree on this one constant.
	 */
	public static final Uri CONTENT_URI = Uri.parse("content://com.dorrario.atmsapp/ImsEvent");
	
	// Access to data
	private static List<ImsEventPlacemark> allImsEvents = new ArrayList<ImsEventPlacemark>();
	
	// Input format
	private static SimpleDateFormat inputDateFormatter = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss Z", Locale.US);
	
	// Output format
	private static DateFormat outputDateFormatter = SimpleDateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);
	
	// Placemark fields
	private String id;
	/**
	 * Raw text from the feed. HTML encoding happens only when the report replacements are built.
	 */
	private String notes;
	private String mainStreet;
	private String crossStreet;
	private String eventType;
	/**
	 * Set from parsed text. A value that will not parse becomes the current time.
	 */
	private Date startTime;
	private Date endTime;
	private int laneCount;
	/**
	 * Coordinates are stored as integer microdegrees. getDbl* converts them, so 45123456 becomes
	 * 45.123456.
	 */
	private int latitude;
	private int longitude;
	private boolean plannedEvent;
	private boolean daily;
	
	
	
	public ImsEventPlacemark() {
		super();
	}


	/**
	 * The prefix keeps a planned event and an incident with the same raw id apart. For example, a
	 * planned event with id "42" gives "PLN-42". The result depends on plannedEvent, so it changes
	 * if setPlannedEvent runs after the id is compared.
	 */
	public String getContentItemId() {
		return new StringBuilder((isPlannedEvent() ? "PLN-" : "INC-")).append(id).toString();
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getNotes() {
		return notes;
	}

	public void setNotes(String notes) {
		this.notes = notes;
	}

	public String getMainStreet() {
		return mainStreet;
	}

	public void setMainStreet(String mainStreet) {
		this.mainStreet = mainStreet;
	}

	public String getCrossStreet() {
		return crossStreet;
	}

	public void setCrossStreet(String crossStreet) {
		this.crossStreet = crossStreet;
	}

	public String getEventType() {
		return eventType;
	}

	public void setEventType(String eventType) {
		this.eventType = eventType;
	}

	public Date getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
	    this.startTime = parseTimeString(startTime);
	}

	public Date getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = parseTimeString(endTime);
	}
	
	
	/**
	 * Trims the text, then parses it with a month/day/year, 24-hour and zone-offset pattern in the
	 * US locale. On a ParseException it returns the current time instead of failing.
	 */
	private static Date parseTimeString(String timeString) {
	    Date result;
	    
	    try {
	        result = inputDateFormatter.parse(timeString.trim());
	    } catch (ParseException e) {
	        result = Calendar.getInstance().getTime();
	    }
	    
	    return result;
	}
	

	public int getLaneCount() {
		return laneCount;
	}

	public void setLaneCount(final String laneCount) {
		// Integer.parseInt throws NumberFormatException on non-numeric text, and the exception
		// reaches the caller. The same holds for the coordinate setters.
		this.laneCount = Integer.parseInt(laneCount);
	}

	public int getLatitude() {
		return latitude;
	}
	
	public Double getDblLatitude() {
		return (latitude / 1000000d);
	}

	public void setLatitude(String latitude) {
		this.latitude = Integer.parseInt(latitude);
	}

	public int getLongitude() {
		return longitude;
	}
	
	public Double getDblLongitude() {
		return (longitude / 1000000d);
	}

	public void setLongitude(String longitude) {
		this.longitude = Integer.parseInt(longitude);
	}

	public boolean isPlannedEvent() {
		return plannedEvent;
	}

	public void setPlannedEvent(String plannedEvent) {
		// Boolean.parseBoolean gives true only for "true" in any letter case. Anything else, null
		// included, is false, so such an event is treated as an incident.
		this.plannedEvent = Boolean.parseBoolean(plannedEvent);
	}

	public boolean isDaily() {
		return daily;
	}

	public void setDaily(String daily) {
		this.daily = Boolean.parseBoolean(daily);
	}
	
	
	
	/**
	 * Replaces the whole list under the class lock, so readers see either the old set or the new
	 * one.
	 */
	public static synchronized void setPlacemarks(final Collection<ImsEventPlacemark> allPlacemarks) {
		allImsEvents.clear();
		allImsEvents.addAll(allPlacemarks);
	}
	
	

	/**
	 * Returns a copy so callers can iterate while a new feed replaces the list.
	 */
	public static synchronized Collection<ImsEventPlacemark> getPlacemarks() {
		Collection<ImsEventPlacemark> results = new ArrayList<ImsEventPlacemark>(allImsEvents.size());
		results.addAll(allImsEvents);
		return results;
	}
	
	
	
	/**
	 * Get the placemark corresponding to the
	 * URI content type and the item's ID.
	 * 
	 * @param contentUri URI identifying the type of data
	 * @param contentItemId ID for the specific item
	 * @return Corresponding placemark or null if not found.
	 */
	public static synchronized ImsEventPlacemark getImsEventPlacemark(final Uri contentUri, final String contentItemId) {
		// Matches on the prefixed id from getContentItemId, so a raw feed id never matches. A null
		// URI or id, or a different URI, returns null and logs it.
		ImsEventPlacemark result = null;
		if ((contentUri != null) && contentUri.equals(CONTENT_URI) && (contentItemId != null)) {
			for (ImsEventPlacemark currentPlacemark : allImsEvents) {
				if (currentPlacemark.getContentItemId().equals(contentItemId)) {
					result = currentPlacemark;
					break;
				}
			}
		}
		
		if (result == null) {
			Log.d(LOGTAG, "Unable to find ImsEventPlacemark with URI='"+contentUri+"',  item id='"+contentItemId+"'");
		}
		
		return result;
	}
	
	
	
	@Override
	public Collection<ReplacementSpec> getReplacementsForReport(final Context context) {
		// Text fields are HTML encoded. A null stays null, and HTMLContentProvider then writes
		// "N/A". The time is left unencoded because it carries a <br/> tag, and the lane count is
		// always numeric.
		List<ReplacementSpec> result = new ArrayList<ReplacementSpec>(7);
		result.add(new ReplacementSpec("{{title}}", htmlEncode(this.makeTitle())));
		result.add(new ReplacementSpec("{{eventType}}", htmlEncode(this.getEventType())));
		result.add(new ReplacementSpec("{{mainStreet}}", htmlEncode(this.getMainStreet())));
		result.add(new ReplacementSpec("{{crossStreet}}", htmlEncode(this.getCrossStreet())));
		result.add(new ReplacementSpec("{{time}}", this.makeEventTime(context)));
		result.add(new ReplacementSpec("{{laneCount}}", Integer.toString(this.getLaneCount())));
		result.add(new ReplacementSpec("{{notes}}", htmlEncode(this.getNotes())));
		
		return result;
	}
	
	
	
	private static String htmlEncode(final String text) {
		return (text == null) ? null : TextUtils.htmlEncode(text);
	}
	
	
	
	@Override
	public String getTemplateFileNameForReport() {
		return "ImsEventDetailViewTemplate.html";
	}
	
	
	
	/**
	 * Builds "main @ cross" when both streets are non-empty, and the main street alone when the
	 * cross street is empty. With no main street it falls back to coordinates, so 45123456 and
	 * -122654321 give "45.123456, -122.654321".
	 */
	public String makeTitle() {
		
		String title = null;
		
		// Create the title; this is the main and cross street
		if ((mainStreet != null) && (mainStreet.length() > 0)) {
			if ((crossStreet != null) && (crossStreet.length() > 0)) {
				title = mainStreet + " @ " + crossStreet;
			} else {
			    title = mainStreet;
			}
		} else {
		    title = getDblLatitude()+", "+getDblLongitude();
		}
		
		return title;
	}
	
	
	
	private String makeEventTime(final Context context) {
	    String time;
        
        // Only a planned event with an end time shows a range. It is prefixed by the daily or
        // continuous label resource, so the output reads label, ":", a line break, then start -
        // end. Anything else shows just the start, in the device's short date and time format.
        if (isPlannedEvent() && (getEndTime() != null)) {
            int typeResId = isDaily() ? R.string.daily : R.string.continuous;
            time = context.getResources().getString(typeResId)+":<br/>"+outputDateFormatter.format(getStartTime())+" - "+outputDateFormatter.format(getEndTime());
        } else {
            time = outputDateFormatter.format(getStartTime());
        }
        
        return time;
	}

}
