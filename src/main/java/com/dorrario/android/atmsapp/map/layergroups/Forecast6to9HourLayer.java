package com.dorrario.android.atmsapp.map.layergroups;

import com.dorrario.android.atmsapp.MapFragment;
import com.dorrario.android.atmsapp.R;
import com.dorrario.android.atmsapp.map.Layer;
import com.dorrario.android.atmsapp.roadcondition.ForecastPeriod;
import com.dorrario.android.atmsapp.roadcondition.RoadConditionsOverlay;
import com.dorrario.android.atmsapp.tats.TATSForecastOverlay;

/**
 * Road conditions and TATS forecast overlays for the 6 to 9 hour period.
 */
public class Forecast6to9HourLayer extends Layer {
	public Forecast6to9HourLayer(String keyName, MapFragment mapFrag) {
		super(R.string.forecast_6to9, keyName, "forecast_6to9", mapFrag);
	}
	
	public static String getKey() {
        return Forecast6to9HourLayer.class.getCanonicalName();
    }
	
	@Override
	public void createOverlays() {
		// Both overlays use the period's ordinal, so reordering ForecastPeriod changes the index
		// they get.
		addOverlay(new RoadConditionsOverlay(mapFragment, ForecastPeriod.HOURS_6_TO_9.ordinal(), 
				ForecastPeriod.HOURS_6_TO_9.getUri()));
		addOverlay(new TATSForecastOverlay(mapFragment, R.string.Forecast_URL_Hours_6_to_9, (byte)ForecastPeriod.HOURS_6_TO_9.ordinal()));
	}
}
