/*
 * Builds the About activity under Robolectric and checks its title bar and the HTML it gives its
 * WebView.
 */
package com.dorrario.android.atmsapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The About screen. */
@RunWith(RobolectricTestRunner.class)
public class AppInfoActivityTest {

    @Test
    public void aboutScreenFillsItsTemplate() {
        AppInfoActivity about = Robolectric.buildActivity(AppInfoActivity.class).setup().get();
        assertEquals("About This App", ((TextView) about.findViewById(R.id.topBarTitle)).getText().toString());

        // Robolectric's WebView shadow records the last loadDataWithBaseURL call, so the filled
        // template can be read without rendering it.
        String html = shadowOf((WebView) about.findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data;
        assertTrue(html.contains("<h2>ATMS</h2>"));
        assertTrue(html.contains("Version 1.0 (1)"));
        assertTrue(html.contains(about.getString(R.string.AppInfo_LegalHTML)));
        assertTrue(html.contains("dorrario-atmsapp://RegisterDevice"));
        // Any "{{" left in the HTML would be a template placeholder that was never replaced.
        assertFalse(html.contains("{{"));
    }
}
