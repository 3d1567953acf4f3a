/*
 * Ties the window's keep-screen-on flag to player state. The constructor registers the one handler
 * object for four player events, and each callback routes to keepScreenOn: only play sets the
 * flag, while pause, completion and error clear it. The window given at construction is the only
 * state, so one handler serves one window.
 */
package com.dorrario.android.atmsapp;

import android.view.Window;
import android.view.WindowManager;

import com.longtailvideo.jwplayer.JWPlayerView;
import com.longtailvideo.jwplayer.events.CompleteEvent;
import com.longtailvideo.jwplayer.events.ErrorEvent;
import com.longtailvideo.jwplayer.events.PauseEvent;
import com.longtailvideo.jwplayer.events.PlayEvent;
import com.longtailvideo.jwplayer.events.listeners.VideoPlayerEvents;

/**
 * Keeps the screen on while the player plays: the window gets FLAG_KEEP_SCREEN_ON on play and
 * loses it on pause, completion or error.
 */
public class JWKeepScreenOnHandler implements VideoPlayerEvents.OnPlayListener, VideoPlayerEvents.OnPauseListener,
        VideoPlayerEvents.OnCompleteListener, VideoPlayerEvents.OnErrorListener {

    private Window window;

    /**
     * Registration happens here, so no separate call is needed; building a second handler for the
     * same player adds a second set of listeners.
     */
    public JWKeepScreenOnHandler(JWPlayerView playerView, Window window) {
        this.window = window;
        playerView.addOnPlayListener(this);
        playerView.addOnPauseListener(this);
        playerView.addOnCompleteListener(this);
        playerView.addOnErrorListener(this);
    }

    private void keepScreenOn(boolean on) {
        if (on) {
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    @Override
    public void onPlay(PlayEvent event) {
        keepScreenOn(true);
    }

    @Override
    public void onPause(PauseEvent event) {
        keepScreenOn(false);
    }

    @Override
    public void onComplete(CompleteEvent event) {
        keepScreenOn(false);
    }

    @Override
    public void onError(ErrorEvent event) {
        keepScreenOn(false);
    }
}
