/*
 * SAX handler that turns KML Placemark elements into EventPlacemark objects, sorts them into
 * per-style lists, and publishes those lists to EventPlacemark's shared static store when the
 * document ends. startDocument creates the lists and the text buffer. startElement opens a
 * placemark or remembers which SimpleData field comes next, and characters fills the buffer.
 * endElement copies the buffered text into the current placemark or files the finished placemark.
 * Subclasses change which styles are kept by replacing the map's keys after startDocument.
 */
package com.dorrario.android.atmsapp.event;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class AllEventPlacemarkHandler extends DefaultHandler {
	private static final String PLACEMARK = "Placemark";
	private static final String NAME = "name";
	private static final String SIMPLEDATA = "SimpleData";
	/**
	 * Static, so one setting made through includeImpactData(boolean) affects every handler
	 * instance, including ones already parsing; volatile lets a parse on another thread see the
	 * new value.
	 */
	private static volatile boolean includeImpactData = true;
	
	/**
	 * Keys are the style names this handler keeps; a placemark whose style has no key is dropped
	 * at its end tag.
	 */
	protected Map<String, List<EventPlacemark>> placemarkMap;
	
	private EventPlacemark currentPlacemark;
	private String simpleDataName;
	
	/**
	 * Holds all text since the last end tag, not just since the last start tag, so captured values
	 * carry surrounding whitespace that the EventPlacemark setters trim off.
	 */
	protected StringBuilder builder;
	
	public static void includeImpactData(boolean include) {
		AllEventPlacemarkHandler.includeImpactData = include;
	}
	
	@Override
    public void characters(char[] ch, int start, int length)
            throws SAXException
    {
        super.characters(ch, start, length);
        builder.append(ch,start,length);
    }
	
	@Override
	public void endElement(String uri, String localName, String name)
			throws SAXException 
	{
		super.endElement(uri, localName, name);
		
		if (currentPlacemark != null) {
			// Matching uses localName, so the parser must be namespace-aware for these names to be
			// reported.
			if (localName.equals(PLACEMARK)) {
				// An event of a type this handler does not collect is left out.
				List<EventPlacemark> events = placemarkMap.get(currentPlacemark.getStyleUrl());
				// A placemark with no EventType has a null style, for which the map holds no list,
				// so it is dropped too.
				if (events != null) events.add(currentPlacemark);
				
			} else if (localName.equals(NAME)) {
				currentPlacemark.setName(builder.toString());
				
			} else if (localName.equals(SIMPLEDATA)) {
				// simpleDataName is only non-null when this SimpleData start was the last start
				// tag seen, so text from nested or stray elements is not written into a field.
				if (simpleDataName != null) {
					if (simpleDataName.equals("EventId")) {
						// A non-numeric EventId makes setEventId throw NumberFormatException,
						// which ends the parse; the same holds for EventLaneCount, EventLatitude
						// and EventLongitude.
						currentPlacemark.setEventId(builder.toString());
						
					} else if (simpleDataName.equals("EventType")) {
						currentPlacemark.setStyleUrl(builder.toString());
						
					} else if (simpleDataName.equals("EventDesc")) {
						currentPlacemark.setDescription(builder.toString());
						
					} else if (simpleDataName.equals("EventDirection")) {
						currentPlacemark.setDirection(builder.toString());
						
					} else if (simpleDataName.equals("EventLanesAffected")) {
						currentPlacemark.setLanesAffected(builder.toString());
						
					} else if (simpleDataName.equals("EventLaneCount")) {
						currentPlacemark.setLaneCount(builder.toString());
						
					} else if (simpleDataName.equals("DateCreated")) {
						currentPlacemark.setDateCreated(builder.toString());
						
					} else if (simpleDataName.equals("LastUpdated")) {
						currentPlacemark.setLastUpdated(builder.toString());
						
					} else if (simpleDataName.equals("EventDuration")) {
						currentPlacemark.setDuration(builder.toString());
						
					} else if (simpleDataName.equals("EventClearTime")) {
						currentPlacemark.setClearTime(builder.toString());
						
					} else if (simpleDataName.equals("EventImpactId")) {
						// When impact data is off, impactId stays 0 and impactType stays null for
						// every placemark.
						if (includeImpactData) currentPlacemark.setImpactId(builder.toString());
						
					} else if (simpleDataName.equals("EventImpactType")) {
						if (includeImpactData) currentPlacemark.setImpactType(builder.toString());
						
					} else if (simpleDataName.equals("EventLatitude")) {
						currentPlacemark.setLatitude(builder.toString());
						
					} else if (simpleDataName.equals("EventLongitude")) {
						currentPlacemark.setLongitude(builder.toString());
						
					} else if (simpleDataName.equals("EventMainStreet")) {
						currentPlacemark.setMainStreet(builder.toString());
						
					} else if (simpleDataName.equals("EventCrossStreet")) {
						currentPlacemark.setCrossStreet(builder.toString());
						
					} else if (simpleDataName.equals("EventCrossStreet2")) {
						currentPlacemark.setCrossStreet2(builder.toString());
						
					} else if (simpleDataName.equals("EventLocation")) {
						currentPlacemark.setLocation(builder.toString());
						
					} else if (simpleDataName.equals("EventDetails")) {
						currentPlacemark.setDetails(builder.toString());
						
					}
				}
			}
		}
		
		// Clearing after every end tag, whether or not the text was used, keeps one element's text
		// out of the next element's value.
		builder.setLength(0);
	}

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
		
		// A fresh map per document, so lists published by an earlier parse are never appended to.
		placemarkMap = new HashMap<String, List<EventPlacemark>>();
		placemarkMap.put(EventPlacemark.CONSTRUCTION_STYLE, new ArrayList<EventPlacemark>());
		placemarkMap.put(EventPlacemark.PLANNED_EVENT_STYLE, new ArrayList<EventPlacemark>());
		placemarkMap.put(EventPlacemark.INCIDENT_STYLE, new ArrayList<EventPlacemark>());
		
		builder = new StringBuilder();
	}

	@Override
	public void endDocument() throws SAXException {
		super.endDocument();

		// Only the styles in this handler's map are replaced in the shared store, and lists for
		// other styles keep what an earlier parse published; for example, a
		// ConstructionPlacemarkHandler run replaces only the Construction list.
		for (String style : placemarkMap.keySet()) {
			EventPlacemark.setEvents(style, placemarkMap.get(style));
		}

    }
    
    @Override
    public void startElement(String uri, String localName, String name,
    		Attributes attributes) throws SAXException 
    {
    	super.startElement(uri, localName, name, attributes);
    	
    	if (localName.equals(PLACEMARK)) {
    		currentPlacemark = new EventPlacemark();
    		// Reset so a SimpleData name from the previous placemark cannot be applied to this
    		// one.
    		simpleDataName = null;
    	} else if (localName.equals(SIMPLEDATA)) {
    		// The SimpleData's name attribute selects which setter endElement calls for the
    		// buffered text.
    		simpleDataName = attributes.getValue(NAME);
    	} else {
    		simpleDataName = null;
    	}
    }
}
