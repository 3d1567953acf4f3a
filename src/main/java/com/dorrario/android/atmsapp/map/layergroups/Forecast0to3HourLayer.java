package com.dorrario.android.atmsapp.map.layergroups;

import com.dorrario.android.atmsapp.MapFragment;
import com.dorrario.android.atmsapp.R;
import com.dorrario.android.atmsapp.map.Layer;
import com.dorrario.android.atmsapp.roadcondition.ForecastPeriod;
import com.dorrario.android.atmsapp.roadcondition.RoadConditionsOverlay;
import com.dorrario.android.atmsapp.tats.TATSForecastOverlay;

/**
 * Road conditions and TATS forecast overlays for the 0 to 3 hour period.
 */
public class Forecast0to3HourLayer extends Layer {
	public Forecast0to3HourLayer(String keyName, MapFragment mapFrag) {
		super(R.string.forecast_0to3, keyName, "forecast_0to3", mapFrag);
	}
	
	public static String getKey() {
        return Forecast0to3HourLayer.class.getCanonicalName();
    }
	
	@Override
	public void createOverlays() {
		// Both overlays use the period's ordinal, so reordering ForecastPeriod changes the index
		// they get.
		addOverlay(new RoadConditionsOverlay(mapFragment, ForecastPeriod.HOURS_0_TO_3.ordinal(), 
				ForecastPeriod.HOURS_0_TO_3.getUri()));
		addOverlay(new TATSForecastOverlay(mapFragment, R.string.Forecast_URL_Hours_0_to_3, (byte)ForecastPeriod.HOURS_0_TO_3.ordinal()));
	}
}
