package com.dorrario.android.atmsapp.xml;

/**
 * Something to notify when new XML data has been downloaded and parsed.
 */
public interface DataUpdateListener {
	/**
	 * May run on the polling thread or a parse thread rather than the UI thread.
	 */
	void onUpdate();
}
