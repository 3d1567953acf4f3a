/*
 * Ties the emergency alert category to the list screen: it builds the consumer that fetches and
 * parses the emergency alert XML, and reads its count from the static list that
 * EmergencyAlertHandler stores once parsing ends.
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
 * Represents list item for all current emergency alerts
 */
public class EmergencyAlertListItem extends AlertListItem {
    public EmergencyAlertListItem(Context packageContext) {
        super(packageContext, R.drawable.emergency_alert_icon, R.string.emergencyAlerts, 
                R.string.loading, R.string.alerts_category);
    }


    @Override
    public String getDataConsumerClassName() {
        // Names the same class that makeDataConsumer builds, so the two stay in step.
        return EmergencyAlertDataConsumer.class.getCanonicalName();

    }


    @Override
    public ManagedXMLDataConsumer makeDataConsumer() {
        return new EmergencyAlertDataConsumer(context);
    }


    @Override
    public int getItemCount() {
        List<EmergencyAlert> alerts = EmergencyAlert.getAllEmergencyAlerts();
        // A null list means none has been stored yet, so -1 keeps that case apart from a loaded
        // but empty list, which gives 0.
        return alerts != null ? alerts.size() : -1;
    }


    @Override
    public Uri getBroadcastUri() {
        return EmergencyAlert.CONTENT_URI;
    }


    @Override
    public int getSearchId() {
        return SearchableListActivity.ITEMS_EMERGENCY_ALERTS;
    }
}
