/*
 * Gives the alerts list its incidents entry, listed under the alerts category. The entry gets its
 * data from the event data consumer, counts the placemarks with the incident style, and is tied to
 * the incident content URI for update broadcasts.
 */
package com.dorrario.android.atmsapp.event;

import android.content.Context;
import android.net.Uri;

import com.dorrario.android.atmsapp.R;
import com.dorrario.android.atmsapp.SearchableListActivity;
import com.dorrario.android.atmsapp.alertlist.AlertListItem;
import com.dorrario.android.atmsapp.xml.ManagedXMLDataConsumer;

import java.util.Collection;

public class IncidentAlertListItem extends AlertListItem {

    public IncidentAlertListItem(Context context ) {
        super(context, R.drawable.event_map_layer_icon,
                R.string.incidents, R.string.loading, R.string.alerts_category);
    }

    @Override
    protected String getDataConsumerClassName() {
        return EventDataConsumer.class.getCanonicalName();
    }

    @Override
    protected ManagedXMLDataConsumer makeDataConsumer() {
        // Both this entry and PlannedEventAlertListItem get their consumer from
        // EventDataConsumer.getInstance, and each counts only the placemarks of its own style.
        return EventDataConsumer.getInstance(context);
    }

    @Override
    public int getItemCount() {
        Collection<EventPlacemark> list = EventPlacemark.getEvents( EventPlacemark.INCIDENT_STYLE );
        // A null list from getEvents gives -1 rather than 0, so a missing list and an empty one
        // (0) can be told apart.
        if( null == list ) {
            return -1;
        } else {
            return list.size();
        }
    }

    @Override
    public Uri getBroadcastUri() {
        return EventPlacemark.INCIDENT_CONTENT_URI;
    }

    @Override
    public int getSearchId() {
        return SearchableListActivity.ITEMS_INCIDENTS;
    }
}
