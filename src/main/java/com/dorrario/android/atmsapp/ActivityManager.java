package com.dorrario.android.atmsapp;

import android.app.Activity;
import android.util.Log;

import java.util.HashSet;
import java.util.Set;

/**
 * Utility class that helps determine whether any activities are currently
 * in the visible state (meaning they have been started but not stopped).
 * 
 * Activities and fragments that need to use this feature should call the
 * proper activityHasStarted/Stopped methods in their onStart/Stop methods,
 * e.g.:
 * <br>
	<br>    @Override
	<br>    protected void onStart() {
	<br>        super.onStart();
	<br>        ActivityManager.activityHasStarted(this);
	<br>    }
	<br>
	<br>    @Override
	<br>    protected void onStop() {
	<br>        super.onStop();
	<br>        ActivityManager.activityHasStopped(this);
	<br>    }
 *
 */
public class ActivityManager {
	/**
	 * Tag shared by every log line from this class.
	 */
	private static final String LOGTAG = "atmsapp.ActivityManager";
	
	/** Keep track of start/stop requests so that we can determine when no
	 * activities are visible any more. */
	private static Set<Activity> startedActivities = new HashSet<Activity>();
	
	/**
	 * Indicates whether any activities tracked by this activity manager are
	 * currently in the visible state.
	 * 
	 * @return {@code true} if there are currently any activities in the visible state,
	 * 	{@code false} otherwise
	 */
	public static synchronized boolean isAnyActivityVisible() {
		// Visible means at least one distinct activity has started and not yet stopped.
		return startedActivityCount() > 0;
	}
	
	/**
	 * Notifies this activity manager that the given activity has started and should
	 * be considered in the visible state.
	 * 
	 * @param activity the activity that has started 
	 */
	public static synchronized void activityHasStarted(Activity activity) {
		// A set, so a repeated start of the same activity counts once. It holds a strong reference
		// until the matching stop, so a missed stop keeps that activity counted as visible.
		startedActivities.add(activity);
		Log.d(LOGTAG, "Started activity " + activity.getLocalClassName() + "; count of visible activities = " + startedActivityCount());
	}
	
	/**
	 * Notifies this activity manager that the given activity has stopped and should
	 * no longer be considered in the visible state.
	 * 
	 * @param activity the activity that has stopped 
	 */
	public static synchronized void activityHasStopped(Activity activity) {
		// A stop for an activity that was never started changes nothing, so the count never goes
		// below zero.
		startedActivities.remove(activity);
		Log.d(LOGTAG, "Stopped activity " + activity.getLocalClassName() + "; count of visible activities = " + startedActivityCount());
	}
	
	/**
	 * Callers already hold the class lock, and Java locks are reentrant, so this nested call
	 * cannot deadlock.
	 */
	private static synchronized int startedActivityCount() {
		return startedActivities.size();
	}
	
	// Static class, no external instantiation
	private ActivityManager() {}
}
