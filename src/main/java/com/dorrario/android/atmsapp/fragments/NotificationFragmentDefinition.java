/*
 * Defines the notification tab, reusing the alerts tab icon but with its own tag, fragment class
 * name and title.
 */
package com.dorrario.android.atmsapp.fragments;

import com.dorrario.android.atmsapp.R;

public class NotificationFragmentDefinition extends AtmsFragment {
    
    public NotificationFragmentDefinition() {
        super("Notification", "com.dorrario.android.atmsapp.NotificationFragment", R.string.NotificationTab_Title, R.drawable.ic_tab_alerts);
    }

}
