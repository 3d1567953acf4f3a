/*
 * Configures the base XML consumer for seasonal road closures. The feed URL, refresh interval and
 * maximum cache age come from resources, and each createHandler call returns a new
 * SeasonalRoadClosureHandler.
 */
package com.dorrario.android.atmsapp.seasonalroad;

import android.content.Context;

import com.dorrario.android.atmsapp.R;
import com.dorrario.android.atmsapp.xml.BaseXMLDataConsumer;
import com.dorrario.android.atmsapp.xml.SaxHandlerFactory;

import org.xml.sax.helpers.DefaultHandler;

public class SeasonalRoadClosureDataConsumer extends BaseXMLDataConsumer {

	public SeasonalRoadClosureDataConsumer(Context context) {
		super(
    		context,
	    	R.string.SeasonalRoadClosures_XML_URLString,
    		R.integer.SeasonalRoadClosures_RefreshIntervalSeconds,
    		R.integer.SeasonalRoadClosures_MaxCacheAgeSeconds,
    		new SaxHandlerFactory (){

				@Override
				public DefaultHandler createHandler() {
					return new SeasonalRoadClosureHandler();
				}
    			
    		});
	}
	
}
