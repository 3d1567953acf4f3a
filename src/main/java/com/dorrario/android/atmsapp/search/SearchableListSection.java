/*
 * Holds one section of a sectioned list: a header title, a list of items, and a section id that
 * the constructor leaves null. The item list is kept by reference, so adding to getItems() changes
 * the section itself, and the handler fills its sections this way.
 */
package com.dorrario.android.atmsapp.search;

import java.util.Collection;
import java.util.List;

public class SearchableListSection {
    private String sectionID;
    private String headerTitle;
    private List<SearchableListItem> items;

    public SearchableListSection(String headerTitle, List<SearchableListItem> items) {
        super();
        this.headerTitle = headerTitle;
        this.items = items;
    }

    public String getSectionID() {
        return sectionID;
    }

    public void setSectionID(String sectionID) {
        this.sectionID = sectionID;
    }

    public String getHeaderTitle() {
        return headerTitle;
    }

    public void setHeaderTitle(String headerTitle) {
        this.headerTitle = headerTitle;
    }

    public List<SearchableListItem> getItems() {
        return items;
    }

    public void setItems(List<SearchableListItem> items) {
        this.items = items;
    }

    /**
     * Sums the item counts of all sections. An empty collection gives 0, and a section whose item
     * list is null throws.
     */
    public static int getTotalItemCount(Collection<SearchableListSection> sections) {
        int totalItemCount = 0;
        for(SearchableListSection section : sections) {
            totalItemCount += section.getItems().size();
        }
        return totalItemCount;
    }
}
