package com.dorrario.android.atmsapp;

/**
 * This interface defines custom Intent actions.
 * 		Action.DATA_UPDATE - Action for communicating to listeners that new data is now
 * available to access for a given content URI.  Content URI should be provided
 * using method {@link android.content.Intent#setData(android.net.Uri)}.
 */
public interface Action {
	/** Action for communicating to listeners that new data is now
	 * available to access for a given content URI.  Content URI should be provided
	 * using method {@link android.content.Intent#setData(android.net.Uri)}.  This
	 * intent should only be sent as a local broadcast. */
	public static final String DATA_UPDATE = "com.dorrario.android.atmsapp.Action.DATA_UPDATE";
}
