/*
 * Starts MainActivity under Robolectric against TestServer's feeds, with the saved selectedTab
 * preference set to the Alerts tab, and reads the fragment's list rows back as text. Setup clears
 * each feed's static list so that counts can only come from this fetch. It then waits on the main
 * looper until no row but Travel Advisories says Loading. The tests cover the row counts, opening
 * a row's list, update broadcasts, recreation after rotation, and the user count of a feed
 * consumer shared by two rows.
 */
package com.dorrario.android.atmsapp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.*;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.*;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.dorrario.android.atmsapp.alert.*;
import com.dorrario.android.atmsapp.alertlist.AlertListItem;
import com.dorrario.android.atmsapp.event.IncidentAlertListItem;
import com.dorrario.android.atmsapp.event.PlannedEventAlertListItem;
import com.dorrario.android.atmsapp.xml.DataUpdateListener;
import com.dorrario.android.atmsapp.seasonalroad.SeasonalRoadClosure;
import java.time.Duration;
import java.util.*;
import java.util.concurrent.Callable;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;

/** The Alerts tab under MainActivity, fed by the local server. */
@RunWith(RobolectricTestRunner.class)
public class AlertsFragmentTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<MainActivity> controller;
    private AlertsFragment fragment;

    /**
     * Polls up to 200 times, 100 ms apart, which is about 20 seconds. Each pass advances the main
     * looper's clock and also sleeps the real thread, so fetches on other threads can finish. The
     * final assert makes a timeout fail with "timed out".
     */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
        assertTrue("timed out", condition.call());
    }

    @Before
    public void openAlertsTab() throws Exception {
        // The server starts before the activity is built, so the first fetch has something to
        // reach.
        TestServer.start();
        // Feed data left by earlier tests in this JVM is cleared: the counts must come from this fetch.
        EmergencyAlert.setAllEmergencyAlerts(null);
        RoadConditionAlert.setAllRoadConditionAlerts(null);
        SpecialEventAlert.setAllSpecialEventAlerts(null);
        TravelWiseAlert.setAllTravelWiseAlerts(null);
        ConstructionAlert.setAllConstructionAlertSections(null);
        SeasonalRoadClosure.setAllSeasonalRoadClosureSections(null);
        // commit writes synchronously, so the Alerts tab is already stored when setup creates the
        // activity.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("selectedTab", 1).commit();
        controller = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class).putExtra("permissionGranted", false)).setup();
        // The Alerts fragment is the one shown in R.id.container.
        fragment = (AlertsFragment) controller.get().getSupportFragmentManager().findFragmentById(R.id.container);
        // Only the Travel Advisories row, whose count depends on today's date, may still be loading.
        waitFor(() -> rows().stream().noneMatch(r -> r.contains("Loading") && !r.startsWith("Travel Advisories")));
    }

    @After
    public void close() {
        controller.pause().stop().destroy();
    }

    private List<String> rows() {
        return rows(fragment.getListView());
    }

    /** Each row as shown: a section header's text, or an item's title and text. */
    static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // A null convertView makes the adapter build a fresh row, so the text is exactly what
            // it would show now.
            View row = adapter.getView(i, null, list);
            // Header rows are bare TextViews. Item rows join title and text with a space, for
            // example "Emergency Alerts 1".
            rows.add(row instanceof TextView ? ((TextView) row).getText().toString()
                    : ((TextView) row.findViewById(R.id.listItemTitle)).getText() + " "
                    + ((TextView) row.findViewById(R.id.listItemText)).getText());
        }
        return rows;
    }

    private Intent tap(String title) {
        ListView list = fragment.getListView();
        List<String> rows = rows();
        for (int i = 0; i < rows.size(); i++)
            if (rows.get(i).startsWith(title + " ")) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                // Returns null when the click starts no activity.
                return shadowOf(app).getNextStartedActivity();
            }
        throw new AssertionError("no row " + title);
    }

    @Test
    public void eachRowShowsItsCountInItsSection() {
        List<String> rows = rows();
        // The Travel Advisories count depends on today's date against the feed's season.
        rows.set(8, rows.get(8).replaceFirst(" .*", ""));
        assertEquals(List.of("Alerts", "Emergency Alerts 1", "Road Condition Alerts 2", "Incidents 1",
                "Special Event Alerts 1", "Construction Alerts 1", "TravelWise Alerts 1",
                "Current Conditions", "Travel", "Road Weather Stations 2",
                "Other Information", "Seasonal Roads 2", "Planned Events 1", "Roadwork 1"), rows);
    }

    @Test
    public void rowWithItemsOpensItsList() {
        Intent list = tap("Construction Alerts");
        assertEquals(SearchableListActivity.class.getName(), list.getComponent().getClassName());
        // getIntExtra falls back to 0 when the extra is missing, so a missing extra fails this
        // check.
        assertEquals(SearchableListActivity.ITEMS_CONSTRUCTION_ALERTS,
                list.getIntExtra(SearchableListActivity.EXTRA_ITEMS, 0));
    }

    @Test
    public void feedUpdateRefreshesTheCountsAndIsPassedOnToOpenScreens() throws Exception {
        List<Intent> received = new ArrayList<>();
        IntentFilter filter = new IntentFilter(Action.DATA_UPDATE, DataType.DATA_UPDATE);
        // Without a data scheme the filter would only match intents with no data URI, and these
        // broadcasts carry content URIs.
        filter.addDataScheme("content");
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        }, filter);
        // An empty list, unlike null, is a known count of zero, which the row shows as "None".
        EmergencyAlert.setAllEmergencyAlerts(new ArrayList<>());

        fragment.onUpdate();
        // Idling the main looper runs anything onUpdate posted before the rows are read.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(rows().contains("Emergency Alerts None"));
        assertTrue(received.stream().anyMatch(i -> EmergencyAlert.CONTENT_URI.equals(i.getData())));
        assertNull("a row with no items opens nothing", tap("Emergency Alerts"));
    }

    @Test
    public void rowsKeepCountingAfterTheScreenIsRotated() throws Exception {
        // Clearing the list before recreate means the count that reappears comes from the
        // recreated fragment.
        EmergencyAlert.setAllEmergencyAlerts(null);
        controller.recreate();
        // recreate builds a new activity and fragment, so the field must point at the new
        // fragment.
        fragment = (AlertsFragment) controller.get().getSupportFragmentManager().findFragmentById(R.id.container);
        waitFor(() -> rows().contains("Emergency Alerts 1"));
    }

    @Test
    public void rowPausedAndResumedKeepsItsUseOfTheFeedItSharesWithAnotherRow() {
        DataUpdateListener listener = () -> {};
        AlertListItem incidents = new IncidentAlertListItem(app), planned = new PlannedEventAlertListItem(app);
        incidents.enableDataConsumer(listener);
        planned.enableDataConsumer(listener);
        int uses = uses(planned);
        // Pausing and resuming the incidents row twice must not change the planned events row's
        // use of the consumer the two rows share.
        for (int i = 0; i < 2; i++) {
            incidents.disableDataConsumer(listener);
            incidents.enableDataConsumer(listener);
        }
        assertEquals(uses, uses(planned));
        incidents.disableDataConsumer(listener);
        planned.disableDataConsumer(listener);
    }

    /** How many rows and layers use the item's feed consumer now. */
    private static int uses(AlertListItem item) {
        // addUser(true) returns a count that includes this probe, hence the minus one; the paired
        // addUser(false) removes the probe so the count is left as it was.
        int uses = item.getDataConsumer().addUser(true) - 1;
        item.getDataConsumer().addUser(false);
        return uses;
    }
}
