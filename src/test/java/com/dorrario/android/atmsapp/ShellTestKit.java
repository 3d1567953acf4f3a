/*
 * Gives the shell tests shared helpers: start MainActivity with the permission extra set, tear it
 * down, set default preferences, read dialogs and the fragment in the container, and route
 * notification requests to a local socket. Time moves in steps that advance the main looper's
 * clock by 100 ms and also sleep 100 ms of real time, so the app's own threads progress while
 * queued main-thread work runs. run and waitFor are both built from these steps.
 */
package com.dorrario.android.atmsapp;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.URI;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** For the shell tests: starts MainActivity as the launcher does and lets the main looper run. */
final class ShellTestKit {
    private ShellTestKit() {
    }

    static ActivityController<MainActivity> startMain() {
        return startMain(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
    }

    static ActivityController<MainActivity> startMain(Intent intent) {
        // Sets the extra as the permission screen does when location is held, so MainActivity
        // starts as if granted; run(500) then gives it five steps to settle.
        intent.putExtra("permissionGranted", true);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, intent).setup();
        run(500);
        return main;
    }

    static void end(ActivityController<MainActivity> main) {
        // The guards let cleanup call this even when the start failed or the test already
        // destroyed the activity.
        if (main != null && !main.get().isDestroyed()) main.pause().stop().destroy();
    }

    static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /** As after "Do not show again": no dialog at start. */
    static void skipStartDialogs() {
        // commit writes at once, so the flag is in place before an activity started right after
        // this reads it.
        prefs().edit().putBoolean("notificationDialogPref", true).commit();
    }

    static void run(long millis) {
        for (long t = 0; t < millis; t += 100) step();
    }

    /** Runs the main looper while the app's threads work, until the condition holds (20 s at most). */
    static void waitFor(String what, BooleanSupplier condition) {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) step();
        assertTrue("timed out waiting for " + what, condition.getAsBoolean());
    }

    static Fragment shown(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    static String messageOf(Dialog dialog) {
        // Expects the dialog to show a TextView under the platform's message id.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * Runs the steps while every request of the app to the notification server is answered with the
     * given reply (an empty one drops the connection unanswered), through a proxy on this machine.
     */
    static void withNotificationReplies(String reply, Runnable steps) throws IOException {
        // Port 0 takes a free port on loopback only; closing the server at the end of this block
        // makes accept throw, which ends the answering thread.
        try (ServerSocket server = new ServerSocket(0, 10, InetAddress.getLoopbackAddress())) {
            new Thread(() -> {
                while (true) {
                    try (Socket socket = server.accept()) {
                        // Reads once, up to 8 KB, without parsing the request, then writes the
                        // same reply to every connection and closes it; an empty reply closes
                        // without sending a byte.
                        socket.getInputStream().read(new byte[8192]);
                        socket.getOutputStream().write(reply.getBytes());
                    } catch (IOException e) {
                        return;
                    }
                }
            }).start();
            withNotificationRequestsVia(new Proxy(Proxy.Type.HTTP, server.getLocalSocketAddress()), steps);
        }
    }

    private static void withNotificationRequestsVia(Proxy proxy, Runnable steps) {
        ProxySelector usual = ProxySelector.getDefault();
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                // Only URIs whose path starts with /notify/ go through the proxy; all others use
                // the selector that was in place before.
                return uri.getPath().startsWith("/notify/") ? List.of(proxy) : usual.select(uri);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
        try {
            steps.run();
        } finally {
            // Restored in finally so a failing step does not leave later tests routed through a
            // closed proxy.
            ProxySelector.setDefault(usual);
        }
    }

    private static void step() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
