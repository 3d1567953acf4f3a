// Stand-in for JW Player Android SDK: playback reached the end.
package com.longtailvideo.jwplayer.events;

public class CompleteEvent {
}
