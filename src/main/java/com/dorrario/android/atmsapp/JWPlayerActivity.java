/*
 * Plays a stream in a JWPlayerView. onCreate takes the stream name from the content URI extra and
 * builds an HLS playlist URL from string resources. It appends a SHA-256 hash query parameter to
 * that URL, then loads and plays it. Lifecycle calls are forwarded to the player, landscape
 * orientation switches to fullscreen, and Back leaves fullscreen first. The action bar is hidden
 * while fullscreen.
 */
package com.dorrario.android.atmsapp;

import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.longtailvideo.jwplayer.JWPlayerView;
import com.longtailvideo.jwplayer.events.FullscreenEvent;
import com.longtailvideo.jwplayer.events.listeners.VideoPlayerEvents;
import com.longtailvideo.jwplayer.media.playlists.PlaylistItem;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class JWPlayerActivity extends AppCompatActivity implements VideoPlayerEvents.OnFullscreenListener {

    private JWPlayerView mPlayerView;
    private CoordinatorLayout mCoordinatorLayout;
    private JWEventHandler mEventHandler;

    /**
     * Hashes the UTF-8 bytes of the input and Base64-encodes the digest on one line in the
     * standard alphabet, so the output can contain '+' and '/'.
     */
    private String encodeToSHA256(String input) throws NoSuchAlgorithmException, UnsupportedEncodingException {
        MessageDigest digest = MessageDigest.getInstance("SHA-256");

        digest.update(input.getBytes("UTF-8"));

        final byte[] encodedBytes = digest.digest();
        return Base64.encodeToString(encodedBytes, Base64.NO_WRAP);
    }

    private String getWowzaTokenParameter(String streamName) {
        String wowzaApplicationName = getString(R.string.WowzaApplication);
        String wowzaToken = getString(R.string.WowzaToken);
        String hashQueryPrefix = getString(R.string.WowzaHashQueryPrefix);
        // The hashed text is "<application>/<streamName>?<token>", so a stream "cam1" hashes
        // "<application>/cam1?<token>".
        String input = wowzaApplicationName + "/" + streamName + "?" + wowzaToken;

        try {
            String hashed = encodeToSHA256(input);
            // Replacing '+' and '/' gives the URL-safe Base64 alphabet so the hash can go in a
            // query string; '=' padding is kept.
            hashed = hashed.replace('+', '-').replace('/', '_');
            return (hashQueryPrefix + "hash=" + hashed);
        } catch (UnsupportedEncodingException |NoSuchAlgorithmException e) {
            return null;
        }
    }

    /**
     * Sets the same failure title on the first playlist item as JWEventHandler does.
     */
    public void updateError(String errors) {
        mPlayerView.getPlaylistItem(0).setTitle("Can't Play the stream at this moment");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String streamName = "";
        String streamTitle = "";

        setContentView(R.layout.activity_jwplayerview);
        mPlayerView = (JWPlayerView)findViewById(R.id.jwplayer);
        mCoordinatorLayout = (CoordinatorLayout)findViewById(R.id.activity_jwplayerview);

        // Set fullscreen handler
        mPlayerView.addOnFullscreenListener(this);

        // Keep the screen on during playback
        new JWKeepScreenOnHandler(mPlayerView, getWindow());

        // Set the error handler to change the videocard message
        mEventHandler = new JWEventHandler(mPlayerView);

        // Load up the stream
        final Bundle extras = getIntent().getExtras();
        String dataContentUri = "";

        if (extras != null) {
            try {
                dataContentUri = extras.getString(Extra.DATA_CONTENT_URI);
                streamTitle = extras.getString(Extra.TITLE);
            } catch (Exception e) {
                return;
            }
        }

        if ((dataContentUri != null) && !dataContentUri.isEmpty()) {
            streamName = dataContentUri.trim().split("/")[4];
            String wowzaTokenParameter = getWowzaTokenParameter(streamName);
            String videoUrl = "http://"
                    + getString(R.string.WowzaDomainUrl) 
                    + "/" 
                    + getString(R.string.WowzaApplication) 
                    + "/"
                    + streamName 
                    + "/playlist.m3u8?" 
                    + wowzaTokenParameter;
            PlaylistItem videoItem = new PlaylistItem.Builder()
                    .file(videoUrl)
                    .title(streamTitle)
                    .description("")
                    .build();
            mPlayerView.load(videoItem);
            mPlayerView.play();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Pass any configuration change to the player
        mPlayerView.setFullscreen(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE, true);
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onResume(){
        super.onResume();
        // The player is resumed after the activity and paused or destroyed before it.
        mPlayerView.onResume();
    }

    @Override
    protected void onPause(){
        mPlayerView.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy(){
        mPlayerView.onDestroy();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back in fullscreen only exits fullscreen, and super.onKeyDown is skipped for that press.
        if ((keyCode == KeyEvent.KEYCODE_BACK)
                && mPlayerView.getFullscreen()) {
            mPlayerView.setFullscreen(false, true);
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onFullscreen(FullscreenEvent event) {
        // Hide/Show the actionbar if we're using one
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            if (event.getFullscreen()) {
                actionBar.hide();
            } else {
                actionBar.show();
            }
        }
        // The layout fits inside the system windows only outside fullscreen.
        mCoordinatorLayout.setFitsSystemWindows(!event.getFullscreen());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return true;
    }
}
