package com.dorrario.android.atmsapp.map.layergroups;

import com.dorrario.android.atmsapp.MapFragment;
import com.dorrario.android.atmsapp.R;
import com.dorrario.android.atmsapp.map.Layer;
import com.dorrario.android.atmsapp.roadcondition.ForecastPeriod;
import com.dorrario.android.atmsapp.roadcondition.RoadConditionsOverlay;
import com.dorrario.android.atmsapp.tats.TATSForecastOverlay;

/**
 * Road conditions and TATS forecast overlays for the 3 to 6 hour period.
 */
public class Forecast3to6HourLayer extends Layer {
	public Forecast3to6HourLayer(String keyName, MapFragment mapFrag) {
		super(R.string.forecast_3to6, keyName, "forecast_3to6", mapFrag);
	}
	
	public static String getKey() {
        return Forecast3to6HourLayer.class.getCanonicalName();
    }
	
	@Override
	public void createOverlays() {
		// Both overlays use the period's ordinal, so reordering ForecastPeriod changes the index
		// they get.
		addOverlay(new RoadConditionsOverlay(mapFragment, ForecastPeriod.HOURS_3_TO_6.ordinal(), 
				ForecastPeriod.HOURS_3_TO_6.getUri()));
		addOverlay(new TATSForecastOverlay(mapFragment, R.string.Forecast_URL_Hours_3_to_6, (byte)ForecastPeriod.HOURS_3_TO_6.ordinal()));
	}
}
