/*
 * Supplies the Travel Wise entry in the alerts list. The base constructor loads its icon, title,
 * category and an initial "loading" text. The overrides then let AlertListItem find or create one
 * shared TravelWiseAlertDataConsumer, report the count from TravelWiseAlert's static list, and
 * supply the broadcast URI and search id.
 */
package com.dorrario.android.atmsapp.alert;

import android.content.Context;
import android.net.Uri;

import com.dorrario.android.atmsapp.R;
import com.dorrario.android.atmsapp.SearchableListActivity;
import com.dorrario.android.atmsapp.alertlist.AlertListItem;
import com.dorrario.android.atmsapp.xml.ManagedXMLDataConsumer;

import java.util.List;

/**
 * Class to represent the required list view item component for Travel Wise Alerts.
 */
public class TravelWiseAlertListItem extends AlertListItem {

    /**
     * Constructor.
     * @param context
     *      -the current Context.
     */
    public TravelWiseAlertListItem(Context context) {
        // The third string resource is the item text shown until updateItemCount replaces it with
        // a count, "none" or the loading text again.
        super(context, R.drawable.travelwise_alert_icon, 
                R.string.travelWiseAlerts, R.string.loading, R.string.alerts_category);
    }

    /**
     * @see AlertListItem#getDataConsumerClassName()
     */
    @Override
    public String getDataConsumerClassName() {
        // AlertListItem keeps one consumer per key in a static map, and this canonical name is the
        // key, so every Travel Wise item reuses the same consumer.
        return TravelWiseAlertDataConsumer.class.getCanonicalName();
    }

    /**
     * @see AlertListItem#makeDataConsumer()
     */
    @Override
    public ManagedXMLDataConsumer makeDataConsumer() {
        // Called by enableDataConsumer only when no consumer is stored under that key yet.
        return new TravelWiseAlertDataConsumer(context);
    }
    
    /**
     * @see AlertListItem#getItemCount()
     */
    @Override
    public int getItemCount() {
        List<TravelWiseAlert> c = TravelWiseAlert.getAllTravelWiseAlerts();
        
        // A null list means no alerts have been parsed yet; -1 makes updateItemCount show the
        // loading text in gray, while an empty list gives 0 and shows "none".
        return ((null != c) ? c.size() : -1);
    }

    /**
     * @see AlertListItem#getBroadcastUri()
     */
    @Override
    public Uri getBroadcastUri() {
        return TravelWiseAlert.CONTENT_URI;
    }
    
    /**
     * @see AlertListItem#getSearchId()
     */    
    @Override
    public int getSearchId(){
        return SearchableListActivity.ITEMS_TRAVEL_WISE_ALERTS;
    }
}
