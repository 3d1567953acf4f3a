/*
 * Narrows the handler to the incident and planned-event styles, so a parse publishes those two
 * lists and leaves the Construction list untouched.
 */
package com.dorrario.android.atmsapp.event;

import java.util.ArrayList;

import org.xml.sax.SAXException;

public class EventPlacemarkHandler extends AllEventPlacemarkHandler {
	@Override
	public void startDocument() throws SAXException {
		super.startDocument();

		placemarkMap.clear();
		
		placemarkMap.put(EventPlacemark.PLANNED_EVENT_STYLE, new ArrayList<EventPlacemark>());
		placemarkMap.put(EventPlacemark.INCIDENT_STYLE, new ArrayList<EventPlacemark>());
	}
}
