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
 * Class that contains details for displaying an road condition alert  
 */
public class RoadConditionAlert extends Alert implements SearchableListItem, HTMLReporter
{
    /** Debug logging tag */
    private final static String LOGTAG = "atmsapp." + RoadConditionAlert.class.getSimpleName();
    
    /** Collection of all road condition alerts received from the server */
    private static List<RoadConditionAlert> allRoadConditionAlerts = null;

    /** 
     * URI that activities can use to register to receive updates for all road condition alerts. 
     */
    public static final Uri CONTENT_URI = Uri.parse("content://com.dorrario.android.atmsapp/RoadConditionAlert");

    
    /**
     * Returns list of all road condition alerts received from the server
     * @return List of all road condition alerts received from the server
     */
    public static synchronized List<RoadConditionAlert> getAllRoadConditionAlerts() {
        // Hands out the shared list itself, not a copy. It is null until the first road condition
        // parse completes.
        return allRoadConditionAlerts;
    }


    /**
     * Sets the collection of all road condition alerts received from the server
     * @param alerts List of all road condition alerts received from the server
     */
    public static synchronized void setAllRoadConditionAlerts(List<RoadConditionAlert> alerts) {
        // The reference is swapped in one step under the class lock that getAlert also holds.
        allRoadConditionAlerts = alerts;
    }
    
    
    /**
     * Returns the alert with the matching unique system id
     * @param contentUri Alert type
     * @param contentItemId unique alert id
     * @return Returns alert with matching alert type and unique alert id
     */
    public static synchronized RoadConditionAlert getAlert(Uri contentUri, String contentItemId)
    {
        // Only this class's exact CONTENT_URI with a non-null id can match. Anything else returns
        // null.
        if (RoadConditionAlert.CONTENT_URI.equals(contentUri) && contentItemId != null)
        {
            try {
                // While the list is still null this loop throws. The exception is logged and the
                // method falls through to null.
                for (RoadConditionAlert c : allRoadConditionAlerts)
                {
                    // With duplicate ids the earliest alert in the list is returned.
                    if (contentItemId.equals(c.getContentItemId()))
                    {
                        return c;
                    }
                }
                
            } catch (Exception e) {
                Log.e(LOGTAG, "Exception in RoadConditionAlert.getAlert", e);
            }
        }
        
        return null;
    }
    

    @Override
    public int getListItemIconDrawableResourceId() {
        // Resource id 0 is never a real Android resource, so no icon or colour is supplied here or
        // below.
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
     * All terms must be substrings of title plus space plus subtitle, ignoring case. toLowerCase()
     * with no argument uses the default locale. For "Ice Warning" / "Pass Rd", ["ice", "pass"]
     * matches and ["ice", "snow"] fails. No terms means a match.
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
        // The HTML is built at this point, so later updates to the alert do not change this
        // intent.
        String htmlContent = new HTMLContentProvider(context).getReportHTMLFromReporter(this);
        
        Intent detailActivityIntent = new Intent(context, HTMLReportActivity.class);

        detailActivityIntent.putExtra(Extra.TITLE, context.getString(R.string.roadConditionAlert));
        detailActivityIntent.putExtra(HTMLReportActivity.EXTRA_HTML_DATA, htmlContent);
        // This URI and id are the pair getAlert needs to look the alert up again.
        detailActivityIntent.putExtra(Extra.DATA_CONTENT_URI, CONTENT_URI);
        detailActivityIntent.putExtra(Extra.DATA_CONTENT_ID, this.getContentItemId());
        
        return detailActivityIntent;
    }


    @Override
    public String getTemplateFileNameForReport() {
        return "RoadConditionAlertDetailViewTemplate.html";
    }


    @Override
    public Collection<ReplacementSpec> getReplacementsForReport(Context context) {
        
        CL_Alert alertData = this.getAlertData();
        
        List<ReplacementSpec> replacements = new ArrayList<ReplacementSpec>(3);
        
        // Missing alert data leaves the list empty, never null.
        if (alertData != null)
        {
            replacements.add(new ReplacementSpec("{{Title}}", alertData.getTitleHTML()));
            replacements.add(new ReplacementSpec("{{Description}}", alertData.getDescriptionHTML()));
            replacements.add(new ReplacementSpec("{{AlertImage}}", getAlertImagesHTML(context, "roadConditionAlertImage")));
        }
        
        return replacements;
    }
}
