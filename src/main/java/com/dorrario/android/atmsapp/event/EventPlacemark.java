/*
 * One traffic event parsed from KML, plus a synchronized static store of the latest parsed lists
 * for each style. Parse handlers fill instances through string setters and publish lists with
 * setEvents. Adapters read them with getEvents, and getPlacemark finds one event again from a
 * content URI and an ID. Each instance also acts as a search list item and as the source of an
 * HTML detail report, and it builds the intent that opens that report.
 */
package com.dorrario.android.atmsapp.event;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.dorrario.android.atmsapp.Extra;
import com.dorrario.android.atmsapp.HTMLReportActivity;
import com.dorrario.android.atmsapp.MapFragment;
import com.dorrario.android.atmsapp.html.HTMLContentProvider;
import com.dorrario.android.atmsapp.html.HTMLReporter;
import com.dorrario.android.atmsapp.html.ReplacementSpec;
import com.dorrario.android.atmsapp.map.layergroups.TrafficLayerGroup;
import com.dorrario.android.atmsapp.search.SearchableListItem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.List;

public class EventPlacemark implements SearchableListItem, HTMLReporter {
	private static final String LOGTAG = "atmsapp.EventPlacemark";
	
	public static final String INCIDENT_STYLE = "Incident";
	public static final String PLANNED_EVENT_STYLE = "PlannedEvent";
	public static final String CONSTRUCTION_STYLE = "Construction";
	
	/**
	 * Each content URI pairs with the style named by its last path segment; getContentUri and
	 * getPlacemark translate between the two.
	 */
	public static final Uri INCIDENT_CONTENT_URI = Uri.parse("content://com.dorrario.android.atmsapp/Incident");
	public static final Uri PLANNED_EVENT_CONTENT_URI = Uri.parse("content://com.dorrario.android.atmsapp/PlannedEvent");
	public static final Uri CONSTRUCTION_CONTENT_URI = Uri.parse("content://com.dorrario.android.atmsapp/Construction");
	
	/**
	 * Keyed by style name; a style's list is replaced whole on each publish, so a reader holding
	 * an older list does not see later parses.
	 */
	private static final Hashtable<String, List<EventPlacemark>> allEvents = new Hashtable<String, List<EventPlacemark>>();
	
	private String name;
	private String description;
	private String styleUrl;
	private int eventId;
	private String direction;
	private String lanesAffected;
	private int laneCount;
	private String dateCreated;
	private String lastUpdated;
	private String duration;
	private String clearTime;
	private int impactId;
	private String impactType;
	private int latitude;
	private int longitude;
	private String mainStreet;
	private String crossStreet;
	private String crossStreet2;
	private String location;
	private String details;
	
	public synchronized static void setEvents(String eventType, List<EventPlacemark> events) {
		allEvents.put(eventType, events);
	}
	
	public synchronized static List<EventPlacemark> getEvents(String eventType) {
		return allEvents.get(eventType);
	}
	
	/**
	 * Returns null when the ID is not numeric, the URI is not one of the three content URIs, or no
	 * event in that list has the ID; if IDs repeat, the first match wins, and exceptions are
	 * logged rather than thrown.
	 */
	public synchronized static EventPlacemark getPlacemark(Uri styleUri, String idString) {
		EventPlacemark result = null;
		int eventId;
		
		try {
			eventId = Integer.parseInt(idString);
			
			List<EventPlacemark> eventList = null;
			if (EventPlacemark.INCIDENT_CONTENT_URI.equals(styleUri)) 
				eventList = EventPlacemark.getEvents(EventPlacemark.INCIDENT_STYLE);
			else if (EventPlacemark.PLANNED_EVENT_CONTENT_URI.equals(styleUri)) 
				eventList = EventPlacemark.getEvents(EventPlacemark.PLANNED_EVENT_STYLE);
			else if (EventPlacemark.CONSTRUCTION_CONTENT_URI.equals(styleUri)) 
				eventList = EventPlacemark.getEvents(EventPlacemark.CONSTRUCTION_STYLE);
			else 
				Log.e(LOGTAG, "Unexpected URI passed to EventPlacemark.getPlacemark: " + styleUri.toString());

			if (eventList != null) {
				for (EventPlacemark event : eventList) {
					if (event.getEventId() == eventId) {
						result = event;
						break;
					}
				}
			}
		} catch (Exception ex) {
			Log.e(LOGTAG, "Exception in EventPlacemark.getPlacemark", ex);
		}
		
		return result;
	}

	/**
	 * The inverse of the URI choice in getPlacemark; a placemark whose style was never set, or is
	 * not one of the three, gets null.
	 */
	public Uri getContentUri() {
		if (INCIDENT_STYLE.equals(styleUrl))
			return INCIDENT_CONTENT_URI;
		else if (PLANNED_EVENT_STYLE.equals(styleUrl))
			return PLANNED_EVENT_CONTENT_URI;
		else if (CONSTRUCTION_STYLE.equals(styleUrl))
			return CONSTRUCTION_CONTENT_URI;
		else {
			Log.e(LOGTAG, "Unexpected style URL; can't determine content URI");
			return null;
		}
	}

	/**
	 * getPlacemark parses this string back to an int to find the event again.
	 */
	public String getContentItemId() {
		return Integer.toString(eventId);
	}
	
	public String getName() {
		return name;
	}
	public void setName(String name) {
		// Each setter trims because the parser's text buffer includes whitespace around the
		// element text; a null argument throws.
		this.name = name.trim();
	}
	
	public String getStyleUrl() {
		return styleUrl;
	}
	public void setStyleUrl(String styleUrl) {
		this.styleUrl = styleUrl.trim();
	}
	
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description.trim();
	}
	
	public int getEventId() {
		return eventId;
	}
	public void setEventId(String eventId) {
		// parseInt throws NumberFormatException on non-numeric text, unlike setImpactId, which
		// logs the error and keeps the previous value.
		this.eventId = Integer.parseInt(eventId.trim());
	}
	
	public String getDirection() {
		return direction;
	}
	public void setDirection(String direction) {
		this.direction = direction.trim();
	}

	public String getLanesAffected() {
		return lanesAffected;
	}
	public void setLanesAffected(String lanesAffected) {
		this.lanesAffected = lanesAffected.trim();
	}

	public int getLaneCount() {
		return laneCount;
	}
	public void setLaneCount(String laneCount) {
		this.laneCount = Integer.parseInt(laneCount.trim());
	}

	public String getDateCreated() {
		return dateCreated;
	}
	public void setDateCreated(String dateCreated) {
		this.dateCreated = dateCreated.trim();
	}

	public String getLastUpdated() {
		return lastUpdated;
	}
	public void setLastUpdated(String lastUpdated) {
		this.lastUpdated = lastUpdated.trim();
	}

	public String getDuration() {
		return duration;
	}
	public void setDuration(String duration) {
		this.duration = duration.trim();
	}

	public String getClearTime() {
		return clearTime;
	}
	public void setClearTime(String clearTime) {
		this.clearTime = clearTime.trim();
	}

	public int getImpactId() {
		return impactId;
	}
	public void setImpactId(String impactId) {
		try {
			// Bad input leaves impactId at its prior value, 0 for a new placemark, which
			// ImpactEnum.find reads as NONE.
			this.impactId = Integer.parseInt(impactId.trim());
		} catch (NumberFormatException nfe) {
			Log.e(LOGTAG, "Invalid impact ID: '" + impactId + "'");
		}
	}

	public String getImpactType() {
		return impactType;
	}
	public void setImpactType(String impactType) {
		this.impactType = impactType.trim();
	}

	public int getLatitude() {
		return latitude;
	}
	public void setLatitude(String latitude) {
		this.latitude = Integer.parseInt(latitude.trim());
	}

	public int getLongitude() {
		return longitude;
	}
	public void setLongitude(String longitude) {
		this.longitude = Integer.parseInt(longitude.trim());
	}

	// Coordinates are stored as microdegrees
	public double getRealLatitude() { return ((double)latitude) / 1E6; }
	/**
	 * Example: a stored value of -122332100 gives -122.3321 degrees.
	 */
	public double getRealLongitude() { return ((double)longitude) / 1E6; }
	
	public String getMainStreet() {
		return mainStreet;
	}
	public void setMainStreet(String mainStreet) {
		this.mainStreet = mainStreet.trim();
	}

	public String getCrossStreet() {
		return crossStreet;
	}
	public void setCrossStreet(String crossStreet) {
		this.crossStreet = crossStreet.trim();
	}

	public String getCrossStreet2() {
		return crossStreet2;
	}
	public void setCrossStreet2(String crossStreet2) {
		this.crossStreet2 = crossStreet2.trim();
	}

	public String getLocation() {
		return location;
	}
	public void setLocation(String location) {
		this.location = location.trim();
	}

	public String getDetails() {
		return details;
	}
	public void setDetails(String details) {
		this.details = details.trim();
	}

	@Override
	public String getTitle() {
		return this.name;
	}

	@Override
	public String getSubtitle() {
		// Cases: description "Lane closed" with impact "High" gives "Lane closed - Impact High";
		// no description with impact "High" gives "Impact High"; no description and no impact
		// gives ""; a description with an empty impact is returned unchanged.
		String result = this.getDescription();
		String impactStr = this.getImpactType();
		
		if (result != null && impactStr != null && impactStr.length() > 0) {
			result += " - Impact " + impactStr;
		} else if (result == null) {
			if (impactStr != null && impactStr.length() > 0) {
				result = "Impact " + impactStr;
			} else {
				result = "";
			}
		}
		
		return result;
	}

	@Override
	public boolean matchesSearchTerms(List<String> searchTerms) {
		// Every term must appear, ignoring case, in the title and subtitle joined by a space, and
		// an empty term list matches; for example ["main", "closed"] matches title "Main St" with
		// subtitle "Lane closed".
		boolean result = true;
		
		String searchText = (this.getTitle() + " " + this.getSubtitle())
				.toLowerCase();
		
		for (String term : searchTerms) {
			if (!searchText.contains(term.toLowerCase())) {
				result = false;
				break;
			}
		}
		
		return result;
	}

	@Override
	public Intent getDetailActivityIntent(Context context) {
		HTMLContentProvider provider = new HTMLContentProvider(context);
		// The report HTML is built here and passed whole as an extra, along with the content URI
		// and ID that identify this event.
		String htmlData = provider.getReportHTMLFromReporter(this);
		
		Intent intent = new Intent(context, HTMLReportActivity.class);
		
		intent.putExtra(Extra.TITLE, this.getDescription());
		intent.putExtra(HTMLReportActivity.EXTRA_HTML_DATA, htmlData);
		
		intent.putExtra(Extra.DATA_CONTENT_URI, this.getContentUri());
		intent.putExtra(Extra.DATA_CONTENT_ID, this.getContentItemId());
		
		// Construction events open the roadwork layer; incidents, planned events and unknown
		// styles open the incident layer.
		String layerView = (CONSTRUCTION_STYLE.equals(styleUrl) ? RoadworkLayer.getKey() : IncidentLayer.getKey());
		// The raw microdegree integers are passed here, not the degree values from getRealLatitude
		// and getRealLongitude.
		MapFragment.addSetMapViewExtras(
				intent, 
				this.latitude, 
				this.longitude, 
				TrafficLayerGroup.getTrafficLayerGroupKey(), 
				layerView);
		
		return intent;
	}

	@Override
	public Collection<ReplacementSpec> getReplacementsForReport(Context context) {
		// The capacity of 14 matches the fourteen placeholders added below; unset string fields
		// are passed as null and unset numbers as "0".
		ArrayList<ReplacementSpec> result = new ArrayList<ReplacementSpec>(14);
		
		result.add(new ReplacementSpec("{{title}}", this.getName())); 
		result.add(new ReplacementSpec("{{EventDirection}}", this.getDirection()));
		result.add(new ReplacementSpec("{{EventImpactType}}", this.getImpactType()));
		result.add(new ReplacementSpec("{{EventDetails_Unescaped}}", this.getDetails()));
		result.add(new ReplacementSpec("{{EventDuration}}", this.getDuration()));
		result.add(new ReplacementSpec("{{EventClearTime}}", this.getClearTime()));
		result.add(new ReplacementSpec("{{EventLanesAffected}}", this.getLanesAffected()));
		result.add(new ReplacementSpec("{{EventLaneCount}}", Integer.toString(this.getLaneCount())));
		result.add(new ReplacementSpec("{{EventMainStreet}}", this.getMainStreet()));
		result.add(new ReplacementSpec("{{EventCrossStreet}}", this.getCrossStreet()));
		result.add(new ReplacementSpec("{{EventCrossStreet2}}", this.getCrossStreet2()));
		result.add(new ReplacementSpec("{{DateCreated}}", this.getDateCreated()));
		result.add(new ReplacementSpec("{{LastUpdated}}", this.getLastUpdated()));
		result.add(new ReplacementSpec("{{EventId}}", Integer.toString(this.getEventId())));
		
		return result;
	}

	@Override
	public String getTemplateFileNameForReport() {
		return "EventDetailViewTemplate.html";
	}

	/**
	 * 0 is never a valid Android resource ID, so these three methods report no icon or colour
	 * resource.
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
}
