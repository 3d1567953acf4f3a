/*
 * Describes the map tab and keeps one static map fragment id for all instances. Each constructor
 * first sets it to the title resource id, and AtmsFragment.setId can overwrite it later.
 */
package com.dorrario.android.atmsapp.fragments;

import com.dorrario.android.atmsapp.R;

public class MapFragmentDefinition extends AtmsFragment {
    private static int mapFragmentId;
    
    public MapFragmentDefinition() {
        super("Map", "com.dorrario.android.atmsapp.MapFragment", R.string.MapTab_Title, R.drawable.ic_tab_map);
        mapFragmentId = getId();
    }
    
    public static int getMapFragmentId() {
        return mapFragmentId;
    }
    
    public static void setMapFragmentId(final int id) {
        mapFragmentId = id;
    }
}
