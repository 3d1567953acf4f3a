/*
 * Opens the searchable list screen with the extras that an Alerts tab row or a search sends, after
 * parsing sample feeds with the alert tests' helpers, and checks its title and rows. The parses
 * run first because each list is built from what they leave behind. open builds the activity for
 * an intent, and list and search wrap it for a list id or a query. A subclass keeps the app data
 * the screen hands to startSearch, so a second search can be launched with it to show that the
 * same list is searched again.
 */
package com.dorrario.android.atmsapp;

import static com.dorrario.android.atmsapp.AlertFeedParsingTest.*;
import static com.dorrario.android.atmsapp.AlertsFragmentTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.content.Intent;
import android.os.*;
import android.view.*;
import android.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.dorrario.android.atmsapp.alert.*;
import com.dorrario.android.atmsapp.seasonalroad.SeasonalRoadClosureHandler;
import com.dorrario.android.atmsapp.traveladvisoryweather.TravelAdvisoryWeatherPlacemarkHandler;
import java.nio.file.*;
import java.text.SimpleDateFormat;
import java.util.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;

/** The list a row of the Alerts tab opens, its search and its refresh. */
@RunWith(RobolectricTestRunner.class)
public class SearchableListActivityTest {

    /** Stands in for the system search: keeps what the activity hands to it. */
    public static class SearchCapturingListActivity extends SearchableListActivity {
        /**
         * Null until onSearchRequested reaches startSearch; afterwards it holds the bundle the
         * screen would send along with the next query.
         */
        Bundle appData;

        @Override
        public void startSearch(String initialQuery, boolean selectInitialQuery, Bundle appSearchData,
                boolean globalSearch) {
            appData = appSearchData;
        }
    }

    static <T extends SearchableListActivity> T open(Class<T> activity, Intent intent) {
        // setClass changes the caller's intent in place, and setup takes the activity from create
        // through to visible, so the list is filled before the test reads it.
        return Robolectric.buildActivity(activity, intent.setClass(RuntimeEnvironment.getApplication(), activity))
                .setup().get();
    }

    static SearchableListActivity list(int items) {
        return open(SearchableListActivity.class, new Intent().putExtra(SearchableListActivity.EXTRA_ITEMS, items));
    }

    /**
     * Sends ACTION_SEARCH with the query and, as APP_DATA, a bundle whose EXTRA_ITEMS names the
     * list to search; the title then reads Search Results - followed by that list's name.
     */
    static <T extends SearchableListActivity> T search(Class<T> activity, String query, Bundle appData) {
        return open(activity, new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, query)
                .putExtra(SearchManager.APP_DATA, appData));
    }

    @Test
    public void constructionAlertsAndSeasonalRoadsShowInTheirSections() throws Exception {
        parseFeed(new ConstructionAlertHandler(), "construction.xml");
        parseFeed(new SeasonalRoadClosureHandler(), "seasonal.xml");

        SearchableListActivity construction = list(SearchableListActivity.ITEMS_CONSTRUCTION_ALERTS);
        assertEquals("Construction Alerts", construction.getTitle());
        assertEquals(List.of("North: Adams, Brown", "I-95 North Lane closed"), rows(construction.getListView()));
        assertEquals(List.of("Roads", "Pass Rd CLOSED - Snow", "Plowed Daytime Hours Only", "Hwy 5 plowed days OPEN"),
                rows(list(SearchableListActivity.ITEMS_SEASONAL_ROAD_CLOSURES).getListView()));
    }

    @Test
    public void travelAdvisoriesRowOpensItsPlacesInSeason() throws Exception {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'-06:00'");
        long now = System.currentTimeMillis(), day = 24 * 3600 * 1000L;
        // Swaps the file's two fixed dates for two days before and two days after now (day is
        // 86,400,000 ms), so the placemark's season contains the moment the test runs and its
        // place is listed.
        parseText(new TravelAdvisoryWeatherPlacemarkHandler(),
                new String(Files.readAllBytes(Paths.get("stubs/feeds/traveladvisory_locations.kml")), "ISO-8859-1")
                        .replace("2026-10-01T00:00:00-06:00", format.format(new Date(now - 2 * day)))
                        .replace("2027-05-01T00:00:00-06:00", format.format(new Date(now + 2 * day))));

        SearchableListActivity list = list(SearchableListActivity.ITEMS_TRAVEL_ADVISORIES);

        assertEquals("Travel Advisories", list.getTitle());
        // Only the first nine characters are compared, exactly the length of Vail Pass, since the
        // row carries more text after the name.
        assertEquals("Vail Pass", rows(list.getListView()).get(0).substring(0, 9));
    }

    @Test
    public void searchOnAResultsScreenSearchesTheSameList() throws Exception {
        parseFeed(new RoadConditionAlertHandler(), "roadconditionalerts.xml");
        Bundle listId = new Bundle();
        listId.putInt(SearchableListActivity.EXTRA_ITEMS, SearchableListActivity.ITEMS_ROAD_CONDITION_ALERTS);
        SearchCapturingListActivity results = search(SearchCapturingListActivity.class, "icy", listId);
        assertEquals("Search Results - Road Condition Alerts", results.getTitle());
        assertEquals(List.of("Icy bridges Bridges on I-70 are icy"), rows(results.getListView()));

        // startSearch only keeps the bundle here, and feeding it to a new search shows that the
        // results screen passes its own list id on, so fog is looked up among road condition
        // alerts again.
        results.onSearchRequested();
        SearchableListActivity next = search(SearchableListActivity.class, "fog", results.appData);

        assertEquals(List.of("Fog on US 50 Visibility under a quarter mile"), rows(next.getListView()));
    }

    /**
     * Depth-first search of the view tree for the first Toolbar; a view that is not a group ends
     * the loop at once, and null means none was found.
     */
    private static Toolbar actionBar(View view) {
        if (view instanceof Toolbar) return (Toolbar) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            Toolbar found = actionBar(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void listShowsItsTitleAndSearchInAnActionBar() throws Exception {
        parseFeed(new RoadConditionAlertHandler(), "roadconditionalerts.xml");
        Toolbar bar = actionBar(list(SearchableListActivity.ITEMS_ROAD_CONDITION_ALERTS).getWindow().getDecorView());
        assertTrue(bar.isShown());
        assertEquals("Road Condition Alerts", bar.getTitle());
        assertTrue(bar.getMenu().findItem(R.id.searchMenuItem).isVisible());
        // True means the menu handled the item, so tapping search does something on a plain list
        // as well.
        assertTrue(bar.getMenu().performIdentifierAction(R.id.searchMenuItem, 0));

        Bundle listId = new Bundle();
        listId.putInt(SearchableListActivity.EXTRA_ITEMS, SearchableListActivity.ITEMS_ROAD_CONDITION_ALERTS);
        SearchableListActivity results = search(SearchableListActivity.class, "icy", listId);
        assertEquals("Search Results - Road Condition Alerts", actionBar(results.getWindow().getDecorView()).getTitle());
        assertEquals(List.of("Icy bridges Bridges on I-70 are icy"), rows(results.getListView()));
    }

    @Test
    public void feedUpdateRebuildsTheOpenList() throws Exception {
        parseFeed(new RoadConditionAlertHandler(), "roadconditionalerts.xml");
        SearchableListActivity list = list(SearchableListActivity.ITEMS_ROAD_CONDITION_ALERTS);
        assertEquals(2, rows(list.getListView()).size());

        // Reparsing with a single alert replaces the earlier two, as the final one-row list shows;
        // the open screen learns of it only through the broadcast that follows.
        parseText(new RoadConditionAlertHandler(), alertLog(
                "<CL_Alert><AlertID>22</AlertID><Title>Slush</Title><Description>I-29</Description></CL_Alert>"));
        LocalBroadcastManager.getInstance(list).sendBroadcast(new Intent(Action.DATA_UPDATE)
                .setDataAndType(RoadConditionAlert.CONTENT_URI, DataType.DATA_UPDATE));
        // LocalBroadcastManager delivers on the main looper, so the list is rebuilt only once that
        // looper is idled.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of("Slush I-29"), rows(list.getListView()));
    }
}
