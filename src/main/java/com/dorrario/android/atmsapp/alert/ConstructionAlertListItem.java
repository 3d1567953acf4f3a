/*
 * Places the construction alert entry in the alert list: its icon and strings go to AlertListItem,
 * it names and creates ConstructionAlertDataConsumer to load the feed, and it reports its count
 * from the sections ConstructionAlertHandler published.
 */
package com.dorrario.android.atmsapp.alert;

import android.content.Context;
import android.net.Uri;

import com.dorrario.android.atmsapp.R;
import com.dorrario.android.atmsapp.SearchableListActivity;
import com.dorrario.android.atmsapp.alertlist.AlertListItem;
import com.dorrario.android.atmsapp.search.SearchableListSection;
import com.dorrario.android.atmsapp.xml.ManagedXMLDataConsumer;

import java.util.List;

public class ConstructionAlertListItem extends AlertListItem {
		
	// initialization
	public ConstructionAlertListItem(Context context) {
		super(context,
			  R.drawable.construction_alert_icon,
			  R.string.constructionAlerts,
			  R.string.loading, 
			  R.string.alerts_category);
	}
	// accessors
	@Override
	public String getDataConsumerClassName() { 
		// Names the same class that makeDataConsumer creates, so the two stay consistent.
		return ConstructionAlertDataConsumer.class.getCanonicalName(); 
	}
	@Override
	public ManagedXMLDataConsumer makeDataConsumer() {
		return new ConstructionAlertDataConsumer(context);
	}
	@Override
	public int getItemCount() {
		List<SearchableListSection> sections = ConstructionAlert.getAllConstructionAlertSections();
		// Returns -1 while no sections are published, including after a parse that published null.
		// Otherwise returns the total over all sections.
		return sections != null ? SearchableListSection.getTotalItemCount(sections) : -1;
	}
	@Override
	public Uri getBroadcastUri() { 
		// Uses the same URI that ConstructionAlert.getAlert accepts.
		return ConstructionAlert.CONTENT_URI; 
	}	
	@Override
	public int getSearchId() {
		return SearchableListActivity.ITEMS_CONSTRUCTION_ALERTS;
	}
}
