/*
 * Narrows the handler to the Construction style, so a parse publishes only the Construction list
 * and leaves the incident and planned-event lists untouched.
 */
package com.dorrario.android.atmsapp.event;

import java.util.ArrayList;

import org.xml.sax.SAXException;

public class ConstructionPlacemarkHandler extends AllEventPlacemarkHandler {
	@Override
	public void startDocument() throws SAXException {
		super.startDocument();

		placemarkMap.clear();
		
		placemarkMap.put(EventPlacemark.CONSTRUCTION_STYLE, new ArrayList<EventPlacemark>());
    }
}
