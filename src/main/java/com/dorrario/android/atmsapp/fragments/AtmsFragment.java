/*
 * Holds the fixed description of one app tab: a lookup tag, the fragment class name to create, and
 * an id that starts out as the tab's title string resource. Subclasses supply all four values
 * through the constructor.
 */
package com.dorrario.android.atmsapp.fragments;

public class AtmsFragment {
    private final String tag;
    private final String fragmentClassName;
    private final int iconId;
    private int id;
    
    public AtmsFragment(final String tag, final String fragmentClassName, final int titleId, final int iconId) {
        this.tag = tag;
        this.fragmentClassName = fragmentClassName;
        id = titleId;
        this.iconId = iconId;
    }

    public int getId() {
        return id;
    }
    
    /**
     * Never changes this instance's id, so getId keeps returning the title resource; only a
     * MapFragmentDefinition passes the value on, into the static id shared by every map
     * definition.
     */
    public void setId(final int id)  {
        //Only happens for the map.
        if (this instanceof MapFragmentDefinition) {
            MapFragmentDefinition.setMapFragmentId(id);
        }
    }

    public String getTag() {
        return tag;
    }

    public String getFragmentClassName() {
        return fragmentClassName;
    }
}
