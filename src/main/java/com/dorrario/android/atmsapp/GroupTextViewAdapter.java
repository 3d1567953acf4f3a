package com.dorrario.android.atmsapp;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Shows several adapters as one list, with each group as a header row followed by its items. For
 * groups of 2 items and 1 item, the positions are: 0 header, 1–2 items, 3 header, 4 item, for a
 * count of 5.
 */
public class GroupTextViewAdapter extends BaseAdapter {

    private static final int TYPE_HEADER = 0;

    private final ArrayAdapter<String> headers;
    /**
     * Insertion order here must match the order of headers, since getView picks the header by
     * group index.
     */
    private final Map<String,Adapter> groups = new LinkedHashMap<String,Adapter>();

    public GroupTextViewAdapter(Context context, int headerResource) {
        headers = new ArrayAdapter<String>(context, headerResource);
    }

    public void addGroup(String header, Adapter adapter) {
        headers.add(header);
        groups.put(header, adapter);
    }

    public Object getItem(int position) {
        int offset = position;
        for (String header : groups.keySet()) {
            Adapter adapter = groups.get(header);

            // if position is 0, then return the header
            if (offset == 0) return header;

            // Otherwise, does the position point to an item "within" this group?
            int size = adapter.getCount() + 1;
            if (offset < size) return adapter.getItem(offset - 1);

            // Otherwise, update the offset by the size of this group and move on to next group
            offset -= size;
        }

        return null;
    }

    @Override
    public int getCount() {
        // total together all sections, plus one for each section header
        int total = groups.size();
        for (Adapter adapter : groups.values())
            total += adapter.getCount();
        return total;
    }

    /**
     * Headers use type 0, and each group's types are shifted past those of all earlier groups.
     * Groups with 1 and 2 types use types 1 and 2–3, for a total of 4.
     */
    @Override
    public int getViewTypeCount() {
        // assume that headers count as one, then total all sections
        int total = 1;
        for (Adapter adapter : groups.values())
            total += adapter.getViewTypeCount();
        return total;
    }

    @Override
    public int getItemViewType(int position) {
        int offset = position;
        int type = 1;
        for (String header : groups.keySet()) {
            Adapter adapter = groups.get(header);

            // if position is 0, then return the header
            if (offset == 0) return TYPE_HEADER;

            // Otherwise, does the position point to an item "within" this section?
            int size = adapter.getCount() + 1;
            if (offset < size) {
                return type + adapter.getItemViewType(offset - 1);
            }

            // Otherwise, update the offset by the size of this group and move on to next group
            offset -= size;
            type += adapter.getViewTypeCount();
        }

        return -1;
    }

    @Override
    public boolean isEnabled(int position) {
        // Header rows can't be selected.
        return(getItemViewType(position) != TYPE_HEADER);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int offset = position;
        int numberOfHeaders = 0;
        for (String section : groups.keySet()) {
            Adapter adapter = groups.get(section);

            // if position is 0, then use the header adapter to return the header
            if (offset == 0) return headers.getView(numberOfHeaders, convertView, parent);

            // Otherwise, does the position point to an item "within" this section?
            int size = adapter.getCount() + 1;

            if (offset < size) {
                return adapter.getView(offset - 1, convertView, parent);
            }

            // Otherwise, update the offset by the size of this group and move on to next section
            offset -= size;

            ++numberOfHeaders;
        }

        return null;
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change whenever any group changes size.
        return position;
    }
}
