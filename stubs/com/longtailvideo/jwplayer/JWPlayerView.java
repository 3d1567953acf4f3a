// Stand-in for JW Player Android SDK: the player view; it keeps the playlist and player state and decodes no video.
package com.longtailvideo.jwplayer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.longtailvideo.jwplayer.events.ErrorEvent;
import com.longtailvideo.jwplayer.events.FullscreenEvent;
import com.longtailvideo.jwplayer.events.PauseEvent;
import com.longtailvideo.jwplayer.events.PlayEvent;
import com.longtailvideo.jwplayer.events.listeners.VideoPlayerEvents;
import com.longtailvideo.jwplayer.media.playlists.PlaylistItem;

import java.util.ArrayList;
import java.util.List;

public class JWPlayerView extends FrameLayout {
    private final List<PlaylistItem> playlist = new ArrayList<PlaylistItem>();
    private final List<VideoPlayerEvents.OnFullscreenListener> fullscreenListeners =
            new ArrayList<VideoPlayerEvents.OnFullscreenListener>();
    private final List<VideoPlayerEvents.OnErrorListener> errorListeners =
            new ArrayList<VideoPlayerEvents.OnErrorListener>();
    private final List<VideoPlayerEvents.OnPlayListener> playListeners =
            new ArrayList<VideoPlayerEvents.OnPlayListener>();
    private final List<VideoPlayerEvents.OnPauseListener> pauseListeners =
            new ArrayList<VideoPlayerEvents.OnPauseListener>();
    private boolean playing;
    private boolean fullscreen;

    public JWPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addOnFullscreenListener(VideoPlayerEvents.OnFullscreenListener listener) {
        fullscreenListeners.add(listener);
    }

    public void addOnErrorListener(VideoPlayerEvents.OnErrorListener listener) {
        errorListeners.add(listener);
    }

    public void addOnPlayListener(VideoPlayerEvents.OnPlayListener listener) {
        playListeners.add(listener);
    }

    public void addOnPauseListener(VideoPlayerEvents.OnPauseListener listener) {
        pauseListeners.add(listener);
    }

    /** No video is decoded, so playback never reaches an end and the listener is never called. */
    public void addOnCompleteListener(VideoPlayerEvents.OnCompleteListener listener) {
    }

    /** Replaces the playlist with this one item. */
    public void load(PlaylistItem item) {
        stop();
        playlist.clear();
        playlist.add(item);
    }

    public List<PlaylistItem> getPlaylist() {
        return playlist;
    }

    public PlaylistItem getPlaylistItem(int index) {
        return playlist.get(index);
    }

    public void play() {
        if (playing) {
            return;
        }
        // Nothing is decoded, so playback counts as started as soon as the first item has a file,
        // and listeners are told before play() returns.
        if (playlist.isEmpty() || playlist.get(0).getFile() == null) {
            ErrorEvent error = new ErrorEvent("No playable media loaded");
            for (VideoPlayerEvents.OnErrorListener listener : new ArrayList<VideoPlayerEvents.OnErrorListener>(errorListeners)) {
                listener.onError(error);
            }
            return;
        }
        playing = true;
        PlayEvent event = new PlayEvent();
        for (VideoPlayerEvents.OnPlayListener listener : new ArrayList<VideoPlayerEvents.OnPlayListener>(playListeners)) {
            listener.onPlay(event);
        }
    }

    public void pause() {
        if (!playing) {
            return;
        }
        playing = false;
        PauseEvent event = new PauseEvent();
        for (VideoPlayerEvents.OnPauseListener listener : new ArrayList<VideoPlayerEvents.OnPauseListener>(pauseListeners)) {
            listener.onPause(event);
        }
    }

    public void stop() {
        playing = false;
    }

    /** Stand-in accessor: whether play() has started playback that is not yet paused or stopped. */
    public boolean isPlaying() {
        return playing;
    }

    /**
     * allowRotation is ignored and no layout or orientation changes; only the flag flips and the
     * listeners hear of it.
     */
    public void setFullscreen(boolean state, boolean allowRotation) {
        if (fullscreen == state) {
            return;
        }
        fullscreen = state;
        FullscreenEvent event = new FullscreenEvent(state);
        for (VideoPlayerEvents.OnFullscreenListener listener : new ArrayList<VideoPlayerEvents.OnFullscreenListener>(fullscreenListeners)) {
            listener.onFullscreen(event);
        }
    }

    public boolean getFullscreen() {
        return fullscreen;
    }

    public void onResume() {
    }

    /** As in the SDK, leaving the activity pauses playback. */
    public void onPause() {
        pause();
    }

    /**
     * Only stops playback; the SDK's onDestroy also releases the player.
     */
    public void onDestroy() {
        stop();
    }
}
