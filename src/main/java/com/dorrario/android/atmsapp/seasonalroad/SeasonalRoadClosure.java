/*
 * Joins one seasonal road closure record with its matching road and status records. It turns them
 * into list text, search matching and an HTML detail report. Static synchronized fields hold the
 * current flat list and its sectioned form; the handler replaces both after each parse, and
 * lookups by content id read them. getTitle and getSubtitle feed the list adapter, while
 * getDetailActivityIntent renders the report through HTMLContentProvider from this object's
 * template name and replacements. The day-time-only flag on the closure record changes the title,
 * subtitle and template chosen.
 */
package com.dorrario.android.atmsapp.seasonalroad;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.dorrario.android.atmsapp.Extra;
import com.dorrario.android.atmsapp.HTMLReportActivity;
import com.dorrario.android.atmsapp.R;
import com.dorrario.android.atmsapp.html.HTMLContentProvider;
import com.dorrario.android.atmsapp.html.HTMLReporter;
import com.dorrario.android.atmsapp.html.ReplacementSpec;
import com.dorrario.android.atmsapp.search.SearchableListItem;
import com.dorrario.android.atmsapp.search.SearchableListSection;
import com.dorrario.android.atmsapp.util.HtmlUtil;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class SeasonalRoadClosure implements SearchableListItem, HTMLReporter {

	private static final String LOGTAG = "atmsapp.SeasonalRoadClosure";
	private static final String STATUS_UNKNOWN = "STATUS UNKNOWN";

	/**
	 * Identifies this data type in intents and broadcasts; getSeasonalRoadClosure only searches
	 * when given exactly this URI.
	 */
	public static final Uri CONTENT_URI = Uri.parse("content://com.dorrario.android.atmsapp/SeasonalRoadClosure");
	
	/**
	 * Null until a parse produces data; the setter replaces it as a whole rather than changing it
	 * in place.
	 */
	private static List<SeasonalRoadClosure> allSeasonalRoadClosures = null;

	public static synchronized List<SeasonalRoadClosure> getAllSeasonalRoadClosures() {
		return allSeasonalRoadClosures;
	}

	public static synchronized void setAllSeasonalRoadClosures(List<SeasonalRoadClosure> allSeasonalRoadClosures) {
		SeasonalRoadClosure.allSeasonalRoadClosures = allSeasonalRoadClosures;
	}


	// Store a sectioned version for the list view.
	private static List<SearchableListSection> allSeasonalRoadClosureSections = null;
	
	public static synchronized List<SearchableListSection> getAllSeasonalRoadClosureSections() {
		return allSeasonalRoadClosureSections;
	}
	
	public static synchronized void setAllSeasonalRoadClosureSections(List<SearchableListSection> allSeasonalRoadClosureSections) {
		SeasonalRoadClosure.allSeasonalRoadClosureSections = allSeasonalRoadClosureSections;
	}

    /**
     * Scans the flat list for a matching closure id. It returns null for any other URI, a null id
     * or no match. It also returns null while the list is still null, because the exception thrown
     * by that loop is logged and swallowed.
     */
    public static synchronized SeasonalRoadClosure getSeasonalRoadClosure(Uri dataContentUri, String contentItemId) {
        try {
            if(CONTENT_URI.equals(dataContentUri) && contentItemId != null) {
                for(SeasonalRoadClosure seasonalRoadClosure : allSeasonalRoadClosures)
                    if(contentItemId.equals(seasonalRoadClosure.getContentItemId()))
                        return seasonalRoadClosure;
            }
        } catch (Exception e) {
            Log.e(LOGTAG, "Exception in SeasonalRoadClosure.getSeasonalRoadClosure", e);
        }
        return null;
    }


	/**
	 * Any of these three records may be null; the methods below check for that or catch the
	 * failure before reading them.
	 */
	private CL_SeasonalRoadClosure seasonalRoadClosureData;
	private CL_ListSeasonalRoad seasonalRoadData;
	private CL_ListSeasonalRoadStatus seasonalRoadStatusData;

    public String getContentItemId() {
        if(seasonalRoadClosureData == null)
            return null;
        return seasonalRoadClosureData.getSeasonalRoadClosureID();
	}

	public CL_SeasonalRoadClosure getSeasonalRoadClosureData() {
		return seasonalRoadClosureData;
	}

	public void setSeasonalRoadClosureData(
			CL_SeasonalRoadClosure seasonalRoadClosureData) {
		this.seasonalRoadClosureData = seasonalRoadClosureData;
	}

	public CL_ListSeasonalRoad getSeasonalRoadData() {
		return seasonalRoadData;
	}

	public void setSeasonalRoadData(CL_ListSeasonalRoad seasonalRoadData) {
		this.seasonalRoadData = seasonalRoadData;
	}

	public CL_ListSeasonalRoadStatus getSeasonalRoadStatusData() {
		return seasonalRoadStatusData;
	}

	public void setSeasonalRoadStatusData(
			CL_ListSeasonalRoadStatus seasonalRoadStatusData) {
		this.seasonalRoadStatusData = seasonalRoadStatusData;
	}

	/**
	 * Only the text "true", in any letter case, counts; null or any other value gives false.
	 */
	public boolean isDayTimeOnly() {
		if(seasonalRoadClosureData == null)
			return false;
		String isDayTimeOnly = seasonalRoadClosureData.getIsDayTimeOnly();
		return isDayTimeOnly != null && isDayTimeOnly.equalsIgnoreCase("true");
	}
	
	public String getTitle() {
		return HtmlUtil.plainTextFromHtml(getTitleHtml());
	}

	/**
	 * For day-time-only closures, the subtitle is just the status text converted to plain text.
	 * Otherwise it is the unconverted status text, followed by " - " and the plain-text closure
	 * description when one exists. For example, status "CLOSED" with description "Snow" gives
	 * "CLOSED - Snow". A missing status record or status description gives STATUS_UNKNOWN, and a
	 * missing closure record gives "".
	 */
	public String getSubtitle() {
		String subtitle;
		if(seasonalRoadClosureData != null) {
			if(isDayTimeOnly()) {
				if(seasonalRoadStatusData != null) {
					subtitle = seasonalRoadStatusData.getDescription();
					if(subtitle == null)
						subtitle = STATUS_UNKNOWN;
					else
						subtitle = HtmlUtil.plainTextFromHtml(subtitle);
				} else {
					subtitle = STATUS_UNKNOWN;
				}
			} else {
				subtitle = seasonalRoadStatusData == null ? STATUS_UNKNOWN : seasonalRoadStatusData.getDescription();
				if(subtitle == null)
					subtitle = STATUS_UNKNOWN;
				String closureDescription = seasonalRoadClosureData.getClosureDescription();
				if(closureDescription != null && closureDescription.length() > 0)
					subtitle += " - " + HtmlUtil.plainTextFromHtml(closureDescription);
			}
		} else {
			subtitle = "";
		}
		return subtitle;
	}

	/**
	 * Every term must occur, ignoring case, somewhere in the title and subtitle joined by a space;
	 * an empty term list matches.
	 */
	public boolean matchesSearchTerms(List<String> searchTerms) {
		String searchableText = (getTitle() + " " + getSubtitle()).toLowerCase();
		for(String searchTerm : searchTerms)
			if(!searchableText.contains(searchTerm.toLowerCase()))
				return false;
		return true;		
	}

    /**
     * The report HTML is rendered now and carried in the intent, along with the content URI and id
     * in the form getSeasonalRoadClosure accepts.
     */
    public Intent getDetailActivityIntent(Context context) {
        String html = new HTMLContentProvider(context).getReportHTMLFromReporter(this);

        Intent intent = new Intent(context, HTMLReportActivity.class);
        intent.putExtra(Extra.TITLE, context.getString(R.string.seasonalRoad));
        intent.putExtra(HTMLReportActivity.EXTRA_HTML_DATA, html);
        intent.putExtra(Extra.DATA_CONTENT_URI, SeasonalRoadClosure.CONTENT_URI);
        intent.putExtra(Extra.DATA_CONTENT_ID, getContentItemId());
        return intent;
    }

    /**
     * Day-time-only closures are titled by their description and others by their closure title; a
     * null or empty value falls back to the placeholder text.
     */
    public String getTitleHtml() {
		if(seasonalRoadClosureData == null)
			return "";
		if(isDayTimeOnly()) {
			String closureDescription = seasonalRoadClosureData.getClosureDescription();
			if(closureDescription != null && closureDescription.length() > 0)
				return closureDescription;
		} else {
			String closureTitle = seasonalRoadClosureData.getClosureTitle();
			if(closureTitle != null && closureTitle.length() > 0)
				return closureTitle;
		}
		return "(untitled seasonal road)";
	}

	public String getDescriptionHtml() {
		if(seasonalRoadClosureData == null)
			return "";
		String closureDescription = seasonalRoadClosureData.getClosureDescription();
		if(closureDescription == null)
			return "";
		return closureDescription;
	}

	public String getAdditionalInfoHtml() {
		if(seasonalRoadClosureData == null)
			return "";
		String additionalInfo = seasonalRoadClosureData.getClosureAdditionalInfo();
		return additionalInfo == null ? "" : additionalInfo;
	}

	/**
	 * Only an exact "OPEN" or "CLOSED" gets colored markup. Any other status text is returned
	 * unchanged. A missing status record raises an exception here, which yields STATUS_UNKNOWN, as
	 * does a missing description.
	 */
	public String getRoadStatusHtml() {
		if(isStatusOpen())
			return "<span style=\"color: green\">OPEN</span>";
		if(isStatusClosed())
			return "<span style=\"color: red\">CLOSED</span>";
        try {
            String statusDescription = seasonalRoadStatusData.getDescription();
            return statusDescription == null ? STATUS_UNKNOWN : statusDescription;
        } catch (Exception e) {
            return STATUS_UNKNOWN;
        }
	}
	
	/**
	 * Paths starting with "~/" lose those two characters and are resolved against the base URL
	 * string resource as java.net.URL does, so a base without a trailing slash loses its last path
	 * segment. Other paths are returned unchanged. A missing road record or path gives the
	 * missing-image file name, and a malformed base URL leaves the path unresolved.
	 */
	public String getRoadImageUrl(Context context) {
		if(seasonalRoadData == null)
			return "RoadImageMissing.png";
		String roadImageUrl = seasonalRoadData.getImagePath();
		if(roadImageUrl == null)
			return "RoadImageMissing.png";
		if(roadImageUrl.startsWith("~/")) {
			String baseUrlString = context.getString(R.string.SeasonalRoadClosures_ImageBaseURLString);
			if(baseUrlString != null) {
				try {
					URL baseUrl = new URL(baseUrlString);
					roadImageUrl = new URL(baseUrl, roadImageUrl.substring(2)).toString();
				} catch (MalformedURLException e) {
					e.printStackTrace();
				}
			}
		}
		return roadImageUrl;
	}
	
	/**
	 * Exact, case-sensitive match on "OPEN"; isStatusClosed below does the same for "CLOSED".
	 */
	private boolean isStatusOpen() {
		if(seasonalRoadStatusData == null)
			return false;
		String statusDescription = seasonalRoadStatusData.getDescription();
		if(statusDescription == null || statusDescription.length() == 0)
			return false;
		return statusDescription.equals("OPEN");
	}
	
	private boolean isStatusClosed() {
		if(seasonalRoadStatusData == null)
			return false;
		String statusDescription = seasonalRoadStatusData.getDescription();
		if(statusDescription == null || statusDescription.length() == 0)
			return false;
		return statusDescription.equals("CLOSED");
	}

	@Override
	public int getListItemIconDrawableResourceId() {
		// Zero makes the adapter use the text-only row.
		return 0;
	}
	
	@Override
	public int getTitleTextColorResourceId() {
		return 0;
	}

	@Override
	public int getSubtitleTextColorResourceId() {
		// Only "OPEN" and "CLOSED" color the subtitle; any other status keeps the default color.
		if(isStatusOpen())
			return R.color.seasonal_road_open;
		else if(isStatusClosed())
			return  R.color.seasonal_road_closed;
		else
			return 0;
	}

	@Override
	public String getTemplateFileNameForReport() {
		// The template follows the same day-time-only flag that picks the title, and both
		// templates get the five placeholders below.
		return isDayTimeOnly()
			? "SeasonalRoadClosureAlertDayTimeOnlyDetailViewTemplate.html"
			: "SeasonalRoadClosureAlertDetailViewTemplate.html";
	}

	@Override
	public Collection<ReplacementSpec> getReplacementsForReport(Context context) {
		// Title, description and additional info are passed as HTML here, unlike the plain-text
		// strings used in the list.
		List<ReplacementSpec> replacements = new ArrayList<ReplacementSpec>(5);
		replacements.add(new ReplacementSpec("{{Title}}", getTitleHtml()));
		replacements.add(new ReplacementSpec("{{Description}}", getDescriptionHtml()));
		replacements.add(new ReplacementSpec("{{AdditionalInfo}}", getAdditionalInfoHtml()));
		replacements.add(new ReplacementSpec("{{RoadStatus}}", getRoadStatusHtml()));
		replacements.add(new ReplacementSpec("{{RoadImageURL}}", getRoadImageUrl(context)));
		return replacements;
	}

}
