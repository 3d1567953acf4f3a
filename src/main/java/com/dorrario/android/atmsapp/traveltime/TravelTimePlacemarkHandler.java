/*
 * Parses travel-time XML with SAX into a list of TravelTimePlacemark objects, each holding origin
 * fields and TravelTimeDestination children, and hands the finished list to
 * TravelTimePlacemark.setPlacemarks when the document ends. Character data collects in a shared
 * buffer that each element end reads and then clears. A travelTime element opens a placemark only
 * when no destination is open; inside a destinations element the same tag instead carries that
 * destination's travel time.
 */
package com.dorrario.android.atmsapp.traveltime;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class TravelTimePlacemarkHandler extends DefaultHandler {
	private static final String DESTINATION = "destinations";
	private static final String TRAVEL_TIME = "travelTime";
		
    // temporary holders for use while parsing	
	private List<TravelTimePlacemark> placemarks;
	/**
	 * Placemark being filled; null before the first travelTime element and again after each one
	 * closes.
	 */
	private TravelTimePlacemark currentPlacemark;
	/**
	 * Destination being filled; set at a destinations start tag and cleared when that element
	 * closes.
	 */
	private TravelTimeDestination currentDest;
    /**
     * Text seen since the last element end; created in startDocument, so parsing must begin there.
     */
    private StringBuilder builder;
    
	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		super.characters(ch, start, length);
		// SAX may split one text node across several calls, so pieces are appended rather than
		// assigned.
		builder.append(ch, start, length);
	}

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
		placemarks = new ArrayList<TravelTimePlacemark>();
		builder = new StringBuilder();
	}

	@Override
	public void endDocument() throws SAXException {
		super.endDocument();
		TravelTimePlacemark.setPlacemarks(this.placemarks);
	}

	@Override
	public void startElement(String uri, String localName, String name,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, name, attributes);
		if (localName.equalsIgnoreCase(TRAVEL_TIME)) {
			if (currentDest == null)	// not adding b/c of a destination
				currentPlacemark = new TravelTimePlacemark();
		}
		else if (localName.equalsIgnoreCase(DESTINATION)) {
			currentDest = new TravelTimeDestination();
		}
	}

	@Override
	public void endElement(String uri, String localName, String name)
			throws SAXException {
		super.endElement(uri, localName, name);
		// Elements outside a placemark carry nothing to store, but their text is still dropped so
		// it cannot leak into the next field.
		if (currentPlacemark == null) {
			builder.setLength(0); // reset
			return;	// haven't yet started placemark, or already completed
		}

		if (localName.equalsIgnoreCase(TRAVEL_TIME)) {
			if (currentDest == null) {	// not adding b/c of a destination
				placemarks.add(currentPlacemark);
				this.currentPlacemark = null;
			}
			else {
				// Nested travelTime: its text is the destination's travel time, not the end of the
				// placemark.
				currentDest.setTravelTime(builder.toString());
			}
		}
		else if (localName.equalsIgnoreCase(DESTINATION)) {
			if (currentDest != null) {
				currentPlacemark.addDestination(currentDest);
				currentDest = null;
			}
		}
		else if (localName.equalsIgnoreCase("description"))
			currentPlacemark.setOriginDescription(builder.toString());
		else if (localName.equalsIgnoreCase("systemId"))
			currentPlacemark.setSystemId(builder.toString());
		else if (localName.equalsIgnoreCase("originId"))
			currentPlacemark.setOriginId(builder.toString());
		else if (localName.equalsIgnoreCase("originRoadway"))
			currentPlacemark.setOriginRoadway(builder.toString());
		else if (localName.equalsIgnoreCase("originCrossStreet"))
			currentPlacemark.setOriginCrossStreet(builder.toString());
		else if (localName.equalsIgnoreCase("originLatitude"))
			currentPlacemark.setLatitude(builder.toString());
		else if (localName.equalsIgnoreCase("originLongitude"))
			currentPlacemark.setLongitude(builder.toString());
		else if (currentDest != null) {
			// Destination-only tags are matched only while a destination is open; elsewhere they
			// are ignored.
			if (localName.equalsIgnoreCase("destinationId"))
				currentDest.setDestinationId(builder.toString());
			else if (localName.equalsIgnoreCase("destinationDescription"))
				currentDest.setDescription(builder.toString());
			else if (localName.equalsIgnoreCase("destinationRoadway"))
				currentDest.setDestinationRoadway(builder.toString());
			else if (localName.equalsIgnoreCase("destinationCrossStreet"))
				currentDest.setDestinationCrossStreet(builder.toString());
			else if (localName.equalsIgnoreCase("speed"))
				currentDest.setSpeed(builder.toString());
			else if (localName.equalsIgnoreCase("timestamp"))
				currentDest.setTimestamp(builder.toString());
		}
		
		builder.setLength(0); // reset
	}
}
