package com.dorrario.android.atmsapp.alert;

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

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Class that contains details for displaying an travel wise alert  
 */
public class TravelWiseAlert extends Alert implements SearchableListItem, HTMLReporter
{
    /** Debug logging tag */
    private final static String LOGTAG = "atmsapp." + TravelWiseAlert.class.getSimpleName();
    
    /** Collection of all travel wise alerts received from the server */
    private static List<TravelWiseAlert> allTravelWiseAlerts = null;

    /** 
     * URI that activities can use to register to receive updates for all travel wise alerts. 
     */
    public static final Uri CONTENT_URI = Uri.parse("content://com.dorrario.android.atmsapp/TravelWiseAlert");

    
    /**
     * Returns the collection of alerts
     * @return collection of all travel wise alerts
     */
    public static synchronized List<TravelWiseAlert> getAllTravelWiseAlerts() {
        // Returns the shared list, not a copy. It is null until the first travel wise parse
        // completes.
        return allTravelWiseAlerts;
    }

    
    /**
     * Sets the collection of alerts
     * @param alerts collection of all travel wise alerts
     */
    public static synchronized void setAllTravelWiseAlerts(List<TravelWiseAlert> alerts) {
        // Swaps the whole list under the class lock also held by getAlert, so a search never sees
        // a half-changed reference.
        allTravelWiseAlerts = alerts;
    }
    
    
    /**
     * Returns the alert with the specified content URI and system id
     * @param alertType Alert URI
     * @param contentItemId Unique system id
     * @return Returns the alert with the specified content URI and system id
     */
    public static synchronized TravelWiseAlert getAlert(Uri alertType, String contentItemId)
    {
        // Only this class's exact CONTENT_URI with a non-null id can match. Anything else gives
        // null.
        if (TravelWiseAlert.CONTENT_URI.equals(alertType) && contentItemId != null)
        {
            try {
                // Before the first parse the list is null. This loop then throws, the exception is
                // logged, and null is returned.
                for (TravelWiseAlert a : allTravelWiseAlerts)
                {
                    // Duplicate ids resolve to the first alert in list order.
                    if (contentItemId.equals(a.getContentItemId()))
                    {
                        return a;
                    }
                }
                
            } catch (Exception e) {
                Log.e(LOGTAG, "Exception in TravelWiseAlert.getAlert()", e);
            }
        }
        
        return null;
    }
    

    @Override
    public int getListItemIconDrawableResourceId() {
        // Android assigns no resource id 0, so no icon or colour is supplied here or below.
        return 0;
    }


    @Override
    public int getSubtitleTextColorResourceId() {
        return 0;
    }


    @Override
    public int getTitleTextColorResourceId() {
        return 0;
    }

    
    /**
     * All terms must appear, ignoring case in the default locale, in title plus space plus
     * subtitle. For "Lane Closure" / "Hwy 5", ["lane", "hwy"] matches and ["lane", "bridge"]
     * fails. An empty list always matches.
     */
    @Override
    public boolean matchesSearchTerms(List<String> searchTerms) {
        
        String searchCompareText = (this.getTitle() + " " + this.getSubtitle()).toLowerCase();
        
        for (String term : searchTerms)
        {
           if (!searchCompareText.contains(term.toLowerCase()))
           {
               return false;
           }
        }
        
        return true;
    }
    
    
    @Override
    public Intent getDetailActivityIntent(Context context) 
    {
        // The report HTML is fixed now and does not follow later changes to the alert.
        String htmlContent = new HTMLContentProvider(context).getReportHTMLFromReporter(this);
        
        Intent detailActivityIntent = new Intent(context, HTMLReportActivity.class);

        detailActivityIntent.putExtra(Extra.TITLE, context.getString(R.string.travelWiseAlert));
        detailActivityIntent.putExtra(HTMLReportActivity.EXTRA_HTML_DATA, htmlContent);
        detailActivityIntent.putExtra(Extra.DATA_CONTENT_URI, CONTENT_URI);
        // This URI and id are the arguments getAlert uses to locate this alert again.
        detailActivityIntent.putExtra(Extra.DATA_CONTENT_ID, this.getContentItemId());
        
        return detailActivityIntent;
    }


    @Override
    public String getTemplateFileNameForReport() {
        return "TravelWiseAlertDetailViewTemplate.html";
    }


    @Override
    public Collection<ReplacementSpec> getReplacementsForReport(Context context) {
        
        List<ReplacementSpec> replacements = new ArrayList<ReplacementSpec>(3);
        
        CL_Alert alertData = this.getAlertData();
        
        // Without alert data an empty list comes back, never null.
        if (alertData != null)
        {
            replacements.add(new ReplacementSpec("{{Title}}", alertData.getTitleHTML()));
            replacements.add(new ReplacementSpec("{{Description}}", alertData.getDescriptionHTML()));
            replacements.add(new ReplacementSpec("{{AlertImage}}", getAlertImagesHTML(context, "travelWiseAlertImage")));
        }
        
        return replacements;
    }
}
