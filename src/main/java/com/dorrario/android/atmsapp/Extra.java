package com.dorrario.android.atmsapp;

/**
 * This interface defines custom intent extras.
 * 		Extra.DATA_CONTENT_ID - Optional extra identifying a content URI that has been
 * updated.
 * 		Extra.DATA_CONTENT_URI - Optional extra containing the content URI that has been
 * updated.
 * 		Extra.DATA_STRING_ARRAY - Custom extra containing a string array.
 * 		Extra.TITLE - Custom extra containing a title.
 */
public interface Extra {
	/** Optional extra identifying a content URI that has been
	 * updated.  This is the primary portion of the content URI, not
	 * including any query parameters.    This extra can be supplied as a string or
	 * as a URI value. */
	public static final String DATA_CONTENT_ID = "com.dorrario.android.atmsapp.Extra.DATA_UPDATE_CONTENT_ID";

	/** Optional extra containing the content URI that has been
	 * updated.  This is the raw content URI, including any query parameters.
	 * This extra can be supplied as a string or as a URI value. */
	public static final String DATA_CONTENT_URI = "com.dorrario.android.atmsapp.Extra.DATA_CONTENT_URI";

	/**
	 * Holds a string array; read it with getStringArrayExtra and this key.
	 */
	public static final String DATA_STRING_ARRAY = "com.dorrario.android.atmsapp.Extra.DATA_STRING_ARRAY";
	/**
	 * Holds a title string. Each key is the full class name plus the constant name, so senders and
	 * receivers should both use these constants.
	 */
	public static final String TITLE = "com.dorrario.android.atmsapp.Extra.TITLE";
}
