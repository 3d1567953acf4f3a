// Stand-in for JW Player Android SDK: playback paused.
package com.longtailvideo.jwplayer.events;

public class PauseEvent {
}
