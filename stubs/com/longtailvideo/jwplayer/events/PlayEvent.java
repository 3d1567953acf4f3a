// Stand-in for JW Player Android SDK: playback started.
package com.longtailvideo.jwplayer.events;

public class PlayEvent {
}
