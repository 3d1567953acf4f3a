/*
 * Ties the road condition alert category to the list screen: makeDataConsumer builds the consumer
 * whose handler stores the parsed alerts in RoadConditionAlert's static list, which getItemCount
 * then reads.
 */
package com.dorrario.android.atmsapp.alert;

import android.content.Context;
import android.net.Uri;

import com.dorrario.android.atmsapp.R;
import com.dorrario.android.atmsapp.SearchableListActivity;
import com.dorrario.android.atmsapp.alertlist.AlertListItem;
import com.dorrario.android.atmsapp.xml.ManagedXMLDataConsumer;

import java.util.Collection;

/**
 * Represents list item for all current road condition alerts
 */
public class RoadConditionsAlertListItem extends AlertListItem {
    public RoadConditionsAlertListItem(Context packageContext) {
        super(packageContext, R.drawable.road_condition_alert_icon, 
                R.string.roadConditionAlerts, R.string.loading, R.string.alerts_category);
    }


    @Override
    public String getDataConsumerClassName() {
        return RoadConditionAlertDataConsumer.class.getCanonicalName();
    }


    @Override
    public ManagedXMLDataConsumer makeDataConsumer() {
        return new RoadConditionAlertDataConsumer(this.context);
    }
    

    @Override
    public int getItemCount() {
        Collection<RoadConditionAlert> alerts = RoadConditionAlert.getAllRoadConditionAlerts();
        // Gives -1 while no list has been stored, as distinct from 0 for a loaded list with no
        // alerts.
        return alerts != null ? alerts.size() : -1;
    }


    @Override
    public Uri getBroadcastUri() {
        // Same URI that RoadConditionAlert checks in getAlert and puts into its detail intents.
        return RoadConditionAlert.CONTENT_URI;
    }


    @Override
    public int getSearchId() {
        return SearchableListActivity.ITEMS_ROAD_CONDITION_ALERTS;
    }
}
