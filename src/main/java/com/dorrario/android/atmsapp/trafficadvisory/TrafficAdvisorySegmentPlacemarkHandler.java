package com.dorrario.android.atmsapp.trafficadvisory;

import com.dorrario.android.atmsapp.map.LineStyle;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * This SAX XML handler handles KML XML Documents with Placemark elements 
 * that carry an id attribute and specify <styleUrl> and <coordinates>, and Style elements 
 * with an id attribute and <color>, <width>, and <fill> sub-elements.
 */
public class TrafficAdvisorySegmentPlacemarkHandler extends DefaultHandler
{
	/**
	 * Element names are compared case-sensitively with equals.
	 */
	private static final String PLACEMARK = "Placemark";
	private static final String STYLE = "Style";
	private static final String STYLE_URL = "styleUrl";
	private static final String COLOR = "color";
	private static final String COORDINATES = "coordinates";
	private static final String WIDTH = "width";
	private static final String FILL = "fill";
	
	private StringBuilder builder;
	private List<TrafficAdvisorySegmentPlacemark> placemarks;
	private List<LineStyle> styles;
	private LineStyle currentStyle = null;
	private TrafficAdvisorySegmentPlacemark currentPlacemark = null;
	
	@Override
	public void characters(char[] ch, int start, int length)
		throws SAXException
	{
		super.characters(ch, start, length);
		builder.append(ch, start, length);
	}

	@Override
	public void startDocument() 
		throws SAXException
	{
		super.startDocument();
		placemarks = new ArrayList<TrafficAdvisorySegmentPlacemark>();
		styles = new ArrayList<LineStyle>();
		builder = new StringBuilder();
	}

	@Override
	public void endDocument()
		throws SAXException
	{
		// Styles are saved before the placemarks are published, so the styles that placemarks
		// refer to by styleUrl are stored first.
		super.endDocument();
		
		//persist all Styles
		for(LineStyle style : styles)
			LineStyle.saveStyle(style);
		
		//persist all placemarks
		TrafficAdvisorySegmentPlacemark.setAllPlacemarks(placemarks);
	}
	
	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) 
		throws SAXException
	{
		super.startElement(uri, localName, qName, attributes);
		
		// A new Placemark clears any open Style, so the placemark branch below takes the leaf
		// elements.
		if(localName.equals(PLACEMARK))
		{
			currentPlacemark = new TrafficAdvisorySegmentPlacemark();
			// The id comes from the Placemark's id attribute, not from a child element.
			currentPlacemark.setId(attributes.getValue("id"));
			currentStyle = null;
		}//placemark
		else if(localName.equals(STYLE))
		{
			currentStyle = new LineStyle();
			// This id is what a placemark's styleUrl refers to once its "#" is removed.
			currentStyle.setId(attributes.getValue("id"));
		}//style
	}

	@Override
	public void endElement(String uri, String localName, String qName)
		throws SAXException
	{
		super.endElement(uri, localName, qName);
		
		// While a placemark is open, the placemark branch is checked first and the style branch is
		// skipped.
		if(currentPlacemark != null)
		{
			//Placemark
			if(localName.equals(PLACEMARK))
			{
				placemarks.add(currentPlacemark);
				currentPlacemark = null;
			}
			//StyleURL
			else if(localName.equals(STYLE_URL))
				currentPlacemark.setStyleUrl(builder.toString());
			//Coordinates
			else if(localName.equals(COORDINATES))
				currentPlacemark.setCoordinates(builder.toString());
		}//Placemark
		else if(currentStyle != null)
		{
			//Style
			if(localName.equals(STYLE))
				styles.add(currentStyle);
			else if(localName.equals(COLOR))
				currentStyle.setColor(builder.toString());
			else if(localName.equals(WIDTH))
				currentStyle.setWidth(builder.toString());
			else if(localName.equals(FILL))
				currentStyle.setFill(builder.toString());
		}//style
		
		// Cleared at every end tag, so each element's text contains only what followed the
		// previous end tag.
		builder.setLength(0);//clear the buffer
	}
}//TrafficAdvisorySegmentPlacemarkHandler
