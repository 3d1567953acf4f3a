/*
 * Gives the alerts list its planned-events entry, listed under the other-info category. It uses
 * the same event data consumer as the incidents entry, but counts only the placemarks with the
 * planned-event style and is tied to the planned-event content URI.
 */
package com.dorrario.android.atmsapp.event;

import android.content.Context;
import android.net.Uri;

import com.dorrario.android.atmsapp.R;
import com.dorrario.android.atmsapp.SearchableListActivity;
import com.dorrario.android.atmsapp.alertlist.AlertListItem;
import com.dorrario.android.atmsapp.xml.ManagedXMLDataConsumer;

import java.util.Collection;

public class PlannedEventAlertListItem extends AlertListItem {

    public PlannedEventAlertListItem(Context context) {
        super(context, R.drawable.planned_event_map_layer_icon,
                R.string.plannedEvents, R.string.loading, R.string.other_info_category);
    }

    @Override
    protected String getDataConsumerClassName() {
        return EventDataConsumer.class.getCanonicalName();
    }

    @Override
    protected ManagedXMLDataConsumer makeDataConsumer() {
        return EventDataConsumer.getInstance(context);
    }

    @Override
    public int getItemCount() {
        // The count comes from the style filter, so it excludes the incidents that the same
        // consumer provides.
        Collection<EventPlacemark> list = EventPlacemark.getEvents( EventPlacemark.PLANNED_EVENT_STYLE );
        // A null list gives -1 rather than 0, which keeps "no list" apart from "empty list".
        if( null == list ) {
            return -1;
        } else {
            return list.size();
        }
    }

    @Override
    public Uri getBroadcastUri() {
        return EventPlacemark.PLANNED_EVENT_CONTENT_URI;
    }

    @Override
    public int getSearchId() {
        return SearchableListActivity.ITEMS_PLANNED_EVENTS;
    }
}
