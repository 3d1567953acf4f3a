package com.dorrario.android.atmsapp.map.layergroups;

import com.dorrario.android.atmsapp.MapFragment;
import com.dorrario.android.atmsapp.R;
import com.dorrario.android.atmsapp.map.Layer;
import com.dorrario.android.atmsapp.roadcondition.ForecastPeriod;
import com.dorrario.android.atmsapp.roadcondition.RoadConditionsOverlay;
import com.dorrario.android.atmsapp.tats.TATSForecastOverlay;

/**
 * Road conditions and TATS forecast overlays for the 9 to 12 hour period.
 */
public class Forecast9to12HourLayer extends Layer {
	public Forecast9to12HourLayer(String keyName, MapFragment mapFrag) {
		super(R.string.forecast_9to12, keyName, "forecast_9to12", mapFrag);
	}
	
	public static String getKey() {
        return Forecast9to12HourLayer.class.getCanonicalName();
    }
	
	@Override
	public void createOverlays() {
		// Both overlays use the period's ordinal, so reordering ForecastPeriod changes the index
		// they receive.
		addOverlay(new RoadConditionsOverlay(mapFragment, ForecastPeriod.HOURS_9_TO_12.ordinal(), 
				ForecastPeriod.HOURS_9_TO_12.getUri()));
		addOverlay(new TATSForecastOverlay(mapFragment, R.string.Forecast_URL_Hours_9_to_12, (byte)ForecastPeriod.HOURS_9_TO_12.ordinal()));

	}
}
