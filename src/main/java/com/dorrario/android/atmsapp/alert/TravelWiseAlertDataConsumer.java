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
public class TravelWiseAlertDataConsumer extends BaseXMLDataConsumer
{
	/**
	 * Constructs an instance of this class with basic HTTP client
	 * characteristics.
	 *
	 * @param context - Calling Activity's application Context
	 */
	public TravelWiseAlertDataConsumer(Context context)
	{
		// The feed is defined only by these resource ids and its handler type, as with the other
		// alert feeds.
		super(context, R.string.TravelWiseAlerts_XML_URLString, R.integer.TravelWiseAlerts_RefreshIntervalSeconds, R.integer.TravelWiseAlerts_MaxCacheAgeSeconds, new SaxHandlerFactory() {

            @Override
            public DefaultHandler createHandler() {
                // A new handler per call means no parse state survives from an earlier document.
                return new TravelWiseAlertHandler();
            }
		});
	}			
}
