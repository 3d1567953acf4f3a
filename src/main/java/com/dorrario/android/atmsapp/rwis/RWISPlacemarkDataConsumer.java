/*
 * Hands BaseXMLDataConsumer the RWIS feed's URL, refresh interval and maximum cache age resource
 * ids, plus a factory for RWISPlacemarkHandler, whose parse replaces the shared station and group
 * lists once a document ends.
 */
package com.dorrario.android.atmsapp.rwis;

import android.content.Context;

import com.dorrario.android.atmsapp.R;
import com.dorrario.android.atmsapp.xml.BaseXMLDataConsumer;
import com.dorrario.android.atmsapp.xml.SaxHandlerFactory;

import org.xml.sax.helpers.DefaultHandler;

public class RWISPlacemarkDataConsumer extends BaseXMLDataConsumer
{
    public RWISPlacemarkDataConsumer(
            Context context)
    {
        // Same feed and settings as RWISOverlay; each parse gets a fresh handler.
        super(context, R.string.RWISMapLayer_KML_URLString,
                R.integer.RWISMapLayer_RefreshIntervalSeconds,
                R.integer.RWISMapLayer_MaxCacheAgeSeconds,
                new SaxHandlerFactory() {
                    // A new handler per call matters because RWISPlacemarkHandler keeps its lists,
                    // buffer and current objects in fields for one document.
                    public DefaultHandler createHandler() { return new RWISPlacemarkHandler(); }
                });
    }

}
