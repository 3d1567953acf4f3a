/*
 * Builds list rows for SearchableListItem objects. Each getView call chooses a plain or icon
 * layout depending on whether the item reports a nonzero icon id. It then inflates that layout,
 * fills in the title and subtitle, and applies a text color only where the item gives a nonzero
 * color resource id.
 */
package com.dorrario.android.atmsapp.search;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrario.android.atmsapp.R;

import java.util.List;

public class SearchableListItemArrayAdapter<T extends SearchableListItem> extends ArrayAdapter<T> {

    private static final int TEXT_LAYOUT_RESOURCE_ID = R.layout.searchable_list_item;
    private static final int ICON_LAYOUT_RESOURCE_ID = R.layout.searchable_list_item_with_icon;

    public SearchableListItemArrayAdapter(Context context, List<T> objects) {
        // The text-only layout goes to the superclass, but getView below chooses the layout for
        // each item itself.
        super(context, TEXT_LAYOUT_RESOURCE_ID, objects);
    }

    public SearchableListItemArrayAdapter(Context context, T[] objects) {
        super(context, TEXT_LAYOUT_RESOURCE_ID, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SearchableListItem listItem = getItem(position);

        int listItemIconDrawableResourceId = listItem.getListItemIconDrawableResourceId();

        // Zero means the item has no icon and gets the text-only layout; any nonzero id selects
        // the icon layout and is set on its image view.
        int layoutResourceId = TEXT_LAYOUT_RESOURCE_ID;
        if(listItemIconDrawableResourceId != 0) {
            layoutResourceId = ICON_LAYOUT_RESOURCE_ID;
        }

        // Inflate layout
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // convertView is ignored and every call inflates a new view. Because of that, a row never
        // keeps an icon or text color from an earlier item, even though colors are only set when
        // nonzero.
        View view = inflater.inflate(layoutResourceId, null);

        if(listItemIconDrawableResourceId != 0) {
            ((ImageView)view.findViewById(R.id.icon))
                .setImageResource(listItemIconDrawableResourceId);
        }

        TextView titleView = (TextView) view.findViewById(R.id.listItemTitle);
        TextView subtitleView = (TextView) view.findViewById(R.id.listItemText);

        titleView.setText(listItem.getTitle());
        subtitleView.setText(listItem.getSubtitle());

        int titleTextColorResourceId = listItem.getTitleTextColorResourceId();
        // A zero color id leaves the layout's own text color; a nonzero id is resolved through the
        // context's resources.
        if(titleTextColorResourceId != 0) {
            titleView.setTextColor(getContext().getResources().getColor(titleTextColorResourceId));
        }

        int subtitleTextColorResourceId = listItem.getSubtitleTextColorResourceId();
        if(subtitleTextColorResourceId != 0) {
            subtitleView.setTextColor(getContext().getResources().getColor(subtitleTextColorResourceId));
        }

        return view;
    }
}
