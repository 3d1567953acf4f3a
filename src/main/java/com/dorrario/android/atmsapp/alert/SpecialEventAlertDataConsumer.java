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
public class SpecialEventAlertDataConsumer extends BaseXMLDataConsumer
{
	/**
	 * Constructs an instance of this class with basic HTTP client
	 * characteristics.
	 *
	 * @param context - Calling Activity's application Context
	 */
	public SpecialEventAlertDataConsumer(Context context)
	{
		// This feed differs from the other alert feeds only in these resource ids and its handler.
		super(context, R.string.SpecialEventAlerts_XML_URLString, R.integer.SpecialEventAlerts_RefreshIntervalSeconds, R.integer.SpecialEventAlerts_MaxCacheAgeSeconds, new SaxHandlerFactory() {

            @Override
            public DefaultHandler createHandler() {
                // A fresh handler each call keeps parse state from one document out of the next.
                return new SpecialEventAlertHandler();
            }
		});
	}			
}
