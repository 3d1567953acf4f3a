package com.dorrario.android.atmsapp.xml;

import org.xml.sax.helpers.DefaultHandler;

/**
 * Interface definition for classes that wish to use the XMLDataProvider to
 * periodically download and parse XML data.
 * The URL may contain tokens of the form "{{ resource_name }}" which
 * XMLDataProvider replaces with values from the application's string resources
 * before making the network request.
 */
public interface XMLDataConsumer {

	/**
	 * Gets the name of this particular XML data source.
	 * When multiple consumers parse the same data, each one should have a different name
	 * so they can all be notified of new data updates.
	 * @return The name of this data source
	 */
	String getName();
	/**
	 * Gets the URL where XML data can be downloaded.  
	 * The URL may contain {{DataProvider_Host}} and {{DataProvider_Path}} tokens
	 * which XMLDataProvider replaces before downloading.
	 * @return The URL where XML data can be downloaded
	 */
	String getURL();
	/**
	 * Provides the SAX parser that will handle XML received from the URL.
	 * @param url The URL from which the XML data was received.  Typically this is used to detect what type of XML data was requested.
	 * @return The SAX parser that can handle the XML data from the specified URL
	 */
	DefaultHandler getHandler(String url);
	/**
	 * Gets the maximum age (in seconds) allowed for data parsed by this consumer.
	 * @return The maximum allowable age of XML data
	 */
	int getMaxCacheAge();
	/**
	 * Gets the minimum age (in seconds) before new data will be fetched from the data provider.
	 * @return The minimum amount of time between new data requests
	 */
	int getRefreshInterval();
	/**
	 * Called from a background thread when XML data changes.
	 * Must launch itself on the UI thread to do UI updates.
	 * This method MUST NOT change UI components directly.
	 */
	void asynchRefresh(String filename);
}
