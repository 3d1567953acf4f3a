package com.dorrario.android.atmsapp.alert;

import android.content.Context;

import com.dorrario.android.atmsapp.R;
import com.dorrario.android.atmsapp.xml.BaseXMLDataConsumer;
import com.dorrario.android.atmsapp.xml.SaxHandlerFactory;

import org.xml.sax.helpers.DefaultHandler;

/**
 * Description:  This class defines characteristics of the HTTP 
 *               client to request and receive Alert list XML data.
 */
public class RoadConditionAlertDataConsumer extends BaseXMLDataConsumer
{
	/**
	 * Constructs an instance of this class with basic HTTP client
	 * characteristics.
	 *
	 * @param context - Calling Activity's application Context
	 */
	public RoadConditionAlertDataConsumer(Context context)
	{
		// Only these resource ids and the handler type distinguish this feed from the other alert
		// feeds.
		super(context, R.string.RoadConditionAlerts_XML_URLString, R.integer.RoadConditionAlerts_RefreshIntervalSeconds, R.integer.RoadConditionAlerts_MaxCacheAgeSeconds, new SaxHandlerFactory() {

            @Override
            public DefaultHandler createHandler() {
                // Each call returns a fresh handler, so nothing from a previous parse leaks into
                // the next.
                return new RoadConditionAlertHandler();
            }
		});
	}			
}
