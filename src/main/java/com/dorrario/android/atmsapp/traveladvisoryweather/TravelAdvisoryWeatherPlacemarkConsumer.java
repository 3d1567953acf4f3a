/*
 * Points BaseXMLDataConsumer at the travel advisory locations KML resources: the URL, the refresh
 * interval and the maximum cache age. Its factory returns a new
 * TravelAdvisoryWeatherPlacemarkHandler on each call, so no parse state carries over from one
 * handler to the next.
 */
package com.dorrario.android.atmsapp.traveladvisoryweather;

import android.content.Context;

import com.dorrario.android.atmsapp.R;
import com.dorrario.android.atmsapp.xml.BaseXMLDataConsumer;
import com.dorrario.android.atmsapp.xml.SaxHandlerFactory;

import org.xml.sax.helpers.DefaultHandler;

public class TravelAdvisoryWeatherPlacemarkConsumer extends BaseXMLDataConsumer
{
    public TravelAdvisoryWeatherPlacemarkConsumer(
            Context context)
    {
        super(context, R.string.TravelAdvisoryLocations_KML_URLString,
                R.integer.TravelAdvisoryLocations_RefreshIntervalSeconds,
                R.integer.TravelAdvisoryLocations_MaxCacheAgeSeconds,
                new SaxHandlerFactory() {
                    public DefaultHandler createHandler() { return new TravelAdvisoryWeatherPlacemarkHandler(); }
                });
    }

}
