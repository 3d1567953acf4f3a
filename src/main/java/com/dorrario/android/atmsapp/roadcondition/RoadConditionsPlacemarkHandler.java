package com.dorrario.android.atmsapp.roadcondition;

import com.dorrario.android.atmsapp.kml.BaseKMLHandler;
import com.dorrario.android.atmsapp.kml.Placemark;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.SAXException;

/**
 * Turns the road-conditions KML into RoadConditionPlacemarks. Each placemark goes to the forecast
 * period its PeriodIndex SimpleData names (an index into ForecastPeriod), and every period is
 * published once the document ends.
 */
public class RoadConditionsPlacemarkHandler extends BaseKMLHandler {

	@Override
	public void endDocument() throws SAXException {
		super.endDocument();
		List<List<RoadConditionPlacemark>> periods = new ArrayList<List<RoadConditionPlacemark>>();
		for (ForecastPeriod period : ForecastPeriod.values()) {
			periods.add(new ArrayList<RoadConditionPlacemark>());
		}
		for (Placemark kmlPlacemark : getPlacemarks()) {
			RoadConditionPlacemark placemark = new RoadConditionPlacemark(kmlPlacemark);
			// The constructor does not take the Point, so its microdegrees go back as "lon,lat".
			placemark.setCoordinates(kmlPlacemark.getLongitude() / 1E6 + "," + kmlPlacemark.getLatitude() / 1E6);
			placemark.setPeriodIndex(kmlPlacemark.getExtendedDataAsString("PeriodIndex"));
			periods.get(placemark.getPeriodIndex()).add(placemark);
		}
		// A period missing from the document is published empty, so no stale forecast stays.
		for (ForecastPeriod period : ForecastPeriod.values()) {
			RoadConditionPlacemark.setPlacemarks(period.getUri(), periods.get(period.ordinal()));
		}
	}
}
