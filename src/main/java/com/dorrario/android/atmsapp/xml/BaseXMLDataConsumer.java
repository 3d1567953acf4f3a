package com.dorrario.android.atmsapp.xml;

import android.content.Context;
import android.content.res.Resources;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.xml.sax.helpers.DefaultHandler;

/**
 * Base class for XMLDataConsumers.
 * SAX handlers for the data format are created by the supplied SaxHandlerFactory.
 * Deriving classes may want to override the asynchRefresh() method to do UI updates
 * when new data is available.
 */
public class BaseXMLDataConsumer implements ManagedXMLDataConsumer {
	private final String url;
	private final int refreshInterval;
	private final int maxCacheAge;
	private SaxHandlerFactory handlerFactory;
	
	/**
	 * Reference counter used by dependency injector
	 */
	private int useCount;

	/**
	 * True if new XML has been processed but UI updates have not yet been applied.
	 */
	private boolean pendingUpdate = false;
	
	/**
	 * Listeners to notify when new parsed data is available.
	 */
	private Map<String, DataUpdateListener> listeners = new ConcurrentHashMap<String, DataUpdateListener>();

	public BaseXMLDataConsumer(Context context, int urlId, int refreshIntervalId, int maxCacheAgeId, SaxHandlerFactory handlerFactory) {
		Resources res = context.getResources();
		this.url = res.getString(urlId);
		this.refreshInterval = res.getInteger(refreshIntervalId);
		this.maxCacheAge = res.getInteger(maxCacheAgeId);
		this.handlerFactory = handlerFactory;
		useCount = 0;
	}
	/**
	 * Adds a listener to the list of objects that will be notified when new XML data is available
	 * @param listener The object to notify
	 */
	@Override
	public synchronized void addListener(DataUpdateListener listener) {
		// Listeners are keyed by class name, so a second listener of the same class replaces the
		// first instead of being added beside it.
		listeners.put(listener.getClass().getName(), listener);
		// The first listener registers this consumer with the provider, whose poll then calls
		// asynchRefresh. Later listeners are told at once if data has already been processed, so
		// they don't wait for the next refresh.
		if (listeners.size() == 1) {
			XMLDataProvider.getInstance().addConsumer(this);
		} else if (pendingUpdate) {
			listener.onUpdate();
		}
	}
	/**
	 * Removes a listener from the list of objects that will be notified when new XML data is available.
	 * @param listener The object to stop receiving update notifications
	 */
	@Override
	public synchronized void removeListener(DataUpdateListener listener) {
		listeners.remove(listener.getClass().getName());
		// The consumer is unregistered only when the last listener leaves and no injected user holds
		// it. Clearing pendingUpdate makes the next first listener wait for a fresh poll.
		if (listeners.isEmpty()) {
			if (useCount == 0)
				XMLDataProvider.getInstance().removeConsumer(this);
			pendingUpdate = false;
		}
	}
	/**
	 * Called from a background thread when XML data changes.
	 * Notifies registered listeners of the change so they can refresh their UI.
	 */
	@Override
	public synchronized void asynchRefresh(String filename) {
		for (DataUpdateListener listener : listeners.values())
			listener.onUpdate();
		// This is set after notifying, so listeners added from now on are notified when they
		// register.
		pendingUpdate = true;
	}

	/** 
	 * Gets the name of this particular XML data consumer.
	 * By default this method returns the fully qualified class name.
	 * @return The name of this consumer
	 */
	@Override
	public String getName() {
		return getClass().getName();
	}
	/**
	 * Gets the URL where XML data can be downloaded.  
	 * The URL may contain {{DataProvider_Host}} and {{DataProvider_Path}} tokens
	 * which XMLDataProvider replaces before downloading.
	 * @return The URL where XML data can be downloaded
	 */
	@Override
	public String getURL() {
		return url;
	}
	/**
	 * Gets the maximum age (in seconds) allowed for data parsed by this consumer.
	 * @return The maximum allowable age of XML data
	 */
	@Override
	public int getMaxCacheAge() {
		return maxCacheAge;
	}
	/**
	 * Gets the minimum age (in seconds) before new data will be fetched from the data provider.
	 * @return The minimum amount of time between new data requests
	 */
	@Override
	public int getRefreshInterval() {
		return refreshInterval;
	}
	@Override
	public DefaultHandler getHandler(String url) {
		// Each call makes a new handler, so every parse thread gets its own handler state.
		return handlerFactory.createHandler();
	}
	@Override
	public int getUseCount() {
		return useCount;
	}
	@Override
	public int addUser(boolean dependencyInjected) {
		// true counts up and registers with the provider on the step from 0 to 1. false counts
		// down and unregisters on the step from 1 to 0 unless a listener still holds it. The count
		// never drops below zero, and false at zero changes nothing.
		if (dependencyInjected) {
			if (useCount == 0)
				XMLDataProvider.getInstance().addConsumer(this);
			++useCount;
		} else {
			if (useCount == 1 && listeners.isEmpty())
				XMLDataProvider.getInstance().removeConsumer(this);
			if (useCount > 0)
				--useCount;
		}
		return useCount;
	}
}
