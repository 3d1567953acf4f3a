/*
 * Taps camera markers on the map through MapScreen, then builds the player activity from the
 * intent that each tap produced and checks its playlist, play state, rotation behaviour and
 * keep-screen-on flag. Each map test closes its screen in a finally block and only then asserts on
 * the captured intent. play() is the one path that turns an intent into a running
 * JWPlayerActivity, and it is shared by the tap-driven test and the hand-built intents.
 */
package com.dorrario.android.atmsapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.res.Configuration;
import android.view.WindowManager;

import com.google.android.gms.maps.model.Marker;
import com.longtailvideo.jwplayer.JWPlayerView;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Cameras on the map, and the video screen a camera with a stream opens. */
@RunWith(RobolectricTestRunner.class)
public class CameraVideoTest {

    @Test
    public void cameraWithVideoOpensThePlayerOnItsWowzaStream() throws Exception {
        MapScreen screen = MapScreen.open();
        Intent video;
        try {
            Marker camera = screen.waitForMarker("I-25 at 6th Ave");
            // The two map tests tell the camera kinds apart by icon: camera_n_icon for the camera
            // with a stream, camera_e_icon for the one whose tap opens a report.
            assertEquals(R.drawable.camera_n_icon, camera.getIcon().getResourceId());
            video = screen.tap(camera);
        } finally {
            // Closing in finally releases the map even when the marker never appears; the intent
            // captured before closing is checked afterwards.
            screen.close();
        }
        assertEquals(JWPlayerActivity.class.getName(), video.getComponent().getClassName());

        ActivityController<JWPlayerActivity> controller = play(video);
        JWPlayerActivity activity = controller.get();
        JWPlayerView player = activity.findViewById(R.id.jwplayer);
        // The expected token is the SHA-256 of the UTF-8 text, encoded as URL-safe Base64 with
        // padding kept: 32 digest bytes give 44 characters, ending in one '='. Any change to the
        // hashed text or to the encoding changes the URL.
        byte[] hash = MessageDigest.getInstance("SHA-256").digest("live/cam17?localsecret".getBytes(StandardCharsets.UTF_8));
        assertEquals("http://127.0.0.1:8642/live/cam17/playlist.m3u8?wowzatokenhash="
                + Base64.getUrlEncoder().encodeToString(hash), player.getPlaylistItem(0).getFile());
        assertEquals("I-25 at 6th Ave", player.getPlaylistItem(0).getTitle());
        assertTrue(player.isPlaying());

        // The current configuration is copied so that only the orientation differs. If the
        // activity were recreated, controller.get() would return a new instance and assertSame
        // would fail.
        Configuration landscape = new Configuration(activity.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        controller.configurationChange(landscape);
        assertSame("turning the phone keeps the player", activity, controller.get());
        assertTrue(player.getFullscreen());
    }

    @Test
    public void cameraWithoutVideoOpensItsReport() throws Exception {
        MapScreen screen = MapScreen.open();
        try {
            Marker camera = screen.waitForMarker("I-70 at Kipling St");
            assertEquals(R.drawable.camera_e_icon, camera.getIcon().getResourceId());
            MapScreen.assertReport(screen.tap(camera), "Camera", "<h3>I-70 at Kipling St</h3>");
        } finally {
            screen.close();
        }
    }

    @Test
    public void playerKeepsTheScreenOnOnlyWhilePlaying() {
        // The content-URI extra alone is enough to start playback; the window flag must be set
        // while playing and cleared by pause.
        ActivityController<JWPlayerActivity> player = play(new Intent()
                .putExtra("com.dorrario.android.atmsapp.Extra.DATA_CONTENT_URI", "http://host/live/cam9/playlist.m3u8"));
        assertTrue(keepsScreenOn(player.get()));

        player.pause();
        assertFalse(keepsScreenOn(player.get()));
    }

    @Test
    public void playerWithoutAStreamLoadsNothing() {
        // With no stream extra, the playlist stays empty and nothing plays.
        JWPlayerView player = play(new Intent()).get().findViewById(R.id.jwplayer);
        assertTrue(player.getPlaylist().isEmpty());
        assertFalse(player.isPlaying());
    }

    private static ActivityController<JWPlayerActivity> play(Intent intent) {
        // setClass makes the intent explicit for JWPlayerActivity, replacing any component the tap
        // set. setup() then drives create, start and resume so the player is live.
        intent.setClass(RuntimeEnvironment.getApplication(), JWPlayerActivity.class);
        return Robolectric.buildActivity(JWPlayerActivity.class, intent).setup();
    }

    private static boolean keepsScreenOn(JWPlayerActivity activity) {
        // The flag is tested with a bit mask, because other window flags may be set at the same
        // time.
        return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
    }
}
