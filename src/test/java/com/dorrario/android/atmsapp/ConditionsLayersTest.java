/*
 * Covers the Conditions group on a map that is opened over Denver at zoom 7 before each test and
 * closed after it. The tests check road weather station markers and their reports, the Alerts row
 * that counts stations, the travel advisory feed's season and age rules, road-condition listener
 * removal, and segment coordinate parsing. The advisory tests feed hand-built KML to the app's
 * parser through parse(), which wraps placemarks that season() and location() compose from
 * SimpleData fields. rowOf and rowText read the Alerts list through its adapter. The segment test
 * saves the static list it overwrites and puts it back.
 */
package com.dorrario.android.atmsapp;

import static com.dorrario.android.atmsapp.MapScreen.assertReport;
import static com.dorrario.android.atmsapp.MapScreen.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dorrario.android.atmsapp.roadcondition.RoadConditionsConsumer;
import com.dorrario.android.atmsapp.tats.TatsSeason;
import com.dorrario.android.atmsapp.trafficadvisory.TrafficAdvisorySegmentPlacemark;
import com.dorrario.android.atmsapp.trafficadvisory.TrafficAdvisorySegmentPlacemarkHandler;
import com.dorrario.android.atmsapp.traveladvisoryweather.TravelAdvisoryWeatherPlacemark;
import com.dorrario.android.atmsapp.traveladvisoryweather.TravelAdvisoryWeatherPlacemarkHandler;
import com.dorrario.android.atmsapp.xml.DataUpdateListener;
import com.dorrario.android.atmsapp.xml.XmlUtil;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;

import java.io.ByteArrayInputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The Conditions group's road weather stations and travel advisories, and the stations' Alerts row. */
@RunWith(RobolectricTestRunner.class)
public class ConditionsLayersTest {
    /**
     * One hour in milliseconds: 60 × 60 × 1000 = 3,600,000, so 720 * HOUR is thirty days.
     */
    private static final long HOUR = 3600000L;
    private MapScreen screen;

    @Before
    public void openMap() throws Exception {
        screen = MapScreen.open();
        screen.look(MapScreen.DENVER, 7);
    }

    @After
    public void closeMap() throws Exception {
        screen.close();
    }

    @Test
    public void rwisLayerShowsStationsWithWindAndTemperatureAndOpensTheirReports() {
        screen.showGroup("Conditions");
        screen.tapInLayersDialog("Road Weather Stations");
        Marker windy = screen.waitForMarker("I-25 at Castle Rock");
        // The snippet joins wind direction, speed range and temperature. A calm station shows
        // "Calm" and "N/A" instead.
        assertEquals("Wind NW 12-20 MPH 34\u00B0F", windy.getSnippet());
        // Icon bitmap width separates the two kinds of marker: 140 pixels for the station with
        // wind, 16 for the calm one.
        assertEquals(140, windy.getIcon().getBitmap().getWidth());
        Marker calm = screen.waitForMarker("US-50 at Monarch Pass");
        assertEquals("Wind Calm N/A", calm.getSnippet());
        assertEquals(16, calm.getIcon().getBitmap().getWidth());
        assertReport(screen.tap(windy), "Road Weather Station", "34\u00B0F");

        // A second tap on the same row in the layers dialog turns the layer off again, removing
        // both stations.
        screen.tapInLayersDialog("Road Weather Stations");
        assertFalse(screen.shows("I-25 at Castle Rock") || screen.shows("US-50 at Monarch Pass"));
    }

    @Test
    public void alertsRowCountsTheStationsAndOpensThemByGroup() {
        MainActivity main = screen.controller.get();
        main.onNavigationDrawerItemSelected(1);
        // The supplier yields null until an AlertsFragment sits in the container, so the wait ends
        // only once its list exists.
        ListView rows = waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof AlertsFragment
                ? ((AlertsFragment) main.getSupportFragmentManager().findFragmentById(R.id.container)).getListView() : null);
        // The wait lasts until the Road Weather Stations row's text reads "2", the two sample
        // stations, and then returns that row's position.
        int stations = waitFor(() -> "2".equals(rowText(rows, "Road Weather Stations")) ? rowOf(rows, "Road Weather Stations") : null);

        // The row view comes from the adapter because the row may not be laid out. The click
        // starts SearchableListActivity, which is built from the recorded intent so that its
        // region headers and stations can be found.
        rows.performItemClick(rows.getAdapter().getView(stations, null, rows), stations, 0);
        View list = Robolectric.buildActivity(SearchableListActivity.class, shadowOf(main).getNextStartedActivity())
                .setup().get().getWindow().getDecorView();
        for (String text : List.of("Northern Region", "I-25 at Castle Rock", "Southern Region", "US-50 at Monarch Pass"))
            assertNotNull(text, MapScreen.find(list, text, 0));
    }

    @Test
    public void travelAdvisoryLayerShowsItsSegmentsAndRecentLocationsInSeason() throws Exception {
        TatsSeason before = TatsSeason.getSeason();
        screen.showGroup("Conditions");
        // The sample feed draws two segments; the second one is checked for a width of 6.
        List<Polyline> segments = waitFor(() -> screen.map.getPolylines().size() == 2 ? screen.map.getPolylines() : null);
        assertEquals(6.0F, segments.get(1).getWidth(), 0.0F);
        // The sample feed is read; then one whose season runs now, as it comes in.
        waitFor(() -> TatsSeason.getSeason() != before);
        long now = System.currentTimeMillis();
        // The season runs from thirty days ago to thirty days ahead, with HoursOld 3. Vail Pass
        // was updated 1 hour ago and shows; Loveland Pass, at 5 hours, is older than 3 and hides.
        // Berthoud Pass is 1 hour old, but its style is swapped to #Hail_normal, which has no
        // icon, so it hides too.
        parse(season(now - 720 * HOUR, now + 720 * HOUR)
                + location("Vail Pass", now - HOUR, "-106.2,39.5") + location("Loveland Pass", now - 5 * HOUR, "-105.9,39.7")
                + location("Berthoud Pass", now - HOUR, "-105.8,39.8").replace("#Snow_normal", "#Hail_normal"));
        assertFalse(TravelAdvisoryWeatherPlacemark.isOutOfSeason());
        screen.look(MapScreen.DENVER, 7);

        Marker recent = screen.waitForMarker("Vail Pass");
        assertEquals(R.drawable.traveladvisory_snow, recent.getIcon().getResourceId());
        assertFalse("older than HoursOld", screen.shows("Loveland Pass"));
        assertFalse("style without an icon", screen.shows("Berthoud Pass"));
        assertReport(screen.tap(recent), "Travel Advisory", "Icy spots");

        // Turning the layer off removes both the location markers and every segment polyline.
        screen.tapInLayersDialog("Travel Advisories");
        assertFalse(screen.shows("Vail Pass"));
        assertTrue(screen.map.getPolylines().isEmpty());

        // A season that has ended marks the feed out of season.
        parse(season(now - 1440 * HOUR, now - HOUR) + location("Vail Pass", now - HOUR, "-106.2,39.5"));
        assertTrue(TravelAdvisoryWeatherPlacemark.isOutOfSeason());
    }

    /** Forecast periods' overlays are listeners of one class: one leaving keeps the other told of updates. */
    @Test
    public void roadForecastListenerStaysToldWhenAnotherOfItsClassLeaves() {
        // One counter per period slot. The local class gives both listeners the same class, which
        // is the case under test.
        int[] updates = new int[2];
        class Period implements DataUpdateListener {
            final int index;
            Period(int index) { this.index = index; }
            public void onUpdate() { updates[index]++; }
        }
        Period first = new Period(0), second = new Period(1);
        RoadConditionsConsumer.setContext(screen.controller.get().getApplicationContext());
        RoadConditionsConsumer.addListener(0, first);
        RoadConditionsConsumer.addListener(1, second);
        RoadConditionsConsumer.removeListener(0, first);
        // Only second is still registered when the refresh runs. The count is checked with no
        // wait, so one update must have reached it before removeListener returns.
        RoadConditionsConsumer.getInstance().asynchRefresh(null);
        RoadConditionsConsumer.removeListener(1, second);
        assertEquals(1, updates[1]);
    }

    @Test
    public void travelAdvisorySegmentReadsCoordinatesWithAltitudesOnSeveralLines() throws Exception {
        // The Conditions group is not shown, so the layer does not replace the segments read here; they are put back after.
        List<TrafficAdvisorySegmentPlacemark> before = TrafficAdvisorySegmentPlacemark.getAllPlacemarks();
        // The coordinates sit on separate lines with leading whitespace and an altitude, and all
        // of these must be skipped. The values are stored as integers in millionths of a degree,
        // hence the division by 1E6 below.
        AlertFeedParsingTest.parseText(new TrafficAdvisorySegmentPlacemarkHandler(), "<kml xmlns='http://www.opengis.net/kml/2.2'><Document>"
                + "<Placemark id='3'><LineString><coordinates>\n  -105.0,39.7,0\n  -105.1,39.8,0\n  -105.2,39.9,0\n</coordinates>"
                + "</LineString></Placemark></Document></kml>");
        int[][] points = TrafficAdvisorySegmentPlacemark.getAllPlacemarks().get(0).getCoordinates();
        // The list is restored before the asserts, so a failed assert still leaves the layer's
        // data as it was.
        TrafficAdvisorySegmentPlacemark.setAllPlacemarks(before);
        assertEquals(3, points.length);
        assertEquals(-105.2, points[2][0] / 1E6, 1E-5);
        assertEquals(39.9, points[2][1] / 1E6, 1E-5);
    }

    private static void parse(String placemarks) throws Exception {
        String feed = "<kml xmlns='http://www.opengis.net/kml/2.2'><Document>" + placemarks + "</Document></kml>";
        // The feed is encoded as ISO-8859-1 bytes; every character used here is ASCII, so the
        // bytes are the same in any of these encodings.
        XmlUtil.parseXMLStream(new TravelAdvisoryWeatherPlacemarkHandler(), new ByteArrayInputStream(feed.getBytes("ISO-8859-1")));
    }

    private static String season(long start, long end) {
        // The season placemark uses schema #TatsSeasonId and sets HoursOld to 3, the age limit
        // applied to locations.
        return "<Placemark id='9'><ExtendedData><SchemaData schemaUrl='#TatsSeasonId'>" + data("SeasonStartDate", time(start))
                + data("SeasonEndDate", time(end)) + data("HoursOld", "3") + "</SchemaData></ExtendedData></Placemark>";
    }

    private static String location(String name, long updated, String lonLat) {
        // Each location carries the same road and weather text and the #Snow_normal style. Callers
        // replace the style text to test one that has no icon.
        return "<Placemark id='1'><ExtendedData><SchemaData schemaUrl='#SegmentConditionId'>" + data("DisplayName", name)
                + data("RoadCondition", "Icy spots") + data("WeatherCondition", "Snow") + data("LastUpdated", time(updated))
                + "</SchemaData></ExtendedData><styleUrl>#Snow_normal</styleUrl><Point><coordinates>" + lonLat
                + "</coordinates></Point></Placemark>";
    }

    private static String data(String name, String value) {
        return "<SimpleData name='" + name + "'>" + value + "</SimpleData>";
    }

    /** The feeds' 25-character time; the app reads its local date and time and not the offset. */
    private static String time(long millis) {
        // SimpleDateFormat formats in the default time zone, and the fixed suffix makes 19 + 6 =
        // 25 characters whatever that zone is.
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date(millis)) + "+00:00";
    }

    /** The Alerts rows are read from the list's adapter: rows below the screen are not laid out. */
    private static Integer rowOf(ListView rows, String title) {
        // A fresh view is built for each position. When no row matches, the method returns null,
        // and waitFor treats that as not yet.
        for (int i = 0; i < rows.getAdapter().getCount(); i++)
            if (MapScreen.find(rows.getAdapter().getView(i, null, rows), title, 0) != null) return i;
        return null;
    }

    private static String rowText(ListView rows, String title) {
        Integer row = rowOf(rows, title);
        // Returns null when the row is absent; otherwise it returns the text of the row's
        // listItemText view, which holds the count.
        return row == null ? null : ((TextView) rows.getAdapter().getView(row, null, rows).findViewById(R.id.listItemText)).getText().toString();
    }
}
