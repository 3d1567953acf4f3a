/*
 * Defines the alerts tab by passing its tag, fragment class name, title string and tab icon to
 * AtmsFragment.
 */
package com.dorrario.android.atmsapp.fragments;

import com.dorrario.android.atmsapp.R;

public class AlertsFragmentDefinition extends AtmsFragment{
    
    public AlertsFragmentDefinition() {
        super("Alerts", "com.dorrario.android.atmsapp.AlertsFragment", R.string.AlertsTab_Title, R.drawable.ic_tab_alerts);
    }

}
