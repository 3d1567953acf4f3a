/*
 * Describes the seasonal road entry of the alert list: its icon and strings, the data consumer
 * that loads closures, the content URI it broadcasts under, and the id that opens its searchable
 * list.
 */
package com.dorrario.android.atmsapp.seasonalroad;

import android.content.Context;
import android.net.Uri;

import com.dorrario.android.atmsapp.R;
import com.dorrario.android.atmsapp.SearchableListActivity;
import com.dorrario.android.atmsapp.alertlist.AlertListItem;
import com.dorrario.android.atmsapp.search.SearchableListSection;
import com.dorrario.android.atmsapp.xml.ManagedXMLDataConsumer;

import java.util.List;

public class SeasonalRoadClosureAlertListItem extends AlertListItem {
	
	public SeasonalRoadClosureAlertListItem(Context context) {
		super(
		    context,
			R.drawable.seasonal_road_closure_alert_icon,
			R.string.seasonalRoads, R.string.loading, R.string.other_info_category);
	}

	@Override
	protected String getDataConsumerClassName() {
		return SeasonalRoadClosureDataConsumer.class.getCanonicalName();
	}

	@Override
	protected ManagedXMLDataConsumer makeDataConsumer() {
		return new SeasonalRoadClosureDataConsumer(context);
	}

	@Override
	public int getItemCount() {
		// Returns -1 while the sections are still null, meaning nothing has been parsed or the
		// data set lacked a required list. This is distinct from 0, which is an empty result.
		List<SearchableListSection> sectionedItems = SeasonalRoadClosure.getAllSeasonalRoadClosureSections();
		if(sectionedItems != null)
			return SearchableListSection.getTotalItemCount(sectionedItems);
		return -1;
	}
	
	@Override
	public Uri getBroadcastUri() {
	    return SeasonalRoadClosure.CONTENT_URI;
	}
	
	@Override
	public int getSearchId() {
		return SearchableListActivity.ITEMS_SEASONAL_ROAD_CLOSURES;
	}
	
}
