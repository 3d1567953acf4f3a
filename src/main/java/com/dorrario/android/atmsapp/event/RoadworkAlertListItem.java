/*
 * Gives the alerts list its roadwork entry, listed under the other-info category. The construction
 * data consumer supplies the data, placemarks with the construction style are counted, and updates
 * come on the construction content URI.
 */
package com.dorrario.android.atmsapp.event;

import android.content.Context;
import android.net.Uri;

import com.dorrario.android.atmsapp.R;
import com.dorrario.android.atmsapp.SearchableListActivity;
import com.dorrario.android.atmsapp.alertlist.AlertListItem;
import com.dorrario.android.atmsapp.xml.ManagedXMLDataConsumer;

import java.util.Collection;

public class RoadworkAlertListItem extends AlertListItem {

    public RoadworkAlertListItem(Context context) {
        // The third string here is R.string.none, whereas the event entries use R.string.loading.
        super(context, R.drawable.construction_map_layer_icon,
                R.string.roadworkTitle, R.string.none, R.string.other_info_category);
    }

    @Override
    protected String getDataConsumerClassName() {
        return ConstructionDataConsumer.class.getCanonicalName();
    }

    @Override
    protected ManagedXMLDataConsumer makeDataConsumer() {
        // The consumer class here matches the name returned by getDataConsumerClassName just
        // above.
        return ConstructionDataConsumer.getInstance(context);
    }

    @Override
    public int getItemCount() {
        Collection<EventPlacemark> list = EventPlacemark.getEvents( EventPlacemark.CONSTRUCTION_STYLE );
        // A null list gives -1, and an existing empty list gives 0.
        if( null == list ) {
            return -1;
        } else {
            return list.size();
        }
    }

    @Override
    public Uri getBroadcastUri() {
        return EventPlacemark.CONSTRUCTION_CONTENT_URI;
    }

    @Override
    public int getSearchId() {
        return SearchableListActivity.ITEMS_ROADWORK;
    }
}
