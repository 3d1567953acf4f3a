package com.dorrario.android.atmsapp.map.layergroups;

import com.dorrario.android.atmsapp.MapFragment;
import com.dorrario.android.atmsapp.R;
import com.dorrario.android.atmsapp.map.Layer;
import com.dorrario.android.atmsapp.roadcondition.ForecastPeriod;
import com.dorrario.android.atmsapp.roadcondition.RoadConditionsOverlay;
import com.dorrario.android.atmsapp.tats.TATSForecastOverlay;

/**
 * Road conditions and TATS forecast overlays for the 18 to 21 hour period.
 */
public class Forecast18to21HourLayer extends Layer {
	public Forecast18to21HourLayer(String keyName, MapFragment mapFrag) {
		super(R.string.forecast_18to21, keyName, "forecast_18to21", mapFrag);
	}
	
	public static String getKey() {
        return Forecast18to21HourLayer.class.getCanonicalName();
    }
	
	@Override
	public void createOverlays() {
		// Both overlays use the period's ordinal, so reordering ForecastPeriod changes the index
		// they receive.
		addOverlay(new RoadConditionsOverlay(mapFragment, ForecastPeriod.HOURS_18_TO_21.ordinal(), 
				ForecastPeriod.HOURS_18_TO_21.getUri()));
		addOverlay(new TATSForecastOverlay(mapFragment, R.string.Forecast_URL_Hours_18_to_21, (byte)ForecastPeriod.HOURS_18_TO_21.ordinal()));
	}
}
