/*
 * Walks the app the way a device would, under Robolectric, and writes what it finds to standard
 * output. It prints the launcher's next intent, the drawer tabs, any open dialog's texts, the
 * titles of visible map markers, and finally the screen's texts, and it saves a picture. Time
 * moves forward only through run, which advances the main looper's clock and sleeps the real
 * thread together. That lets network fetches on other threads progress along with callbacks on the
 * main thread.
 */
package com.dorrario.android.atmsapp;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The README's start, not a test: plays the host's part for the app under Robolectric.
 * Starts the launcher, follows the activity it starts into MainActivity, lets the main looper
 * run while the app fetches its data (-Dstart.seconds, default 10), optionally picks a drawer
 * tab (-Dstart.tab) or a map layer group (-Dstart.group), then prints the texts on the screen and saves target/start.png (a picture
 * with -Drobolectric.graphicsMode=NATIVE, where Robolectric has its native runtime).
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The permission is granted before the launcher is built, so RequestPermission finds it
        // already granted.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        Robolectric.buildActivity(RequestPermission.class).setup();
        // The intent the launcher started, with its extras, is reused to build MainActivity, so
        // MainActivity starts as the launcher asked.
        Intent next = shadowOf(app).getNextStartedActivity();
        System.out.println("Launcher started: " + next.getComponent().getClassName() + " " + next.getExtras());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // The drawer fragment's root view is itself the ListView of tabs.
        ListView drawer = (ListView) main.getSupportFragmentManager().findFragmentById(R.id.navigation_drawer).getView();
        for (int i = 0; i < drawer.getCount(); i++)
            System.out.println("Drawer tab " + i + ": " + drawer.getItemAtPosition(i));
        // Integer.getInteger reads a system property; when start.seconds is not given, 10 seconds
        // gives 100 looper steps.
        run(Integer.getInteger("start.seconds", 10));
        Integer tab = Integer.getInteger("start.tab");
        if (tab != null) {
            // The tab is picked by the index printed in the drawer list above.
            main.onNavigationDrawerItemSelected(tab);
            run(3);
        }
        String group = System.getProperty("start.group");
        if (group != null) {
            // The view tree is searched from the window's root, so the group's name only has to
            // match some visible text, ignoring case.
            click(main.getWindow().getDecorView(), group);
            run(5);
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only the latest dialog is checked, and only if it is still showing.
        if (dialog != null && dialog.isShowing()) {
            System.out.println("== dialog");
            print(dialog.getWindow().getDecorView());
        }
        GoogleMap map = MapFragment.getInstance().getGoogleMap();
        // getGoogleMap is null when no map exists; then nothing about markers is printed.
        if (map != null) {
            System.out.println("== map: " + map.getMarkers().size() + " markers, " + map.getPolylines().size() + " lines");
            for (Marker marker : map.getMarkers())
                if (marker.isVisible()) System.out.println(marker.getTitle());
        }
        show(main);
    }

    private static void run(int seconds) throws InterruptedException {
        // Each step is 100 ms, so the step count is seconds times 10.
        for (int i = 0; i < seconds * 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
    }

    private static void show(Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        System.out.println("== " + activity.getClass().getSimpleName() + " (" + activity.getTitle() + ")");
        print(root);
        // Bitmap.createBitmap throws on a zero width or height, so this needs a root view that has
        // been laid out.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved " + png.getAbsolutePath());
    }

    /**
     * Every matching TextView is clicked, not just the first one found.
     */
    private static void click(View view, String text) {
        if (view instanceof TextView && text.equalsIgnoreCase(((TextView) view).getText().toString()))
            view.performClick();
        else if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                click(((ViewGroup) view).getChildAt(i), text);
    }

    private static void print(View view) {
        // A hidden view skips its whole subtree, so text inside it is not printed.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            System.out.println(((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i));
    }
}
