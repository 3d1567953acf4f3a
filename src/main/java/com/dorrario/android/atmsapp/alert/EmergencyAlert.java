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
import java.util.Locale;

/**
 * Class that contains details for displaying an emergency alert  
 */
public class EmergencyAlert extends Alert implements SearchableListItem, HTMLReporter
{
    /** Debug logging tag */
    private final static String LOGTAG = "atmsapp." + EmergencyAlert.class.getSimpleName();
    
    /** Collection of all emergency alerts received from the server */
    private static List<EmergencyAlert> allEmergencyAlerts = null;

    /** 
     * URI that activities can use to register to receive updates for all emergency alerts. 
     */
    public static final Uri CONTENT_URI = Uri.parse("content://com.dorrario.android.atmsapp/EmergencyAlert");

    
    /**
     * Returns list of all emergency alerts received from the server
     * @return List of all emergency alerts received from the server
     */
    public static synchronized List<EmergencyAlert> getAllEmergencyAlerts() {
        // Returns the shared list itself, not a copy. It stays null until the first parse has
        // finished.
        return allEmergencyAlerts;
    }
    
    
    /**
     * Sets the collection of all emergency alerts received from the server
     * @param alerts Collection of all emergency alerts received from the server
     */
    public static synchronized void setAllEmergencyAlerts(List<EmergencyAlert> alerts) {
        // The whole list is replaced under the class lock, so a getAlert search never sees it
        // swapped midway.
        allEmergencyAlerts = alerts;
    }

    
    /**
     * Finds and returns data for specified alert
     * @param contentUri Uri representing the type of alert
     * @param contentItemId Unique id of the alert
     * @return Returns the existing emergency alert that matches the content URI and id, or null if none is found 
     */
    public static synchronized EmergencyAlert getAlert(Uri contentUri, String contentItemId)
    {
        // Any URI other than this class's exact CONTENT_URI, or a null id, gives null.
        if (EmergencyAlert.CONTENT_URI.equals(contentUri) && contentItemId != null)
        {
            try {
                // Before the first parse the list is null. The loop then throws, the error is
                // logged, and null is returned.
                for (EmergencyAlert c : allEmergencyAlerts)
                {
                    // If ids repeat, the first alert in list order wins.
                    if (contentItemId.equals(c.getContentItemId()))
                    {
                        return c;
                    }
                }
            } catch (Exception e) {
                Log.e(LOGTAG, "Exception in EmergencyAlert.getAlert()", e);
            }
        }
        
        return null;
    }
    

    @Override
    public int getListItemIconDrawableResourceId() {
        // Android never assigns resource id 0, so no icon or colour is supplied here or below.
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
     * Every term must occur in title, a space, then subtitle, ignoring case in the default locale.
     * With title "Flood Warning" and subtitle "Main St", ["flood", "main"] matches and ["flood",
     * "elm"] fails. An empty term list matches.
     */
    @Override
    public boolean matchesSearchTerms(List<String> searchTerms) {

        Locale locale = Locale.getDefault();
        String searchCompareText = (this.getTitle() + " " + this.getSubtitle()).toLowerCase(locale);
        
        for (String term : searchTerms)
        {
           if (!searchCompareText.contains(term.toLowerCase(locale)))
           {
               return false;
           }
        }
        
        return true;
    }
    
    
    @Override
    public Intent getDetailActivityIntent(Context context) 
    {
        // The HTML is rendered now, so the detail screen shows the alert as it stood when the
        // intent was made.
        String htmlContent = new HTMLContentProvider(context).getReportHTMLFromReporter(this);
        
        Intent detailActivityIntent = new Intent(context, HTMLReportActivity.class);

        detailActivityIntent.putExtra(Extra.TITLE, context.getString(R.string.emergencyAlert));
        detailActivityIntent.putExtra(HTMLReportActivity.EXTRA_HTML_DATA, htmlContent);
        // This is the same URI and id pair that getAlert takes to find this alert again.
        detailActivityIntent.putExtra(Extra.DATA_CONTENT_URI, CONTENT_URI);
        detailActivityIntent.putExtra(Extra.DATA_CONTENT_ID, this.getContentItemId());
        
        return detailActivityIntent;
    }


    @Override
    public String getTemplateFileNameForReport() {
        return "EmergencyAlertDetailViewTemplate.html";
    }


    @Override
    public Collection<ReplacementSpec> getReplacementsForReport(Context context) {
        
        List<ReplacementSpec> replacements = new ArrayList<ReplacementSpec>(3);
        
        CL_Alert alertData = this.getAlertData();
        
        // Without alert data an empty list is returned, never null.
        if (alertData != null)
        {
            replacements.add(new ReplacementSpec("{{Title}}", alertData.getTitleHTML()));
            replacements.add(new ReplacementSpec("{{Description}}", alertData.getDescriptionHTML()));
            replacements.add(new ReplacementSpec("{{AlertImage}}", getAlertImagesHTML(context, "emergencyAlertImage")));
        }
        
        return replacements;
    }
}
