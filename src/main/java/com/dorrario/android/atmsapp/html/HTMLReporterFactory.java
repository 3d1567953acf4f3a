/*
 * Maps a content URI and an item id to the object that can render that item as an HTML report.
 * HTMLContentProvider.getReportHTML calls it, then asks the returned reporter for a template name
 * and replacements. Most branches hand both arguments to a static lookup on the matching placemark
 * or alert class, so the id's format is whatever that class's lookup expects. Only the travel time
 * branch does its own search.
 */
package com.dorrario.android.atmsapp.html;

import android.net.Uri;

import com.dorrario.android.atmsapp.alert.ConstructionAlert;
import com.dorrario.android.atmsapp.alert.EmergencyAlert;
import com.dorrario.android.atmsapp.alert.RoadConditionAlert;
import com.dorrario.android.atmsapp.alert.SpecialEventAlert;
import com.dorrario.android.atmsapp.alert.TravelWiseAlert;
import com.dorrario.android.atmsapp.camera.VCSPlacemark;
import com.dorrario.android.atmsapp.event.EventPlacemark;
import com.dorrario.android.atmsapp.imsevent.ImsEventPlacemark;
import com.dorrario.android.atmsapp.roadcondition.ForecastPeriod;
import com.dorrario.android.atmsapp.roadcondition.RoadConditionPlacemark;
import com.dorrario.android.atmsapp.rwis.RWISPlacemark;
import com.dorrario.android.atmsapp.seasonalroad.SeasonalRoadClosure;
import com.dorrario.android.atmsapp.sign.SignPlacemark;
import com.dorrario.android.atmsapp.traveladvisoryweather.TravelAdvisoryWeatherPlacemark;
import com.dorrario.android.atmsapp.traveltime.TravelTimePlacemark;

/**
 * Utility class for obtaining the HTMLReporter
 * based upon a type of map marker item.
 * 
 */
public class HTMLReporterFactory {

    /**
     * Private so the class is used only through its static method.
     */
    private HTMLReporterFactory() {
        super();
    }

    

    /**
     * Picks the lookup that matches the content URI's type. Branches are tried in order and the
     * first match wins. Returns null for an unknown URI or when the lookup finds no item.
     * contentUri must not be null.
     */
    public static HTMLReporter getHtmlReporter(final Uri contentUri, final String contentItemId) {
        HTMLReporter htmlReporter = null;
        
        // Branches compare with Uri.equals, so a URI that differs in any part, such as an appended
        // item path, matches no branch and the method returns null.
        if (contentUri.equals(VCSPlacemark.CONTENT_URI)) {
            htmlReporter = VCSPlacemark.getVCSPlacemark(contentUri, contentItemId);
        } else if (contentUri.equals(EventPlacemark.INCIDENT_CONTENT_URI)
                || contentUri.equals(EventPlacemark.PLANNED_EVENT_CONTENT_URI)
                || contentUri.equals(EventPlacemark.CONSTRUCTION_CONTENT_URI)) {
            // Three URIs share one lookup, and the URI is passed through unchanged, so
            // EventPlacemark can tell incidents, planned events and construction apart.
            htmlReporter = EventPlacemark.getPlacemark(contentUri, contentItemId);
        } else if (ForecastPeriod.isValidUri(contentUri)) {
            // This branch accepts any URI that ForecastPeriod.isValidUri approves rather than one
            // constant, so it can cover several URIs. Since it comes before the RWIS and later
            // checks, a URI it accepts never reaches them.
            htmlReporter = RoadConditionPlacemark.findPlacemark(contentUri, contentItemId);
        } else if (contentUri.equals(RWISPlacemark.CONTENT_URI)) {
            htmlReporter = RWISPlacemark.getPlacemark(contentUri, contentItemId);
        } else if (contentUri.equals(SignPlacemark.CONTENT_URI)) {
            htmlReporter = SignPlacemark.getPlacemark(contentUri, contentItemId);
        } else if (contentUri.equals(TravelAdvisoryWeatherPlacemark.CONTENT_URI)) {
            htmlReporter = TravelAdvisoryWeatherPlacemark.getPlacemark(contentUri, contentItemId);
        } else if (contentUri.equals(ConstructionAlert.CONTENT_URI)) {
            htmlReporter = ConstructionAlert.getAlert(contentUri, contentItemId);
        } else if (contentUri.equals(EmergencyAlert.CONTENT_URI)) {
            htmlReporter = EmergencyAlert.getAlert(contentUri, contentItemId);
        } else if (contentUri.equals(SpecialEventAlert.CONTENT_URI)) {
            htmlReporter = SpecialEventAlert.getAlert(contentUri, contentItemId);
        } else if (contentUri.equals(RoadConditionAlert.CONTENT_URI)) {
            htmlReporter = RoadConditionAlert.getAlert(contentUri, contentItemId);
        } else if (contentUri.equals(SeasonalRoadClosure.CONTENT_URI)) {
            htmlReporter = SeasonalRoadClosure.getSeasonalRoadClosure(contentUri, contentItemId);
        } else if (contentUri.equals(TravelWiseAlert.CONTENT_URI)) {
            htmlReporter = TravelWiseAlert.getAlert(contentUri, contentItemId);
        } else if (contentUri.equals(ImsEventPlacemark.CONTENT_URI)) {
            // ImsEventPlacemark ids carry a "PLN-" or "INC-" prefix, so contentItemId must already
            // include it.
            htmlReporter = ImsEventPlacemark.getImsEventPlacemark(contentUri, contentItemId);
        } else if (contentUri.equals(TravelTimePlacemark.CONTENT_URI)) {
            // Scans every travel time placemark and stops at the first whose content item id
            // equals contentItemId. With no match the result stays null.
            for (TravelTimePlacemark placemark : TravelTimePlacemark.getAllTravelTimePlaceMarks()) {
                if (placemark.getContentItemId().equals(contentItemId)) {
                    htmlReporter = placemark;
                    break;
                }
            }
        }
        
        return htmlReporter;
    }

}
