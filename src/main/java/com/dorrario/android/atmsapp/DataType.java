package com.dorrario.android.atmsapp;

/**
 * Constants defining custom data (MIME) types that can be used in Intents. 
 */
public interface DataType {
	/** Standard MIME type for communicating to data consumers that new data is now
	 * available to access for an associated content URI in an intent as given using
	 * {@link android.content.Intent#setData(android.net.Uri)}.  This type is used
	 * with intent action {@link Action#DATA_UPDATE}.  This intent should be sent as
	 * a local broadcast. */
	public static final String DATA_UPDATE = "application/vnd.dorrario.android.atmsapp.DataType.DATA_UPDATE";
}
