/*
 * SAX callbacks that turn a document of link elements into ArterialLinkPlacemark objects and
 * publish them as the shared list when parsing ends. startDocument must run first, because it
 * creates the text buffer and the list that the other callbacks use. A link start tag opens a new
 * placemark. Each child's end tag passes the buffered text to the matching setter, with names
 * matched case-insensitively, and the link end tag appends the placemark. endDocument hands the
 * whole list to ArterialLinkPlacemark.setPlacemarks at once.
 */
package com.dorrario.android.atmsapp.tcs.arteriallinks;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ArterialLinkPlacemarkHandler extends DefaultHandler
{
    private static final String LINK = "link";

    //XML StringBuilder and currently parsed objects
    private StringBuilder builder;
    private ArrayList<ArterialLinkPlacemark> placemarks;
    /**
     * Null outside a link element, so child tags met outside one are ignored by endElement.
     */
    private ArterialLinkPlacemark currentPlacemark;

    public void characters(char[] ch, int start, int length) throws SAXException
    {
        super.characters(ch, start, length);
        // Text collects from the last start or end tag to the next one. Because the buffer is
        // cleared at every tag, a leaf element sees only its own text.
        builder.append(ch, start, length);
    }

    public void startDocument() throws SAXException
    {
        super.startDocument();
        placemarks = new ArrayList<ArterialLinkPlacemark>();
        builder = new StringBuilder();
    }

    public void endDocument() throws SAXException
    {
        super.endDocument();
        // The list is published only here, so readers never see a partly parsed set; if parsing
        // throws before the end, the previously published placemarks stay in place.
        ArterialLinkPlacemark.setPlacemarks(placemarks);

    }

    public void startElement(String uri, String localName, String qName,
            Attributes attributes) throws SAXException
    {
        super.startElement(uri, localName, qName, attributes);
        if (localName.equalsIgnoreCase(LINK))
            currentPlacemark = new ArterialLinkPlacemark();
        builder.setLength(0);//drop the text between tags, such as indentation
    }

    public void endElement(String uri, String localName, String qName)
            throws SAXException
    {
        super.endElement(uri, localName, qName);
        // The setters parse the raw text, id as decimal and colors as hexadecimal, so a malformed
        // value throws NumberFormatException and stops the parse before anything is published.
        if (currentPlacemark != null)
        {
            if (localName.equalsIgnoreCase(LINK))//Placemark is complete, add it
            {
                placemarks.add(currentPlacemark);
                currentPlacemark = null;
            }
            else if(localName.equalsIgnoreCase("id"))
            	currentPlacemark.setId(builder.toString());
            else if(localName.equalsIgnoreCase("description"))
            	currentPlacemark.setDescription(builder.toString());
            else if(localName.equalsIgnoreCase("coordinates"))
            	currentPlacemark.setCoordinates(builder.toString());
            else if(localName.equalsIgnoreCase("volumeStatusColor"))
            	currentPlacemark.setVolumeStatusColor(builder.toString());
            else if(localName.equalsIgnoreCase("occupancyStatusColor"))
            	currentPlacemark.setOccupancyStatusColor(builder.toString());
            else if(localName.equalsIgnoreCase("speedStatusColor"))
            	currentPlacemark.setSpeedStatusColor(builder.toString());
        }
        builder.setLength(0);//clear the buffer
    }
}
