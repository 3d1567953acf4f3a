/*
 * Supplies the list row for travel advisory data. The constructor fixes the row's icon, title,
 * placeholder second line and category. The overrides tie the row to
 * TravelAdvisoryWeatherPlacemarkConsumer and to the placemark content URI. The row's count comes
 * from the static placemark list in TravelAdvisoryWeatherPlacemark, and a static out-of-season
 * flag there swaps the count text for a gray notice.
 */
package com.dorrario.android.atmsapp.traveladvisoryweather;

import android.content.Context;
import android.net.Uri;

import com.dorrario.android.atmsapp.R;
import com.dorrario.android.atmsapp.SearchableListActivity;
import com.dorrario.android.atmsapp.alertlist.AlertListItem;
import com.dorrario.android.atmsapp.xml.ManagedXMLDataConsumer;

import java.util.Collection;

/**
 * List item for weather data by region
 * (a.k.a. "Travel Advisories").
 */
public class TravelAdvisoryAlertListItem extends AlertListItem {

	public TravelAdvisoryAlertListItem(Context context) {
		
		super(context,							  //context
			  R.drawable.travel_advisory_map_layer_icon,      //icon drawable resource ID
	  		  R.string.travelAdvisories,                      //text for line 1 of list item
	  		  R.string.loading,                               //text for line 2 of list item
	  		  R.string.current_conditions_category);          //list category
	}
	
	/**
	 * This name and makeDataConsumer both refer to TravelAdvisoryWeatherPlacemarkConsumer, so
	 * changing one without the other makes them disagree.
	 */
	@Override
	protected String getDataConsumerClassName() {
		return TravelAdvisoryWeatherPlacemarkConsumer.class.getCanonicalName();
	}
	
	@Override
	protected ManagedXMLDataConsumer makeDataConsumer() {
		return new TravelAdvisoryWeatherPlacemarkConsumer(context);
	}
	
	@Override
	public int getItemCount() {
		// Returns -1 until setAllPlacemarks has run or if the list is null, otherwise the full
		// list size with no season or age filtering; 12 loaded placemarks give 12, and an empty
		// loaded list gives 0.
		if (TravelAdvisoryWeatherPlacemark.arePlacemarksLoaded()){
			final Collection<TravelAdvisoryWeatherPlacemark> weatherPlacemarks = TravelAdvisoryWeatherPlacemark
					.getAllPlacemarks();
			if (weatherPlacemarks != null){
				return weatherPlacemarks.size();
			}
		}
		
		// count not known yet
		return -1;
	}

	@Override
	public void updateItemCount() {
		// When out of season the super call is skipped, so no count text is set and the row shows
		// the notice instead.
		if (TravelAdvisoryWeatherPlacemark.isOutOfSeason()){
			setItemText(context.getString(R.string.travelAdvisoryOutOfSeason));
			setTextColorResources(R.color.gray_text);
		}
		else {
			super.updateItemCount();
		}
	}
	
	@Override
	public Uri getBroadcastUri(){
		return TravelAdvisoryWeatherPlacemark.CONTENT_URI;
	}

	@Override
	public int getSearchId() {
		return SearchableListActivity.ITEMS_TRAVEL_ADVISORIES;
	}

}
