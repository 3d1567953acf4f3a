/*
 * Parses a KML document into traffic congestion placemarks and line styles for one zoom level. The
 * SAX parser must call startDocument first, since it creates the lists and the text buffer that
 * the other callbacks use. characters collects element text, startElement opens a placemark or
 * style and records the name of a SimpleData element, and endElement moves the collected text into
 * the open placemark or style. At endDocument the placemark list is published under the handler's
 * zoom level and each style is saved through LineStyle.
 */
package com.dorrario.android.atmsapp.trafficcongestion;

import com.dorrario.android.atmsapp.map.LineStyle;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Parser class for the traffic congestion placemarks.
 * 
 */
public class TrafficCongestionPlacemarkHandler extends DefaultHandler 
{
	private static final String PLACEMARK = "Placemark";
    private static final String SIMPLEDATA = "SimpleData";
    private static final String DESCRIPTION = "description";
    private static final String STYLE = "Style";
    private static final String STYLE_URL = "styleUrl";
    private static final String COORDINATES = "coordinates";
    private static final String COLOR = "color";
    private static final String WIDTH = "width";
    private static final String FILL = "fill";	
    /**
     * Key under which the parsed list is stored; it comes from the constructor, not from the
     * ZoomLevel data inside the KML.
     */
    private final int zoomLevel;
    private TrafficCongestionPlacemark currentPlacemark;
    private List<TrafficCongestionPlacemark> placemarks;
    private LineStyle currentStyle;
    private List<LineStyle> styles;
    private StringBuilder builder;
    private String simpleDataName; 

    public TrafficCongestionPlacemarkHandler(int zoomLevel)
    {
    	this.zoomLevel = zoomLevel;
    }
    
    @Override
    public void characters(char[] ch, int start, int length) throws SAXException
    {
		super.characters(ch, start, length);
		// One element's text may arrive in several calls, so it is appended here and read only at
		// the element's end tag.
		builder.append(ch, start, length);
    }

    @Override
    public void endElement(String uri, String localName, String qName)
	    throws SAXException 
    {
		super.endElement(uri, localName, qName);
		
	    // Placemark elements are checked first. While a placemark is open, its elements go to this
	    // branch.
	    if (currentPlacemark != null) {
	    	if (localName.equals(PLACEMARK)) {
	    		placemarks.add(currentPlacemark);
	    		currentPlacemark = null;
	    	} else if (localName.equals(DESCRIPTION)) {
	    		currentPlacemark.setDescription(builder.toString());
	    	} else if (localName.equals(STYLE_URL)) {
	    		currentPlacemark.setStyleId(builder.toString());
	    	} else if (localName.equals(COORDINATES)) {
	    		currentPlacemark.setCoordinates(builder.toString());
	    	} else if (localName.equals(SIMPLEDATA) && (simpleDataName != null)) {
	    		if (simpleDataName.equals("OrgId")) {
	    			// These setters parse integers. Non-numeric text throws NumberFormatException,
	    			// which stops the parse before endDocument, so the cached list for this level
	    			// is not replaced.
	    			currentPlacemark.setOrgId(builder.toString());
	    		} else if (simpleDataName.equals("IntId")) {
	    			currentPlacemark.setIntId(builder.toString());
	    		} else if (simpleDataName.equals("ExtId")) {
	    			currentPlacemark.setExtId(builder.toString());
	    		} else if (simpleDataName.equals("DisplayName")) {
	    			currentPlacemark.setDisplayName(builder.toString());
	    		} else if (simpleDataName.equals("ZoomLevel")) {
	    			currentPlacemark.setZoomLevel(builder.toString());	    				    			
	    		} else if (simpleDataName.equals("TmddLinkTypeName")) {
	    			currentPlacemark.setTmddLinkTypeName(builder.toString());
	    		} else if (simpleDataName.equals("RoadwayName")) {
	    			currentPlacemark.setRoadwayName(builder.toString());
	    		} else if (simpleDataName.equals("TrafficDirection")) {
	    			currentPlacemark.setTrafficDirection(builder.toString());
	    		} else if (simpleDataName.equals("SampleTime")) {
	    			currentPlacemark.setSampleTime(builder.toString());
	    		} else if (simpleDataName.equals("LastUpdated")) {
	    			currentPlacemark.setLastUpdated(builder.toString());
	    		}
	    	}
	    } else if (currentStyle != null) {
	    	if (localName.equals(STYLE)) {
	    		// The style is added when its end tag arrives; its id is the attribute read when
	    		// the element opened.
	    		styles.add(currentStyle);
	    	} else if (localName.equals(COLOR)) {
	    		currentStyle.setColor(builder.toString());
	    	} else if (localName.equals(WIDTH)) {
	    		currentStyle.setWidth(builder.toString());
	    	} else if (localName.equals(FILL)) {
	    		currentStyle.setFill(builder.toString());
	    	}
	    }
	    // The buffer is cleared after every end tag, so it holds only text that follows the
	    // previous end tag.
	    builder.setLength(0);
    }

    @Override
    public void startDocument() throws SAXException 
    {
		super.startDocument();
		
		placemarks = new ArrayList<TrafficCongestionPlacemark>();
		styles = new ArrayList<LineStyle>();
		builder = new StringBuilder();
    }

    @Override
    public void endDocument() throws SAXException
    {
    	super.endDocument();
    	
    	// This replaces any earlier list for this level. The overlay treats a non-null list as
    	// loaded and draws it instead of requesting the file again.
    	TrafficCongestionPlacemark.setPlacemarks(zoomLevel, placemarks);
    	for (LineStyle s : styles) {
    		LineStyle.saveStyle(s);
    	}
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes)
	    throws SAXException
    {
		super.startElement(uri, localName, qName, attributes);

	    if (localName.equals(PLACEMARK)) {
	    	this.currentPlacemark = new TrafficCongestionPlacemark();
	    	this.simpleDataName = null;
	    } else if (localName.equals(STYLE)) {
	    	this.currentStyle = new LineStyle();
	    	String id = attributes.getValue("id");
	    	this.currentStyle.setId(id);   
	    	this.simpleDataName = null;
	    } else if (localName.equals(SIMPLEDATA)) {
	    	// The name is kept only while SimpleData is the latest opened element; the start of
	    	// any other element sets it back to null.
	    	this.simpleDataName = attributes.getValue("name");
	    } else {
	    	this.simpleDataName = null;
	    }   
    }
}
