package com.dorrario.android.atmsapp.map.layergroups;

import com.dorrario.android.atmsapp.MapFragment;
import com.dorrario.android.atmsapp.R;
import com.dorrario.android.atmsapp.map.Layer;
import com.dorrario.android.atmsapp.roadcondition.ForecastPeriod;
import com.dorrario.android.atmsapp.roadcondition.RoadConditionsOverlay;
import com.dorrario.android.atmsapp.tats.TATSForecastOverlay;

/**
 * Road conditions and TATS forecast overlays for the 12 to 15 hour period.
 */
public class Forecast12to15HourLayer extends Layer {
	public Forecast12to15HourLayer(String keyName, MapFragment mapFrag) {
		super(R.string.forecast_12to15, keyName, "forecast_12to15", mapFrag);
	}
	
	public static String getKey() {
        return Forecast12to15HourLayer.class.getCanonicalName();
    }
	
	@Override
	public void createOverlays() {
		// Both overlays use the period's ordinal, so reordering ForecastPeriod changes the index
		// they receive.
		addOverlay(new RoadConditionsOverlay(mapFragment, ForecastPeriod.HOURS_12_TO_15.ordinal(), 
				ForecastPeriod.HOURS_12_TO_15.getUri()));
		addOverlay(new TATSForecastOverlay(mapFragment, R.string.Forecast_URL_Hours_12_to_15, (byte)ForecastPeriod.HOURS_12_TO_15.ordinal()));
	}
}
