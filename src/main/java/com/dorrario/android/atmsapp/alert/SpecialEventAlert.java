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
 * Class that contains details for displaying an special event alert  
 */
public class SpecialEventAlert extends Alert implements SearchableListItem, HTMLReporter
{
    /** Debug logging tag */
    private final static String LOGTAG = "atmsapp." + SpecialEventAlert.class.getSimpleName();
    
    /** Collection of all special event alerts received from the server */
    private static List<SpecialEventAlert> allSpecialEventAlerts = null;

    /** 
     * URI that activities can use to register to receive updates for all special event alerts. 
     */
    public static final Uri CONTENT_URI = Uri.parse("content://com.dorrario.android.atmsapp/SpecialEventAlert");

    
    /**
     * Returns list of all special event alerts received from the server
     * @return List of all special event alerts received from the server
     */
    public static synchronized List<SpecialEventAlert> getAllSpecialEventAlerts() {
        // Returns the shared list, not a copy. It is null until the first special event parse has
        // ended.
        return allSpecialEventAlerts;
    }
    
    
    /**
     * Sets the collection of all special event alerts received from the server
     * @param alerts Collection of all special event alerts received from the server
     */
    public static synchronized void setAllSpecialEventAlerts(List<SpecialEventAlert> alerts) {
        // Replaces the entire list at once, under the same class lock that getAlert uses.
        allSpecialEventAlerts = alerts;
    }

    
    /**
     * Returns the alert with the matching unique system id
     * @param contentUri Alert URI
     * @param contentItemId Alert unique system id
     * @return Returns the alert with the matching system id
     */
    public static synchronized SpecialEventAlert getAlert(Uri contentUri, String contentItemId)
    {
        // A URI other than this class's exact CONTENT_URI, or a null id, always yields null.
        if (SpecialEventAlert.CONTENT_URI.equals(contentUri) && contentItemId != null)
        {
            try {
                // A null list, before the first parse, makes this loop throw. The error is logged
                // and null is returned.
                for (SpecialEventAlert c : allSpecialEventAlerts)
                {
                    // When ids repeat, the first alert found in list order is returned.
                    if (contentItemId.equals(c.getContentItemId()))
                    {
                        return c;
                    }
                }
            } catch (Exception e) {
                Log.e(LOGTAG, "Exception in SpecialEventAlert.getAlert()", e);
            }
        }
        
        return null;
    }
    

    @Override
    public int getListItemIconDrawableResourceId() {
        // Android never hands out resource id 0, so no icon or colour is supplied here or below.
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
     * Each term must be found, ignoring case, in title plus space plus subtitle. toLowerCase()
     * without a locale uses the default one. With "Stadium Game" / "Exit 12", ["game", "exit"]
     * matches and ["game", "park"] does not. An empty list matches.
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
        // The HTML is rendered immediately, so the intent carries the alert as it was at this
        // moment.
        String htmlContent = new HTMLContentProvider(context).getReportHTMLFromReporter(this);
        
        Intent detailActivityIntent = new Intent(context, HTMLReportActivity.class);

        detailActivityIntent.putExtra(Extra.TITLE, context.getString(R.string.specialEventAlert));
        detailActivityIntent.putExtra(HTMLReportActivity.EXTRA_HTML_DATA, htmlContent);
        detailActivityIntent.putExtra(Extra.DATA_CONTENT_URI, CONTENT_URI);
        // This URI and id together are what getAlert takes to find this alert again.
        detailActivityIntent.putExtra(Extra.DATA_CONTENT_ID, this.getContentItemId());
        
        return detailActivityIntent;
    }


    @Override
    public String getTemplateFileNameForReport() {
        return "SpecialEventAlertDetailViewTemplate.html";
    }


    @Override
    public Collection<ReplacementSpec> getReplacementsForReport(Context context) {
        
        List<ReplacementSpec> replacements = new ArrayList<ReplacementSpec>(3);
        
        CL_Alert alertData = this.getAlertData();
        
        // No alert data means an empty list is returned rather than null.
        if (alertData != null)
        {
            replacements.add(new ReplacementSpec("{{Title}}", alertData.getTitleHTML()));
            replacements.add(new ReplacementSpec("{{Description}}", alertData.getDescriptionHTML()));
            replacements.add(new ReplacementSpec("{{AlertImage}}", getAlertImagesHTML(context, "specialEventAlertImage")));
        }
        
        return replacements;
    }
}
