/*
 * Lazily built singleton that feeds the construction KML source to the shared XML consumer base,
 * creating a fresh ConstructionPlacemarkHandler for each parse so that only Construction events
 * are published. Before returning the instance, getInstance applies the impact-data setting from
 * resources to AllEventPlacemarkHandler's static switch.
 */
package com.dorrario.android.atmsapp.event;

import android.content.Context;

import com.dorrario.android.atmsapp.R;
import com.dorrario.android.atmsapp.xml.BaseXMLDataConsumer;
import com.dorrario.android.atmsapp.xml.SaxHandlerFactory;

import org.xml.sax.helpers.DefaultHandler;

public class ConstructionDataConsumer extends BaseXMLDataConsumer {
	private static ConstructionDataConsumer constructionConsumer = null;
	@SuppressWarnings("unused")
	private static Boolean useSingleSource = null;
	private static Boolean includeImpactData = null;
	
	private static SaxHandlerFactory allEventHandlerFactory = new SaxHandlerFactory() {
		
		@Override
		public DefaultHandler createHandler() {
			return new AllEventPlacemarkHandler();
		}
	};
	
	public synchronized static ConstructionDataConsumer getInstance(Context context) {
		configureImpactDataUsage(context);

		// Only the first call's context reaches the constructor; later contexts are used just for
		// the one-time impact setting, which by then does nothing.
		if (constructionConsumer == null)
			constructionConsumer = new ConstructionDataConsumer(
					context,
					R.string.ConstructionMapLayer_KML_URLString,
					new SaxHandlerFactory() {
						
						@Override
						public DefaultHandler createHandler() {
							return new ConstructionPlacemarkHandler();
						}
					});
		
		return constructionConsumer;
	}

	private static synchronized void configureImpactDataUsage(Context context) {
		// Null means not yet read, so the resource is read once per process; "yes" in any case
		// turns impact data on, and any other value turns it off.
		if (includeImpactData == null) {
			String includeImpact = context.getResources().getString(R.string.Events_includeImpactData);
			includeImpactData = includeImpact.equalsIgnoreCase("yes");
			AllEventPlacemarkHandler.includeImpactData(includeImpactData);
		}
	}
	
	private ConstructionDataConsumer(Context context, int urlResource,
			SaxHandlerFactory handlerFactory) {
		super(
				context, 
				urlResource, 
				R.integer.EventMapLayer_RefreshIntervalSeconds,
				R.integer.EventMapLayer_MaxCacheAgeSeconds, 
				handlerFactory);
	}
}
