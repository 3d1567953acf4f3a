/*
 * Builds HTMLReportActivity from intents that come from a list tap, an item's detail intent, or
 * hand-made extras. It reads what the WebView last loaded to check the report HTML, the refresh on
 * a data-update broadcast, the closing when there is nothing to show, link handling and the View
 * in Map button. Feeds are loaded with AlertFeedParsingTest's parseFeed and parseText.
 * HTMLContentProvider is also called directly to find reports by content URI and id.
 */
package com.dorrario.android.atmsapp;

import static com.dorrario.android.atmsapp.AlertFeedParsingTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.*;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.dorrario.android.atmsapp.alert.*;
import com.dorrario.android.atmsapp.fragments.MapFragmentDefinition;
import com.dorrario.android.atmsapp.html.HTMLContentProvider;
import com.dorrario.android.atmsapp.imsevent.*;
import com.dorrario.android.atmsapp.traveltime.*;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.regex.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;

/** Detail reports: an item's HTML in its template, its refresh, and the report screen's branches. */
@RunWith(RobolectricTestRunner.class)
public class HTMLReportTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private HTMLReportActivity report(Intent intent) {
        // setClass makes any intent, including one from a list tap, explicit for the report
        // screen. setup() drives it to resumed.
        return Robolectric.buildActivity(HTMLReportActivity.class, intent.setClass(app, HTMLReportActivity.class))
                .setup().get();
    }

    private static WebView web(HTMLReportActivity report) {
        return report.findViewById(R.id.webview);
    }

    private static String shown(HTMLReportActivity report) {
        // Reads only loadDataWithBaseURL content; the local-link case uses getLastLoadedUrl
        // instead.
        return shadowOf(web(report)).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void listItemOpensItsReportWithTextAndImageInTemplate() throws Exception {
        parseFeed(new EmergencyAlertHandler(), "emergency.xml");
        SearchableListActivity list = SearchableListActivityTest.list(SearchableListActivity.ITEMS_EMERGENCY_ALERTS);
        shadowOf(list.getListView()).performItemClick(0);

        HTMLReportActivity report = report(shadowOf(app).getNextStartedActivity());

        // With the assets folder as the base URL, relative references in the template resolve
        // against the app's assets.
        assertEquals("file:///android_asset/", shadowOf(web(report)).getLastLoadDataWithBaseURL().baseUrl);
        assertEquals("Emergency Alert", ((TextView) report.findViewById(R.id.topBarTitle)).getText());
        String html = shown(report);
        // The title's ampersand comes out escaped as &amp; inside the template markup.
        assertTrue(html, html.contains("<h2><p>Flood &amp; closure</p></h2><div>Main St closed</div>"));
        // The non-greedy group captures the file path up to the first closing quote.
        Matcher image = Pattern.compile("<img class=\"emergencyAlertImage\" alt=\"Image\" src=\"file://(.+?)\"").matcher(html);
        assertTrue(html, image.find());
        // The whole saved file is compared, so it must be exactly the eight-byte PNG signature and
        // nothing more.
        assertArrayEquals(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'},
                Files.readAllBytes(new File(image.group(1)).toPath()));
    }

    @Test
    public void travelWiseReportShowsTheUpdatedAlertAfterAFeedUpdate() throws Exception {
        parseFeed(new TravelWiseAlertHandler(), "travelwisealerts.xml");
        HTMLReportActivity report = report(TravelWiseAlert.getAllTravelWiseAlerts().get(0).getDetailActivityIntent(app));
        assertTrue(shown(report).contains("Ramp closure"));

        // A new alert with ID 50 and a different title is parsed. The broadcast names the
        // TravelWiseAlert content URI with the data-update type, which the open report listens
        // for.
        parseText(new TravelWiseAlertHandler(), alertLog(
                "<CL_Alert><AlertID>50</AlertID><Title>Ramp reopened</Title></CL_Alert>"));
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent(Action.DATA_UPDATE)
                .setDataAndType(TravelWiseAlert.CONTENT_URI, DataType.DATA_UPDATE));
        // Idling delivers the local broadcast and the reload that follows it before the HTML is
        // read.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(shown(report).contains("Ramp reopened"));
    }

    @Test
    public void reportsOfTravelTimesAndImsEventsAreFoundForRefresh() throws Exception {
        parseFeed(new TravelTimePlacemarkHandler(), "traveltimes.xml");
        parseFeed(new ImsEventPlacemarkHandler(), "ims_compact.xml");
        HTMLContentProvider provider = new HTMLContentProvider(app);

        // Each lookup finds its item by id within the content URI's data set.
        assertTrue(provider.getReportHTML(TravelTimePlacemark.CONTENT_URI, "O1").contains("To Airport"));
        assertTrue(provider.getReportHTML(ImsEventPlacemark.CONTENT_URI, "PLN-42").contains("Left lane closed"));
    }

    @Test
    public void reportWithNothingToShowCloses() {
        // Neither an empty intent nor a title on its own gives anything to show, so the screen
        // finishes.
        assertTrue(report(new Intent()).isFinishing());
        assertTrue(report(new Intent().putExtra(Extra.TITLE, "Report")).isFinishing());
    }

    @Test
    public void templateWithoutReplacementsIsShownAsItIs() {
        // A template name with no item data is loaded raw, with its {{...}} placeholders left in
        // place.
        HTMLReportActivity report = report(new Intent()
                .putExtra(HTMLReportActivity.EXTRA_TEMPLATE_FILENAME, "TravelTimeDetailRowTemplate.html"));
        assertFalse(report.isFinishing());
        assertTrue(shown(report).startsWith("<tr><td>{{destinationDescription}}</td>"));
    }

    @Test
    public void localLinksOpenAnotherReportAndOthersTheBrowser() {
        HTMLReportActivity report = report(new Intent().putExtra(HTMLReportActivity.EXTRA_HTML_DATA, "<p>x</p>"));
        WebView web = web(report);

        // A file: URL opens another report that loads that URL directly.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "file:///data/image.png");
        HTMLReportActivity local = report(shadowOf(app).getNextStartedActivity());
        assertEquals("file:///data/image.png", shadowOf(web(local)).getLastLoadedUrl());

        // Any other URL is handed to an ACTION_VIEW intent for the browser.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://127.0.0.1:8642/aims");
        Intent other = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, other.getAction());
        assertEquals(Uri.parse("http://127.0.0.1:8642/aims"), other.getData());
    }

    @Test
    public void viewInMapButtonReturnsToTheMapTab() {
        Intent intent = new Intent().putExtra(HTMLReportActivity.EXTRA_HTML_DATA, "<p>x</p>");
        // These map-view extras make the top bar's right button appear as "View in Map".
        MapFragment.addSetMapViewExtras(intent, 39000000, -94500000, 0, 0, "Traffic", "Incidents");
        Button button = report(intent).findViewById(R.id.topBarRightButton);
        assertTrue(button.isShown());
        assertEquals("View in Map", button.getText());

        button.performClick();

        Intent main = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // The -1 default means a missing extra fails the comparison, because no fragment id
        // matches it.
        assertEquals(MapFragmentDefinition.getMapFragmentId(), main.getIntExtra(MainActivity.EXTRA_SHOW_TAB, -1));
    }
}
