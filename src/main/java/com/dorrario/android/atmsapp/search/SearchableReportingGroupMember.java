/*
 * Searchable list item that also reports a reporting group id.
 */
package com.dorrario.android.atmsapp.search;

public interface SearchableReportingGroupMember extends SearchableListItem {
    public int getReportingGroupId();
}
