/*
 * Opens the map before each test and closes it after, then drives the Traffic layers through
 * MapScreen: it waits for markers by title, checks their icon resources, taps them and checks the
 * reports they open. Ticking a label in the layers dialog shows a layer and ticking it again hides
 * it, which the tests check by the markers or lines left. The last test feeds inline XML straight
 * to the handlers and reads the stores they fill, saving and restoring the event lists the open
 * map relies on.
 */
package com.dorrario.android.atmsapp;

import static com.dorrario.android.atmsapp.AlertFeedParsingTest.parseText;
import static com.dorrario.android.atmsapp.MapScreen.assertReport;
import static com.dorrario.android.atmsapp.MapScreen.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dorrario.android.atmsapp.event.EventPlacemark;
import com.dorrario.android.atmsapp.event.EventPlacemarkHandler;
import com.dorrario.android.atmsapp.imsevent.ImsEventPlacemark;
import com.dorrario.android.atmsapp.imsevent.ImsEventPlacemarkHandler;
import com.dorrario.android.atmsapp.map.LineStyle;
import com.dorrario.android.atmsapp.tcs.arteriallinks.ArterialLinkPlacemark;
import com.dorrario.android.atmsapp.tcs.arteriallinks.ArterialLinkPlacemarkHandler;
import com.dorrario.android.atmsapp.trafficcongestion.TrafficCongestionPlacemarkHandler;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The Traffic group's layers, fed by the local server's sample feeds. */
@RunWith(RobolectricTestRunner.class)
public class TrafficLayersTest {
    private MapScreen screen;

    @Before
    public void openMap() throws Exception {
        screen = MapScreen.open();
    }

    @After
    public void closeMap() throws Exception {
        screen.close();
    }

    @Test
    public void eventLayersShowIncidentsPlannedEventsAndRoadworkAndOpenTheirReports() {
        Marker incident = screen.waitForMarker("I-35 NB at Exit 90");
        assertEquals(R.drawable.event_incident_icon, incident.getIcon().getResourceId());
        assertEquals(R.drawable.event_planned_event_icon, screen.waitForMarker("Fair").getIcon().getResourceId());
        Marker roadwork = screen.waitForMarker("US 71 bridge deck repair");
        assertEquals(R.drawable.construction_map_layer_icon, roadwork.getIcon().getResourceId());

        // Each report is matched by a heading and a piece of its body, here for the incident
        // marker and then the roadwork marker.
        assertReport(screen.tap(incident), "Crash", "Two vehicles");
        assertReport(screen.tap(roadwork), "Bridge deck repair", "Gregory Blvd");
    }

    @Test
    public void signLayerShowsSignsByDirectionAndOpensTheSignReport() {
        screen.tapInLayersDialog("Signs");
        Marker sign = screen.waitForMarker("I-25 NB at Main St");
        assertEquals(R.drawable.sign_n_icon, sign.getIcon().getResourceId());
        // The sign report carries the sign image URL that comes from the feed.
        assertReport(screen.tap(sign), "Sign", "http://127.0.0.1:8080/signs/100.png");

        screen.tapInLayersDialog("Signs");
        // Ticking the same label again removes the marker.
        assertFalse(screen.shows("I-25 NB at Main St"));
    }

    @Test
    public void travelTimeLayerShowsOriginsAndOpensTheirDestinationTimes() {
        screen.tapInLayersDialog("Travel Times");
        // The expected cell pairs a destination with its time, 25 minutes written as 25m 00s.
        assertReport(screen.tap(screen.waitForMarker("I-25 @ 6th Ave")), "Travel Times", "<td>To Airport</td><td>25m 00s</td>");
    }

    @Test
    public void imsEventLayerShowsEventsByTypeAndOpensTheirReports() {
        // Its box has the incidents layer's label, and comes after it.
        screen.tapInLayersDialog("Incidents and Planned Events", 1);
        Marker laneClosure = screen.waitForMarker("US 30 @ Main St");
        // IMS lane closures share the construction icon with event roadwork, while the I-80 event
        // gets the incident icon.
        assertEquals(R.drawable.construction_map_layer_icon, laneClosure.getIcon().getResourceId());
        assertEquals(R.drawable.event_incident_icon, screen.waitForMarker("I-80").getIcon().getResourceId());
        assertReport(screen.tap(laneClosure), "Roadwork", "Left lane closed");
    }

    @Test
    public void arterialLayersColourTheLinksByTheirOwnMeasure() {
        screen.look(MapScreen.DENVER, 7);
        screen.tapInLayersDialog("Arterial Speed");
        // Two arterial links are drawn; the wait succeeds once exactly two lines exist, and their
        // colours, in the map's order, must match speed's values.
        assertEquals(List.of(0xFF00FF00, 0xFFFF0000), waitFor(() -> colours(2)));

        // Volume conflicts with speed: ticking it takes speed's place.
        screen.tapInLayersDialog("Arterial Volume");
        // Still exactly two lines, now with volume's colours, so speed's lines were replaced
        // rather than added to.
        assertEquals(List.of(0xFFFFFF00, 0xFF00FF00), waitFor(() -> colours(2)));
        // The fetches that the ticks started answer before the layer goes off.
        ShellTestKit.run(1000);

        screen.tapInLayersDialog("Arterial Volume");
        assertTrue(screen.map.getPolylines().isEmpty());
    }

    @Test
    public void congestionLayerDrawsTheLinesOfTheMapsZoom() {
        // The two ends differ only in longitude, by 0.02 degrees, far above the 1e-5 tolerance
        // used to tell them apart.
        LatLng z10End = new LatLng(39.8, -105.0);
        LatLng z11End = new LatLng(39.8, -104.98);
        screen.look(MapScreen.DENVER, 10);
        screen.tapInLayersDialog("Traffic Congestion");
        waitFor(() -> onlyLineEndsAt(z10End));

        // Zooming in and back out must swap the single drawn line each way, not only the first
        // time.
        screen.look(MapScreen.DENVER, 11);
        waitFor(() -> onlyLineEndsAt(z11End));
        screen.look(MapScreen.DENVER, 10);
        waitFor(() -> onlyLineEndsAt(z10End));

        screen.tapInLayersDialog("Traffic Congestion");
        assertTrue(screen.map.getPolylines().isEmpty());
    }

    @Test
    public void feedsParseWhenIndentedOrWithEventsOrStylesTheLayerDoesNotExpect() throws Exception {
        // The map's own events feed is read first, so it does not replace the one below; it is put back after.
        screen.waitForMarker("Fair");
        List<EventPlacemark> incidents = EventPlacemark.getEvents(EventPlacemark.INCIDENT_STYLE);
        List<EventPlacemark> planned = EventPlacemark.getEvents(EventPlacemark.PLANNED_EVENT_STYLE);
        parseText(new EventPlacemarkHandler(), "<kml xmlns='http://www.opengis.net/kml/2.2'><Document>"
                + event("901", "Construction") + event("902", "Incident") + "</Document></kml>");
        // Only the Incident event lands in the incident list, so its first entry is 902 rather
        // than the Construction event 901.
        assertEquals(902, EventPlacemark.getEvents(EventPlacemark.INCIDENT_STYLE).get(0).getEventId());
        EventPlacemark.setEvents(EventPlacemark.INCIDENT_STYLE, incidents);
        EventPlacemark.setEvents(EventPlacemark.PLANNED_EVENT_STYLE, planned);

        // Newlines and indentation between tags must not spoil element text; the content item id
        // is built from the id, 7 becoming INC-7.
        parseText(new ImsEventPlacemarkHandler(), "<events>\n  <event>\n    <id>7</id>\n    <mainStreet>US 6</mainStreet>\n"
                + "    <laneCount>2</laneCount>\n  </event>\n</events>");
        ImsEventPlacemark ims = ImsEventPlacemark.getPlacemarks().iterator().next();
        assertEquals("US 6", ims.getMainStreet());
        assertEquals("INC-7", ims.getContentItemId());

        parseText(new ArterialLinkPlacemarkHandler(), "<links>\n  <link>\n    <id>5</id>\n"
                + "    <coordinates>\n      -104.99,39.74\n      -104.98,39.75\n    </coordinates>\n  </link>\n</links>");
        ArterialLinkPlacemark link = ArterialLinkPlacemark.getPlacemarks().iterator().next();
        assertEquals(5, link.getId());
        // Coordinates split across indented lines still parse; the larger latitude, 39.75, is
        // stored times a million as 39750000.
        assertEquals(39750000, link.getMaxLatitude());

        // An empty Placemark and a style name the layer does not use still parse, and the style's
        // width reaches the shared LineStyle table.
        parseText(new TrafficCongestionPlacemarkHandler(99), "<kml xmlns='http://www.opengis.net/kml/2.2'><Document><Placemark/>"
                + "<Style id='congLate'><LineStyle><width>5</width></LineStyle></Style></Document></kml>");
        assertEquals(5, LineStyle.getStyle("congLate").getWidth());
    }

    /**
     * A placemark carrying only EventId and EventType in its schema data, which is enough for the
     * handler to sort it.
     */
    private static String event(String id, String type) {
        return "<Placemark><ExtendedData><SchemaData><SimpleData name='EventId'>" + id + "</SimpleData>"
                + "<SimpleData name='EventType'>" + type + "</SimpleData></SchemaData></ExtendedData></Placemark>";
    }

    /** The colours of the map's lines, once there are this many. */
    private List<Integer> colours(int count) {
        // Collects every line's colour, then keeps the result only if the count matches, so a
        // half-drawn layer is never compared.
        List<Integer> colours = new ArrayList<Integer>();
        for (Polyline line : screen.map.getPolylines()) colours.add(line.getColor());
        return colours.size() == count ? colours : null;
    }

    /**
     * True only when the map has exactly one line and its last point lies within 1e-5 degrees of
     * end in both latitude and longitude.
     */
    private boolean onlyLineEndsAt(LatLng end) {
        List<Polyline> lines = screen.map.getPolylines();
        if (lines.size() != 1) return false;
        LatLng last = lines.get(0).getPoints().get(lines.get(0).getPoints().size() - 1);
        return Math.abs(last.latitude - end.latitude) < 1e-5 && Math.abs(last.longitude - end.longitude) < 1e-5;
    }
}
