/*
 * Opens the map over Denver with the Forecast group shown before each test, and checks what one
 * forecast period puts on it: road-forecast markers, TATS polylines with their colours, and the
 * period name. It also checks that choosing another period replaces all of them. The last test
 * parses KML straight into slot 7's static placemark list and restores it, then checks that a
 * placemark without ExtendedData gives -1.
 */
package com.dorrario.android.atmsapp;

import static com.dorrario.android.atmsapp.AlertFeedParsingTest.parseText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.dorrario.android.atmsapp.kml.BaseKMLHandler;
import com.dorrario.android.atmsapp.map.LineStyle;
import com.dorrario.android.atmsapp.tats.TATSPlacemark;
import com.dorrario.android.atmsapp.tats.TATSPlacemarkHandler;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The Forecast group: one period at a time, each with its road-forecast markers, TATS lines and name. */
@RunWith(RobolectricTestRunner.class)
public class ForecastLayersTest {
    private MapScreen screen;

    @Before
    public void openForecasts() throws Exception {
        screen = MapScreen.open();
        screen.look(MapScreen.DENVER, 7);
        screen.showGroup("Forecast");
    }

    @After
    public void closeMap() throws Exception {
        screen.close();
    }

    @Test
    public void firstPeriodShowsItsMarkersLinesAndNameAndAMarkerOpensItsForecast() {
        Marker pass = screen.waitForMarker("I-70 Vail Pass");
        assertEquals(R.drawable.forecast_map_layer_icon, pass.getIcon().getResourceId());
        List<Polyline> lines = MapScreen.waitFor(() -> screen.map.getPolylines().size() == 2 ? screen.map.getPolylines() : null);
        // Colours are ARGB: 0xFF00FF00 is opaque green and 0xFFFF0000 is opaque red.
        assertEquals(0xFF00FF00, lines.get(0).getColor());
        assertEquals(0xFFFF0000, lines.get(1).getColor());
        // The wait lasts until the name shows the first Monday period.
        assertEquals("Monday 9 AM - 12 PM", MapScreen.waitFor(() -> screen.forecastName().startsWith("Monday") ? screen.forecastName() : null));

        Intent report = screen.tap(pass);
        MapScreen.assertReport(report, "Road Forecast", "Snow packed");
        // The report carries both the road forecast text and a second condition.
        assertTrue(MapScreen.html(report).contains("Icy spots"));
    }

    @Test
    public void choosingAnotherPeriodShowsThatPeriodsOwnDataOnly() {
        screen.waitForMarker("I-70 Vail Pass");
        MapScreen.waitFor(() -> screen.map.getPolylines().size() == 2);

        // Tapping a period in the layers dialog sets its name at once, while markers and lines
        // reload afterwards.
        screen.tapInLayersDialog("Monday 12 PM - 3 PM");
        assertEquals("Monday 12 PM - 3 PM", screen.forecastName());
        screen.waitForMarker("I-70 Vail Pass");
        Polyline line = MapScreen.waitFor(() -> screen.map.getPolylines().size() == 1 ? screen.map.getPolylines().get(0) : null);
        // The noon period has one line, coloured 0xFFFFA500, an opaque orange.
        assertEquals(0xFFFFA500, line.getColor());

        // No road forecast and no TATS feed for 6-9 hours: the map shows nothing of the others.
        screen.tapInLayersDialog("6 to 9 hours");
        assertEquals("6 to 9 hours", screen.forecastName());
        assertFalse(screen.shows("I-70 Vail Pass"));
        assertTrue(screen.map.getPolylines().isEmpty());
    }

    @Test
    public void kmlReadsStylesAfterPlacemarksAltitudesAndPlacemarksWithoutExtendedData() throws Exception {
        // Slot 7 (21-24 hours) is not shown here; its list is put back after.
        List<TATSPlacemark> slot = TATSPlacemark.getPlacemarks((byte) 7);
        // The Style comes after the Placemark that uses it, and its width must still be read. The
        // three points, with altitudes, are separated by single spaces on one line.
        parseText(new TATSPlacemarkHandler((byte) 7), "<kml xmlns='http://www.opengis.net/kml/2.2'><Document><Placemark>"
                + "<LineString><coordinates>-105.0,39.7,0 -105.1,39.8,0 -105.2,39.9,0</coordinates></LineString></Placemark>"
                + "<Style id='tatsLate'><LineStyle><width>5</width></LineStyle></Style></Document></kml>");
        assertEquals(5, LineStyle.getStyle("tatsLate").getWidth());
        assertEquals(3, TATSPlacemark.getPlacemarks((byte) 7).get(0).getCoordinates().length);
        // Restored so that later tests see slot 7's own data.
        TATSPlacemark.setPlacemarks((byte) 7, slot);

        BaseKMLHandler kml = new BaseKMLHandler();
        parseText(kml, "<kml xmlns='http://www.opengis.net/kml/2.2'><Placemark><name>Pass</name></Placemark></kml>");
        // A placemark with no ExtendedData gives -1 for any integer field asked for.
        assertEquals(-1, kml.getPlacemarks().get(0).getExtendedDataAsInt("PeriodIndex"));
    }
}
