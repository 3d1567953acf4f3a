package com.dorrario.android.atmsapp.map.layergroups;

import com.dorrario.android.atmsapp.MapFragment;
import com.dorrario.android.atmsapp.R;
import com.dorrario.android.atmsapp.map.Layer;
import com.dorrario.android.atmsapp.roadcondition.ForecastPeriod;
import com.dorrario.android.atmsapp.roadcondition.RoadConditionsOverlay;
import com.dorrario.android.atmsapp.tats.TATSForecastOverlay;

/**
 * Road conditions and TATS forecast overlays for the 21 to 24 hour period.
 */
public class Forecast21to24HourLayer extends Layer {
	public Forecast21to24HourLayer(String keyName, MapFragment mapFrag) {
		super(R.string.forecast_21to24, keyName, "forecast_21to24", mapFrag);
	}
	
	public static String getKey() {
        return Forecast21to24HourLayer.class.getCanonicalName();
    }
	
	@Override
	public void createOverlays() {
		// Both overlays use the period's ordinal, so reordering ForecastPeriod changes the index
		// they receive.
		addOverlay(new RoadConditionsOverlay(mapFragment, ForecastPeriod.HOURS_21_TO_24.ordinal(), 
				ForecastPeriod.HOURS_21_TO_24.getUri()));
		addOverlay(new TATSForecastOverlay(mapFragment, R.string.Forecast_URL_Hours_21_to_24, (byte)ForecastPeriod.HOURS_21_TO_24.ordinal()));
	}
}
