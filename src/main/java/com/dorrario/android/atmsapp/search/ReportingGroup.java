/*
 * Declares the integer id and display name of a reporting group.
 */
package com.dorrario.android.atmsapp.search;

public interface ReportingGroup {
    public int getReportingGroupId();
    public String getReportingGroupDisplayName();
}
