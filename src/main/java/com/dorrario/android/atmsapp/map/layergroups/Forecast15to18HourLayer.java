package com.dorrario.android.atmsapp.map.layergroups;

import com.dorrario.android.atmsapp.MapFragment;
import com.dorrario.android.atmsapp.R;
import com.dorrario.android.atmsapp.map.Layer;
import com.dorrario.android.atmsapp.roadcondition.ForecastPeriod;
import com.dorrario.android.atmsapp.roadcondition.RoadConditionsOverlay;
import com.dorrario.android.atmsapp.tats.TATSForecastOverlay;

/**
 * Road conditions and TATS forecast overlays for the 15 to 18 hour period.
 */
public class Forecast15to18HourLayer extends Layer {
	public Forecast15to18HourLayer(String keyName, MapFragment mapFrag) {
		super(R.string.forecast_15to18, keyName, "forecast_15to18", mapFrag);
	}
	
	public static String getKey() {
        return Forecast15to18HourLayer.class.getCanonicalName();
    }
	
	@Override
	public void createOverlays() {
		// Both overlays use the period's ordinal, so reordering ForecastPeriod changes the index
		// they receive.
		addOverlay(new RoadConditionsOverlay(mapFragment, ForecastPeriod.HOURS_15_TO_18.ordinal(), 
				ForecastPeriod.HOURS_15_TO_18.getUri()));
		addOverlay(new TATSForecastOverlay(mapFragment, R.string.Forecast_URL_Hours_15_to_18, (byte)ForecastPeriod.HOURS_15_TO_18.ordinal()));
	}
}
