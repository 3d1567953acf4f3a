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
public class EmergencyAlertDataConsumer extends BaseXMLDataConsumer
{
	/**
	 * Constructs an instance of this class with basic HTTP client
	 * characteristics.
	 *
	 * @param context - Calling Activity's application Context
	 */
	public EmergencyAlertDataConsumer(Context context)
	{
		// Each alert feed differs from the others only in these resource ids and in the handler
		// type.
		super(context, R.string.EmergencyAlerts_XML_URLString, R.integer.EmergencyAlerts_RefreshIntervalSeconds, R.integer.EmergencyAlerts_MaxCacheAgeSeconds, new SaxHandlerFactory() {

            @Override
            public DefaultHandler createHandler() {
                // A new handler is made on each call, so no parse state carries over from an
                // earlier document.
                return new EmergencyAlertHandler();
            }
		});
	}			
}
