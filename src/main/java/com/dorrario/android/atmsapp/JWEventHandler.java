/*
 * Adds itself as the player view's error listener and, on any playback error, retitles the first
 * playlist item with a can't-play message shown in the player.
 */
package com.dorrario.android.atmsapp;

import com.longtailvideo.jwplayer.JWPlayerView;
import com.longtailvideo.jwplayer.events.ErrorEvent;
import com.longtailvideo.jwplayer.events.listeners.VideoPlayerEvents;

public class JWEventHandler implements VideoPlayerEvents.OnErrorListener {

    JWPlayerView playerView = null;

    public JWEventHandler(JWPlayerView playerView){
        playerView.addOnErrorListener(this);
        this.playerView = playerView;
    }

    @Override
    public void onError(ErrorEvent errorEvent) {
        if(playerView.getPlaylist().get(0) != null){
            playerView.getPlaylistItem(0).setTitle("Can't Play the stream at this moment");
        }
    }

}
