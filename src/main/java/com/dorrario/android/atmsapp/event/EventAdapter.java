/*
 * List adapter over one style's events from EventPlacemark's shared store, filtered by text typed
 * into a watched field and refreshed when the data source reports an update. filter rebuilds
 * filteredData and mirrors it into the ArrayAdapter's own items, while getCount and getView read
 * filteredData directly.
 */
package com.dorrario.android.atmsapp.event;

import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.dorrario.android.atmsapp.R;
import com.dorrario.android.atmsapp.xml.DataUpdateListener;

import java.util.ArrayList;
import java.util.List;

public class EventAdapter extends ArrayAdapter<EventPlacemark> 
implements TextWatcher, DataUpdateListener
{
	private final Activity activity;
	private final String style;
	private String filterCriteria;
	private List<EventPlacemark> filteredData;
	
	public EventAdapter(Activity activity, String style) {
		super(activity, android.R.layout.simple_list_item_1);
		this.activity = activity;
		this.style = style;
		filterCriteria = null;
		
		// Fills the adapter from whatever lists have already been published, so it is not empty
		// when data arrived before the adapter was built.
		filter();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
        // Only incident rows get a custom layout; for construction and planned-event styles the
        // convertView passed in is returned as it is.
        if (style.equals(EventPlacemark.INCIDENT_STYLE)) {
            IncidentViewWrapper wrapper = null;
            ImpactEnum impact;
            
            EventPlacemark thisPlacemark;
            
            // Recycled rows carry their IncidentViewWrapper in the view tag, so view lookups
            // happen once per inflated row.
            if (convertView == null) {
            	convertView = activity.getLayoutInflater().inflate(
            			R.layout.incident_list_row,
            			parent,
            			false);
            	wrapper = new IncidentViewWrapper(convertView);
            	convertView.setTag(wrapper);
            	
            } else {
            	wrapper = (IncidentViewWrapper)convertView.getTag();
            }
            
            thisPlacemark = filteredData.get(position);
            
    		wrapper.getDescription().setText(thisPlacemark.getDescription());
    		wrapper.getDirection().setText(thisPlacemark.getDirection());
    		
    		// The impact ID indexes ImpactEnum by position: impactId 2 gives MEDIUM and the text
    		// "Impact: Medium".
    		impact = ImpactEnum.find(thisPlacemark.getImpactId());
    		wrapper.getImpact().setText(impact.getDescription());
    		
        } else if (style.equals(EventPlacemark.CONSTRUCTION_STYLE)) {
        	
        } else if (style.equals(EventPlacemark.PLANNED_EVENT_STYLE)) {
        	
        }
        
		return convertView;
    }

	@Override
	public int getCount() {
		return (filteredData == null ? 0 : filteredData.size());
	}

	private void filter() {
		// Null or blank criteria show the style's whole list, which is the shared list object
		// itself rather than a copy.
		if (filterCriteria == null || filterCriteria.trim().length() == 0)
			filteredData = EventPlacemark.getEvents(style);
		else {
			List<EventPlacemark> temp = new ArrayList<EventPlacemark>();
			
			List<EventPlacemark> allEvents = EventPlacemark.getEvents(style);
			
			if (allEvents != null) {
				for (EventPlacemark event : allEvents) {
					// Matching is a case-sensitive substring test on the description: "Main"
					// matches "Closed on Main St" but not "main st".
					if (event.getDescription().contains(filterCriteria)) temp.add(event);
				}
			}
			
			filteredData = temp;
		}
		
		// Keeps filteredData non-null even when nothing has been published for the style yet.
		if (filteredData == null) filteredData = new ArrayList<EventPlacemark>();
		
		clear();
		
		for (EventPlacemark p : filteredData) {
			add(p);
		}
		
		super.notifyDataSetChanged();
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		this.filterCriteria = s.toString();
		this.filter();
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	@Override
	public void onUpdate() {
		// Posting to the UI thread means the adapter's items are only changed there, whatever
		// thread delivers the update.
		activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				filter();
			}
		});
	}
}
