/*
 * Acts as the single shared consumer for the road conditions feed. It reads its URL and timing
 * values from resources, gives XMLDataProvider a fresh RoadConditionsPlacemarkHandler for each
 * parse, and notifies listeners when asynchRefresh runs. setContext must be called before the
 * first getInstance or addListener, because the private constructor reads resources through the
 * static context. Listeners are tracked twice: by class name for notification, and as objects in
 * subscribers to decide when to register with the provider.
 */
package com.dorrario.android.atmsapp.roadcondition;

import android.content.Context;
import android.content.res.Resources;

import com.dorrario.android.atmsapp.R;
import com.dorrario.android.atmsapp.xml.DataUpdateListener;
import com.dorrario.android.atmsapp.xml.XMLDataConsumer;
import com.dorrario.android.atmsapp.xml.XMLDataProvider;

import java.util.HashSet;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.xml.sax.helpers.DefaultHandler;

public class RoadConditionsConsumer implements XMLDataConsumer {
	
	private static HashSet<DataUpdateListener> subscribers =
		new HashSet<DataUpdateListener>();
	private static Context context;
	private static RoadConditionsConsumer instance;
	
	private final int refreshInterval;
	private final int maxCacheAge;
	private final String url;
	private final Map<String, DataUpdateListener> listeners =
			new ConcurrentHashMap<String, DataUpdateListener>();
	
	private RoadConditionsConsumer() {
		Resources resources = context.getResources();
		url = resources.getString(R.string.RoadConditions24_KML_URLString);
		refreshInterval = resources.getInteger(R.integer.RoadConditions_RefreshIntervalSeconds);
		maxCacheAge = resources.getInteger(R.integer.RoadConditions_MaxCacheAgeSeconds);
	}
	
	public static synchronized RoadConditionsConsumer getInstance() {
		if (instance == null) {
			instance = new RoadConditionsConsumer();
		}
		 return instance;
	}
	
	public static void setContext(Context context) {
		RoadConditionsConsumer.context = context;
	}

	/**
	 * The first subscriber registers the consumer with XMLDataProvider. Listeners are keyed by
	 * class name, so a second listener of the same class replaces the first for asynchRefresh,
	 * while both stay in subscribers. A listener leaving takes its entry only if it is still its
	 * own.
	 */
	public static synchronized void addListener(
			int ordinal, DataUpdateListener listener) {
		// Creates the singleton if needed so that instance is non-null below.
		getInstance();
		instance.listeners.put(listener.getClass().getName(), listener);
		if (subscribers.isEmpty()) {
			XMLDataProvider.getInstance().addConsumer(instance);
		}
		subscribers.add(listener);
	}
	
	public static synchronized void removeListener(
			int ordinal, DataUpdateListener listener) {
		// Before any instance exists, nothing has been registered, so the call does nothing.
		if (instance != null) {
			instance.listeners.remove(listener.getClass().getName(), listener);
			subscribers.remove(listener);
			if (subscribers.isEmpty()) {
				XMLDataProvider.getInstance().removeConsumer(instance);
			}
		}
	}

	@Override
	public void asynchRefresh(String parameterString) {
		// The parameter string is not used, and each listener class is notified once. Iterating a
		// ConcurrentHashMap does not throw if listeners are added or removed while this loop runs.
		for (DataUpdateListener listener : listeners.values()) {
			listener.onUpdate();
		}
	}

	@Override
	public String getName() {
		return getClass().getName();
	}

	@Override
	public String getURL() {
		return url;
	}

	@Override
	public int getRefreshInterval() {
		return refreshInterval;
	}

	@Override
	public int getMaxCacheAge() {
		return maxCacheAge;
	}

	@Override
	public DefaultHandler getHandler(String parameterStr) {
		// Returns a new handler on each call, so no handler object is shared between parses.
		return new RoadConditionsPlacemarkHandler();
	}

}
