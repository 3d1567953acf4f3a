/*
 * Supplies the alert-list entry for RWIS placemarks. It names and builds the consumer that loads
 * them, reports how many are loaded, and gives the broadcast URI and search id tied to that list.
 */
package com.dorrario.android.atmsapp.rwis;

import android.content.Context;
import android.net.Uri;

import com.dorrario.android.atmsapp.R;
import com.dorrario.android.atmsapp.SearchableListActivity;
import com.dorrario.android.atmsapp.alertlist.AlertListItem;
import com.dorrario.android.atmsapp.xml.ManagedXMLDataConsumer;

import java.util.Collection;

public class RWISAlertListItem extends AlertListItem{

	public RWISAlertListItem(Context context) {
		super(context, R.drawable.rwis_map_layer_icon, R.string.rwisPlural,
            R.string.loading, R.string.current_conditions_category);
	}

	@Override
	protected String getDataConsumerClassName() {
		return RWISPlacemarkDataConsumer.class.getCanonicalName();
	}

	@Override
	protected ManagedXMLDataConsumer makeDataConsumer() {
		return new RWISPlacemarkDataConsumer(context);
	}

	/**
	 * Counts RWISPlacemark's shared list only once all placemarks are loaded. Before then, or when
	 * the list is null, it returns -1, which stays distinct from the 0 of a loaded but empty list.
	 */
	@Override
	public int getItemCount() {
        if(RWISPlacemark.areAllPlacemarksLoaded()) {
            Collection<RWISPlacemark> placemarks = RWISPlacemark.getAllPlacemarks();
            if (placemarks != null) {
                return placemarks.size();
            }
        }
		return -1;
	}

    public Uri getBroadcastUri() {
        return RWISPlacemark.CONTENT_URI;
    }

	@Override
	public int getSearchId() {
		return SearchableListActivity.ITEMS_RWIS;
	}
}
