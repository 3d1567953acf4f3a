/*
 * Each test starts TestServer, skips the start dialogs and starts MainActivity on the map tab. The
 * tests cover which markers and polylines each layer group button leaves on the map, and the
 * layers, settings and locations menu dialogs and whether their choices survive a restart. They
 * also cover View in map requests made on the map, from another tab and from a station report, the
 * Forecast group through data refreshes, the progress panel and legend row recycling. Map state is
 * read from the GoogleMap of MapFragment's static instance, and a marker counts only when it is
 * visible.
 */
package com.dorrario.android.atmsapp;

import static com.dorrario.android.atmsapp.ShellTestKit.end;
import static com.dorrario.android.atmsapp.ShellTestKit.run;
import static com.dorrario.android.atmsapp.ShellTestKit.skipStartDialogs;
import static com.dorrario.android.atmsapp.ShellTestKit.startMain;
import static com.dorrario.android.atmsapp.ShellTestKit.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dorrario.android.atmsapp.map.LegendEntry;
import com.dorrario.android.atmsapp.map.layergroups.ConditionsLayerGroup;
import com.dorrario.android.atmsapp.map.layergroups.LegendAdapter;
import com.dorrario.android.atmsapp.roadcondition.RoadConditionsConsumer;
import com.dorrario.android.atmsapp.rwis.RWISLayer;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Marker;

import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The map screen: panels, layer groups, layers/settings/locations dialogs, View in map. */
@RunWith(RobolectricTestRunner.class)
public class MapFragmentTest {
    /**
     * Marker titles from the server's sample feeds: an incident in the Traffic group, a road
     * weather station in the Conditions group and a forecast segment in the Forecast group.
     */
    private static final String INCIDENT = "I-35 NB at Exit 90";
    private static final String STATION = "I-25 at Castle Rock";
    private static final String FORECAST = "I-70 Vail Pass";
    private ActivityController<MainActivity> main;

    @Before
    public void setUp() throws Exception {
        TestServer.start();
        skipStartDialogs();
        main = startMain();
    }

    @After
    public void tearDown() {
        end(main);
    }

    /**
     * Looked up on every call rather than kept, because several tests replace the activity and
     * with it the fragment.
     */
    private GoogleMap map() {
        return MapFragment.getInstance().getGoogleMap();
    }

    /**
     * Matches the button's visible text; every child of the layout must be a Button or the cast
     * fails, and a missing group fails the test at once.
     */
    private Button groupButton(String name) {
        ViewGroup buttons = main.get().findViewById(R.id.layerGroupButtonsLayout);
        for (int i = 0; i < buttons.getChildCount(); i++)
            if (((Button) buttons.getChildAt(i)).getText().toString().equals(name)) return (Button) buttons.getChildAt(i);
        throw new AssertionError("no layer group button " + name);
    }

    /**
     * Active is read only from the background: it must be a ColorDrawable, and active means its
     * colour equals map_layer_group_button_background_active.
     */
    private boolean isActive(Button button) {
        return ((ColorDrawable) button.getBackground()).getColor()
                == main.get().getColor(R.color.map_layer_group_button_background_active);
    }

    /**
     * Positions follow the drawer order, 0 for Map and 1 for Alerts.
     */
    private void chooseTab(int position) {
        ListView drawer = (ListView) main.get().getSupportFragmentManager().findFragmentById(R.id.navigation_drawer).getView();
        shadowOf(drawer).performItemClick(position);
        run(300);
    }

    /**
     * Markers that are still on the map but hidden count as not shown.
     */
    private boolean markerShown(String title) {
        for (Marker marker : map().getMarkers())
            if (marker.isVisible() && title.equals(marker.getTitle())) return true;
        return false;
    }

    /**
     * Menu dialogs are framework AlertDialogs, so ShadowAlertDialog finds them, unlike the
     * androidx start dialogs.
     */
    private AlertDialog menuDialog(int menuItemId) {
        shadowOf(main.get()).clickMenuItem(menuItemId);
        run(200);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * Depth-first by label, returning the first match or null; a null then fails in the caller as
     * a NullPointerException.
     */
    private static CheckBox checkBox(View view, String text) {
        if (view instanceof CheckBox && ((CheckBox) view).getText().toString().equals(text)) return (CheckBox) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            CheckBox found = checkBox(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /**
     * A tolerance of 1e-4 lets microdegree inputs compare with their decimal values, e.g. 39100000
     * against 39.1.
     */
    private void assertCamera(double latitude, double longitude, float zoom) {
        CameraPosition camera = map().getCameraPosition();
        assertEquals(latitude, camera.target.latitude, 1e-4);
        assertEquals(longitude, camera.target.longitude, 1e-4);
        assertEquals(zoom, camera.zoom, 1e-4);
    }

    /**
     * Traffic starts active with the forecast panel hidden; Conditions hides the incident and
     * shows travel advisory lines; Forecast shows the panel with a non-empty name; Traffic again
     * hides the panel and brings the incident back.
     */
    @Test
    public void trafficGroupComesFirstAndAGroupButtonShowsOnlyThatGroupsLayers() {
        assertTrue(isActive(groupButton("Traffic")));
        assertFalse(isActive(groupButton("Conditions")));
        assertEquals(View.GONE, main.get().findViewById(R.id.forecast_translucent_panel).getVisibility());
        // Markers arrive from the local server, so the test waits for them instead of asserting at
        // once.
        waitFor("incident marker", () -> markerShown(INCIDENT));

        groupButton("Conditions").performClick();
        waitFor("travel advisory lines", () -> !map().getPolylines().isEmpty());
        assertFalse(markerShown(INCIDENT));
        assertTrue(isActive(groupButton("Conditions")));
        assertFalse(isActive(groupButton("Traffic")));

        groupButton("Forecast").performClick();
        run(300);
        assertEquals(View.VISIBLE, main.get().findViewById(R.id.forecast_translucent_panel).getVisibility());
        assertFalse(((TextView) main.get().findViewById(R.id.forecastNameView)).getText().toString().isEmpty());

        groupButton("Traffic").performClick();
        run(300);
        assertEquals(View.GONE, main.get().findViewById(R.id.forecast_translucent_panel).getVisibility());
        assertTrue(markerShown(INCIDENT));
    }

    @Test
    public void chosenGroupIsActiveAgainAtTheNextStart() {
        groupButton("Conditions").performClick();
        end(main);
        main = startMain();
        assertTrue(isActive(groupButton("Conditions")));
    }

    /**
     * Unticking the incidents box hides the marker without closing the dialog; after cancelling
     * and reopening, the box stays unticked, and ticking it again brings the marker back once the
     * layer shows it.
     */
    @Test
    public void layersDialogTurnsALayerOffAndOn() {
        waitFor("incident marker", () -> markerShown(INCIDENT));
        AlertDialog dialog = menuDialog(R.id.layersMenuItem);
        CheckBox incidents = checkBox(dialog.getWindow().getDecorView(),
                main.get().getString(R.string.incidentsAndPlannedEventsTitle));
        assertTrue(incidents.isChecked());

        incidents.performClick();
        run(300);
        assertFalse(markerShown(INCIDENT));
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        run(200);
        dialog = menuDialog(R.id.layersMenuItem);
        assertFalse(incidents.isChecked());

        incidents.performClick();
        waitFor("incident marker back", () -> markerShown(INCIDENT));
    }

    /**
     * Ticking satellite view changes the map type and closes the dialog in the same step, and a
     * fresh start keeps that type.
     */
    @Test
    public void settingsDialogSwitchesToSatelliteViewAndKeepsIt() {
        AlertDialog dialog = menuDialog(R.id.settingsMenuItem);
        CheckBox satellite = checkBox(dialog.getWindow().getDecorView(),
                main.get().getString(R.string.Map_SatelliteView));
        satellite.performClick();
        run(200);
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map().getMapType());
        assertFalse(dialog.isShowing());

        end(main);
        main = startMain();
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map().getMapType());
    }

    /**
     * Rows come from the adapter: row 0 is the Regions heading and items are maps with a location
     * key; Statewide moves the camera to 38.5, -92.5 at zoom 11, Kansas City Metro to 39.0997,
     * -94.5786 at zoom 10, and the last region is used again after a restart.
     */
    @Test
    public void locationsDialogMovesTheMapToARegionAndTheRegionIsKept() {
        ListView rows = (ListView) shadowOf(menuDialog(R.id.locationsMenuItem)).getView();
        assertEquals("Regions", ((TextView) rows.getAdapter().getView(0, null, rows)).getText().toString());
        assertEquals("Statewide", ((Map<?, ?>) rows.getAdapter().getItem(2)).get("location"));
        shadowOf(rows).performItemClick(2);   // Statewide
        run(200);
        assertCamera(38.5, -92.5, 11);

        rows = (ListView) shadowOf(menuDialog(R.id.locationsMenuItem)).getView();
        shadowOf(rows).performItemClick(1);   // Kansas City Metro
        run(200);
        assertCamera(39.0997, -94.5786, 10);

        end(main);
        main = startMain();
        assertCamera(39.0997, -94.5786, 10);
    }

    /**
     * Row 6 is Current Location; with no location to be had, a toast reports it.
     */
    @Test
    public void unknownCurrentLocationIsReported() {
        ListView rows = (ListView) shadowOf(menuDialog(R.id.locationsMenuItem)).getView();
        shadowOf(rows).performItemClick(6);   // Current Location
        run(200);
        assertEquals("Unable to get current location at this time.", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Row 5 opens a form whose first two children are the street and city fields; an address that
     * cannot be found is echoed as street, comma, city, comma without spaces, and the text after
     * that is not checked.
     */
    @Test
    public void addressThatCannotBeFoundIsReported() {
        ListView rows = (ListView) shadowOf(menuDialog(R.id.locationsMenuItem)).getView();
        shadowOf(rows).performItemClick(5);   // Find Address
        run(200);
        AlertDialog find = ShadowAlertDialog.getLatestAlertDialog();
        ViewGroup fields = (ViewGroup) shadowOf(find).getView();
        ((EditText) fields.getChildAt(0)).setText("1 Nowhere Rd");
        ((EditText) fields.getChildAt(1)).setText("Atlantis");
        find.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        run(200);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Unable to find location: 1 Nowhere Rd,Atlantis,"));
    }

    /**
     * Coordinates go in as microdegrees, so 39100000 and -94580000 give 39.1 and -94.58; with the
     * map on screen the camera lands there at zoom 14.5, Conditions becomes active and the RWIS
     * layer is ticked.
     */
    @Test
    public void viewInMapIsAppliedAtOnceWhenTheMapIsShown() {
        MapFragment.setMapView(main.get(), 39100000, -94580000, 0, 0,
                ConditionsLayerGroup.getConditionsLayerGroupKey(), RWISLayer.getKey());
        run(300);
        assertCamera(39.1, -94.58, 14.5f);
        assertTrue(isActive(groupButton("Conditions")));
        CheckBox rwis = checkBox(menuDialog(R.id.layersMenuItem).getWindow().getDecorView(),
                main.get().getString(R.string.rwisPlural));
        assertTrue(rwis.isChecked());
    }

    /**
     * Made while Alerts is shown, the same request waits until an intent carrying EXTRA_SHOW_TAB 0
     * brings the map back, and then it is applied.
     */
    @Test
    public void viewInMapFromAnotherTabIsAppliedWhenTheMapShows() {
        main.get().onNavigationDrawerItemSelected(1);
        run(300);
        MapFragment.setMapView(main.get(), 39100000, -94580000, 0, 0,
                ConditionsLayerGroup.getConditionsLayerGroupKey(), RWISLayer.getKey());
        run(300);
        main.newIntent(new Intent(main.get(), MainActivity.class).putExtra(MainActivity.EXTRA_SHOW_TAB, 0));
        run(500);
        assertTrue(ShellTestKit.shown(main.get()) instanceof MapFragment);
        assertCamera(39.1, -94.58, 14.5f);
        assertTrue(isActive(groupButton("Conditions")));
    }

    /**
     * Follows the whole route from the Alerts tab: station list, one station's report, then its
     * top bar button, whose intent goes back into the running activity; the map then shows that
     * station with Conditions active and no traffic marker.
     */
    @Test
    public void viewInMapFromAStationReportOnTheAlertsTabShowsOnlyTheStationsGroup() {
        waitFor("incident marker", () -> markerShown(INCIDENT));
        chooseTab(1);
        ListView rows = ((AlertsFragment) ShellTestKit.shown(main.get())).getListView();
        waitFor("stations row", () -> AlertsFragmentTest.rows(rows).contains("Road Weather Stations 2"));
        int row = AlertsFragmentTest.rows(rows).indexOf("Road Weather Stations 2");
        rows.performItemClick(rows.getAdapter().getView(row, null, rows), row, row);
        // Robolectric only records started activities, so each intent is fetched and its activity
        // built by hand.
        ListView stations = Robolectric.buildActivity(SearchableListActivity.class,
                shadowOf(main.get()).getNextStartedActivity()).setup().get().getListView();
        stations.performItemClick(stations.getAdapter().getView(1, null, stations), 1, 1);   // I-25 at Castle Rock
        HTMLReportActivity report = Robolectric.buildActivity(HTMLReportActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        report.findViewById(R.id.topBarRightButton).performClick();
        main.newIntent(shadowOf(report).getNextStartedActivity());

        waitFor("station marker", () -> markerShown(STATION));
        // Extra time after the station appears, so a traffic marker that showed up late would
        // still be caught.
        run(1000);
        assertTrue(isActive(groupButton("Conditions")));
        assertFalse("traffic marker beside the station", markerShown(INCIDENT));

        // The forecast sample lies around Denver, so the camera moves there before Forecast is
        // chosen; neither the incident nor the station may show with it.
        map().moveCamera(CameraUpdateFactory.newLatLngZoom(MapScreen.DENVER, 7));
        groupButton("Forecast").performClick();
        waitFor("forecast marker and lines", () -> markerShown(FORECAST) && !map().getPolylines().isEmpty());
        assertFalse(markerShown(INCIDENT) || markerShown(STATION));
    }

    /**
     * Forecast stays the chosen group while Alerts is shown and three refreshes run; back on the
     * map its marker returns, its button is active and the forecast panel is visible.
     */
    @Test
    public void forecastGroupLeftForAnotherTabOutlastsRefreshesAndShowsAgain() {
        groupButton("Forecast").performClick();
        waitFor("forecast marker", () -> markerShown(FORECAST));
        chooseTab(1);
        for (int refresh = 0; refresh < 3; refresh++) {
            RoadConditionsConsumer.getInstance().asynchRefresh(null);   // as the provider gives each new forecast
            run(200);
        }
        assertTrue(ShellTestKit.shown(main.get()) instanceof AlertsFragment);

        chooseTab(0);
        waitFor("forecast marker again", () -> markerShown(FORECAST));
        assertTrue(isActive(groupButton("Forecast")));
        assertEquals(View.VISIBLE, main.get().findViewById(R.id.forecast_translucent_panel).getVisibility());
    }

    /**
     * After a full leave-and-return cycle, the progress panel must become visible on the views the
     * activity now shows.
     */
    @Test
    public void progressShowsAgainAfterTheAppIsLeftAndReturnedTo() {
        main.pause().stop().restart().start().resume();
        MapFragment.getInstance().showProgressBar();
        assertEquals(View.VISIBLE, main.get().findViewById(R.id.progress_translucent_panel).getVisibility());
    }

    /**
     * The view made for row 0 is passed back as the recycled view for row 1, and its second child,
     * the label, must read Stopped rather than Free flow.
     */
    @Test
    public void recycledLegendRowShowsItsOwnEntry() {
        ListView list = new ListView(main.get());
        LegendAdapter legend = new LegendAdapter(main.get(), List.of(new LegendEntry(0xFF00FF00, "Free flow"),
                new LegendEntry(0xFFFF0000, "Stopped")));
        View row = legend.getView(1, legend.getView(0, null, list), list);
        assertEquals("Stopped", ((TextView) ((ViewGroup) row).getChildAt(1)).getText().toString());
    }
}
