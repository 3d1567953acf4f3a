/*
 * Groups AlertListItems into sections keyed by their category string, built once in the
 * constructor. LinkedHashMap keeps the sections in the order their categories first appear, and
 * items keep their input order inside each section.
 */
package com.dorrario.android.atmsapp.alertlist;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;

public class AlertListOrganizer {

    LinkedHashMap<String, ArrayList<AlertListItem>> sections;
    
    public AlertListOrganizer(List<AlertListItem> items) {
        sections = new LinkedHashMap <String, ArrayList<AlertListItem>>();
        storeAlertItems(items);
    }
    
    /**
     * Stores the AlertListItems in streams based on the category of the item.
     * @param items
     */
    private void storeAlertItems(List<AlertListItem> items) {
       // For example, items with categories A, B, A give sections A = [item1, item3] and B =
       // [item2].
       for (AlertListItem item: items) {
           String category = item.getListItemCategory();
           
           ArrayList<AlertListItem> listForCategory = sections.get(category);
           
           if (listForCategory == null) {
               listForCategory = new ArrayList<AlertListItem>();
               sections.put(category, listForCategory);
           }
           
           listForCategory.add(item);
       }
    }
    
    public Collection<String> getSectionNames() {
        // The key set is a view backed by the map, so it iterates in order of first appearance.
        return  sections.keySet();
    }

    public List<AlertListItem> getItemsInSection(String sectionName) {
        List<AlertListItem> sectionItems = sections.get(sectionName);
        
        // An unknown name gets a new empty list; a known name gets the stored list itself, so
        // changes to it change the section.
        return sectionItems == null ? new ArrayList<AlertListItem>(0) :  sectionItems;
        
    }
}
