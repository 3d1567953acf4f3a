/*
 * Lazily built singleton that feeds the event KML source to the shared XML consumer base, making a
 * fresh EventPlacemarkHandler per parse so that only the incident and planned-event lists are
 * published. It uses the same refresh-interval and cache-age resources as the construction
 * consumer.
 */
package com.dorrario.android.atmsapp.event;

import android.content.Context;

import com.dorrario.android.atmsapp.R;
import com.dorrario.android.atmsapp.xml.BaseXMLDataConsumer;
import com.dorrario.android.atmsapp.xml.SaxHandlerFactory;

import org.xml.sax.helpers.DefaultHandler;

public class EventDataConsumer extends BaseXMLDataConsumer {
	private static EventDataConsumer eventConsumer = null;
	/**
	 * Kept apart from ConstructionDataConsumer's copy, but both read the same resource and set the
	 * same static switch, so whichever class runs first decides it and the other writes the same
	 * value.
	 */
	private static Boolean includeImpactData = null;
	
	private static SaxHandlerFactory allEventHandlerFactory = new SaxHandlerFactory() {
		
		@Override
		public DefaultHandler createHandler() {
			return new AllEventPlacemarkHandler();
		}
	};
	
	public synchronized static EventDataConsumer getInstance(Context context) {
		configureImpactDataUsage(context);

		if (eventConsumer == null)
			eventConsumer = new EventDataConsumer(
					context,
					R.string.EventMapLayer_KML_URLString,
					new SaxHandlerFactory() {
						
						@Override
						public DefaultHandler createHandler() {
							return new EventPlacemarkHandler();
						}
					});

		return eventConsumer;
	}

	private static synchronized void configureImpactDataUsage(Context context) {
		if (includeImpactData == null) {
			String includeImpact = context.getResources().getString(R.string.Events_includeImpactData);
			includeImpactData = includeImpact.equalsIgnoreCase("yes");
			AllEventPlacemarkHandler.includeImpactData(includeImpactData);
		}
	}
	
	private EventDataConsumer(Context context, int urlResource,
			SaxHandlerFactory handlerFactory) 
	{
		super(
				context, 
				urlResource, 
				R.integer.EventMapLayer_RefreshIntervalSeconds,
				R.integer.EventMapLayer_MaxCacheAgeSeconds, 
				handlerFactory);
	}
}
