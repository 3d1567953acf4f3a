/*
 * Configures BaseXMLDataConsumer with the construction alert feed URL, refresh interval and
 * maximum cache age resources. Its factory returns a new ConstructionAlertHandler for each
 * createHandler call.
 */
package com.dorrario.android.atmsapp.alert;

import android.content.Context;

import com.dorrario.android.atmsapp.R;
import com.dorrario.android.atmsapp.xml.BaseXMLDataConsumer;
import com.dorrario.android.atmsapp.xml.SaxHandlerFactory;

import org.xml.sax.helpers.DefaultHandler;

public class ConstructionAlertDataConsumer extends BaseXMLDataConsumer {

	public ConstructionAlertDataConsumer(Context context) {
		super(context,
			  R.string.ConstructionAlerts_XML_URLString,
			  R.integer.ConstructionAlerts_RefreshIntervalSeconds,
			  R.integer.ConstructionAlerts_MaxCacheAgeSeconds,
			  new SaxHandlerFactory() { 
						@Override
						public DefaultHandler createHandler() {
							return new ConstructionAlertHandler();
						}
			  });
	}
}
