// Stand-in for JW Player Android SDK: the player's listener interfaces.
package com.longtailvideo.jwplayer.events.listeners;

import com.longtailvideo.jwplayer.events.CompleteEvent;
import com.longtailvideo.jwplayer.events.ErrorEvent;
import com.longtailvideo.jwplayer.events.FullscreenEvent;
import com.longtailvideo.jwplayer.events.PauseEvent;
import com.longtailvideo.jwplayer.events.PlayEvent;

public interface VideoPlayerEvents {
    interface OnFullscreenListener {
        void onFullscreen(FullscreenEvent event);
    }

    interface OnErrorListener {
        void onError(ErrorEvent event);
    }

    interface OnPlayListener {
        void onPlay(PlayEvent event);
    }

    interface OnPauseListener {
        void onPause(PauseEvent event);
    }

    interface OnCompleteListener {
        void onComplete(CompleteEvent event);
    }
}
