package com.dorrario.android.atmsapp.html;

import android.content.Context;

import java.util.Collection;

/**
 * Interface for object that can report
 * its data in HTML form.
 */
public interface HTMLReporter {
    
    /**
     * Gets the name of the HTML template file that contains the layout of the report.
     * 
     * @return Name of HTML template file for this report
     */
    public String getTemplateFileNameForReport();
    
    

    /**
     * Gets the list of replacements to make in the report for this object.
     * The replacements are for the content that varies from placemark to placemark.
     * 
     * @param context Application context
     * @return List of replacements for this placemark's report
     */
    public Collection<ReplacementSpec> getReplacementsForReport(final Context context);

}
