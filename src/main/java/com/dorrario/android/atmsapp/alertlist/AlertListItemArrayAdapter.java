/*
 * Builds each row of the alerts list from an AlertListItem. getView inflates the icon_list_item
 * layout, tags the row with the item's view id so a click can be traced back to its item, and
 * copies the icon, title and text. A color resource of 0 means the item sets no color, so that
 * text falls back to list_item_text.
 */
package com.dorrario.android.atmsapp.alertlist;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrario.android.atmsapp.R;

import java.util.List;

/**
 * An ArrayAdapter which sets up the view for the alerts list, and most importantly, saves 
 * each item with a unique view ID.  These IDs are then used to detect which item in the
 * list was clicked on.
 */
public class AlertListItemArrayAdapter extends ArrayAdapter<AlertListItem> {
    private static final int LAYOUT_RESOURCE_ID = R.layout.icon_list_item;
    
    public AlertListItemArrayAdapter(Context context, List<AlertListItem> values) {
        super(context, LAYOUT_RESOURCE_ID, values);
    }    
    
    public AlertListItemArrayAdapter(Context context, AlertListItem[] values) {
        super(context, LAYOUT_RESOURCE_ID, values);
    }    

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on each call rather than reusing convertView.
        View rowView = LayoutInflater.from(getContext()).inflate(LAYOUT_RESOURCE_ID, null);
        ImageView iconView = (ImageView) rowView.findViewById(R.id.icon);
        TextView titleView = (TextView) rowView.findViewById(R.id.listItemTitle);
        TextView textView = (TextView) rowView.findViewById(R.id.listItemText);
        AlertListItem alertListItem = getItem(position);
        // The id comes from AlertListItem's static counter (1, 2, 3, ...) unless setViewId changed
        // it, so rows of different items carry distinct ids.
        rowView.setId(alertListItem.getViewId());
        iconView.setImageResource(alertListItem.getIconResource());
        titleView.setText(alertListItem.getListItemTitle());
        textView.setText(alertListItem.getListItemText());        
        Resources resources = getContext().getResources();
        
        // updateItemCount sets 0 when the count is above zero, so populated items get the default
        // color, while "none" and "loading" items carry gray_text.
        if (0 != alertListItem.getItemTitleColorResource()) {
            titleView.setTextColor(resources.getColor(alertListItem.getItemTitleColorResource()));
        }
        else {
            titleView.setTextColor(resources.getColor(R.color.list_item_text));
        }
        
        // Handled separately from the title because subclasses can set the title and text color
        // resources independently.
        if (0 != alertListItem.getItemTextColorResource()) {
            textView.setTextColor(resources.getColor(alertListItem.getItemTextColorResource()));
        }
        else {
            textView.setTextColor(resources.getColor(R.color.list_item_text));            
        }
        
        return rowView;
    }
}
