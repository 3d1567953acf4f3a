/*
 * Ties the special event alert category to the list screen, building the consumer that fetches and
 * parses that alert XML and reporting the count and broadcast URI kept by SpecialEventAlert.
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
 * Represents list item for all current special event alerts
 */
public class SpecialEventAlertListItem extends AlertListItem {
    public SpecialEventAlertListItem(Context packageContext) {
        super(packageContext, R.drawable.special_event_alert_icon, 
                R.string.specialEventAlerts, R.string.loading, R.string.alerts_category);
    }


    @Override
    public String getDataConsumerClassName() {
        // Canonical name of the class that makeDataConsumer instantiates; the two name the same
        // consumer.
        return SpecialEventAlertDataConsumer.class.getCanonicalName();

    }


    @Override
    public ManagedXMLDataConsumer makeDataConsumer() {
        return new SpecialEventAlertDataConsumer(context);
    }


    @Override
    public int getItemCount() {
        Collection<SpecialEventAlert> alerts = SpecialEventAlert.getAllSpecialEventAlerts();
        // Returns -1 while the static list is null, as before any parse has stored one, and the
        // size otherwise, so an empty list gives 0.
        return alerts != null ? alerts.size() : -1;
    }


    @Override
    public Uri getBroadcastUri() {
        return SpecialEventAlert.CONTENT_URI;
    }


    @Override
    public int getSearchId() {
        return SearchableListActivity.ITEMS_SPECIAL_EVENT_ALERTS;
    }
}
