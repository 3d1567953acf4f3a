package com.dorrario.android.atmsapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorrario.android.atmsapp.map.Layer;
import com.dorrario.android.atmsapp.map.MapOverlay;
import com.dorrario.android.atmsapp.xml.XMLDataProvider;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

/**
 * Not a test: the map screen for the layer tests, started on the local server and used as a
 * person would, by moving the map, pressing group buttons, ticking the layers dialog and tapping.
 */
final class MapScreen {
    /** At zoom 7 every Denver point and line of the sample feeds is in view. */
    static final LatLng DENVER = new LatLng(39.3, -105.6);

    final ActivityController<MainActivity> controller;
    final GoogleMap map;

    private MapScreen(ActivityController<MainActivity> controller) {
        this.controller = controller;
        this.map = waitFor(() -> MapFragment.getInstance().getGoogleMap());
    }

    static MapScreen open() throws Exception {
        TestServer.start();
        switchOffOverlays();
        Intent start = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("permissionGranted", true);
        return new MapScreen(Robolectric.buildActivity(MainActivity.class, start).setup());
    }

    void close() throws Exception {
        try {
            switchOffOverlays();
        } finally {
            controller.pause().stop().destroy();
        }
    }

    /** Layer keeps overlays statically, past their activity: all off, so each test starts afresh. */
    private static void switchOffOverlays() throws Exception {
        if (XMLDataProvider.getInstance() == null) return;
        Field overlays = Layer.class.getDeclaredField("instantiatedOverlays");
        overlays.setAccessible(true);
        for (Object overlay : ((Map<?, ?>) overlays.get(null)).values()) ((MapOverlay) overlay).setEnabled(false);
        idle();
    }

    void look(LatLng target, float zoom) {
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(target, zoom));
        idle();
    }

    void showGroup(String title) {
        find(controller.get().getWindow().getDecorView(), title, 0).performClick();
        idle();
    }

    /** Taps the entry with this label (after skipping as many same-named ones) in the layers dialog. */
    void tapInLayersDialog(String label, int skip) {
        MapFragment.getInstance().onOptionsItemSelected(new RoboMenuItem(R.id.layersMenuItem));
        Dialog dialog = ShadowDialog.getLatestDialog();
        find(dialog.getWindow().getDecorView(), label, skip).performClick();
        dialog.dismiss();
        idle();
    }

    void tapInLayersDialog(String label) {
        tapInLayersDialog(label, 0);
    }

    Marker shown(String title) {
        for (Marker marker : map.getMarkers()) if (marker.isVisible() && title.equals(marker.getTitle())) return marker;
        return null;
    }

    boolean shows(String title) {
        return shown(title) != null;
    }

    Marker waitForMarker(String title) {
        return waitFor(() -> shown(title));
    }

    /** The map hands a tap on a marker to MapFragment; returns the screen the tap starts. */
    Intent tap(Marker marker) {
        MapFragment.getInstance().onMarkerClick(marker);
        idle();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    String forecastName() {
        return ((TextView) controller.get().findViewById(R.id.forecastNameView)).getText().toString();
    }

    static void assertReport(Intent report, String title, String htmlPart) {
        assertEquals(HTMLReportActivity.class.getName(), report.getComponent().getClassName());
        assertEquals(title, report.getStringExtra("com.dorrario.android.atmsapp.Extra.TITLE"));
        assertTrue(html(report), html(report).contains(htmlPart));
    }

    static String html(Intent report) {
        return report.getStringExtra("com.dorrario.android.atmsapp.HTMLReportActivity.EXTRA_HTML_DATA");
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Runs the main looper, while the app's threads work, until the value is non-null and not false. */
    static <T> T waitFor(Supplier<T> value) {
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; ) {
            idle();
            T result = value.get();
            if (result != null && !Boolean.FALSE.equals(result)) return result;
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("not there after 20 s");
    }

    static View find(View view, String text, int skip) {
        List<View> found = new ArrayList<View>();
        collect(view, text, found);
        return found.size() > skip ? found.get(skip) : null;
    }

    private static void collect(View view, String text, List<View> found) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) found.add(view);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
            collect(((ViewGroup) view).getChildAt(i), text, found);
    }
}
