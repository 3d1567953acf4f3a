/*
 * Builds a list of ImsEventPlacemark objects from a SAX stream of event records and, when the
 * document ends, hands the list to the static ImsEventPlacemark.setPlacemarks. The shared builder
 * collects character data between tags and is emptied at every start and end tag, so each field's
 * end tag reads only its own text. A start tag named "event" opens a new placemark, field end tags
 * fill it, and the matching end tag appends it to the list and closes it. Field tags seen while no
 * event is open are ignored.
 */
package com.dorrario.android.atmsapp.imsevent;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ImsEventPlacemarkHandler extends DefaultHandler
{
    /**
     * Created fresh by startDocument, which must run before any other callback; the same holds for
     * builder, which characters appends to.
     */
    private List<ImsEventPlacemark> placemarks;
    private StringBuilder builder;

    /**
     * Non-null only between an event's start and end tags; endElement uses it to decide whether a
     * field tag belongs to an event.
     */
    private ImsEventPlacemark currentPlacemark;

    private static final String EVENT_DATA = "event";

    /**
     * SAX may split one text node over several calls, so the chunks are appended rather than
     * assigned.
     */
    public void characters(char[] ch, int start, int length) throws SAXException
    {
        super.characters(ch, start, length);
        builder.append(ch, start, length);
    }

    public void startDocument() throws SAXException
    {
        super.startDocument();

        placemarks = new ArrayList<ImsEventPlacemark>();
        builder = new StringBuilder();
    }

    public void endDocument() throws SAXException
    {
        super.endDocument();
        ImsEventPlacemark.setPlacemarks(placemarks);
    }

    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException
    {
        super.startElement(uri, localName, qName, attributes);
        // The comparison here is case-sensitive, whereas endElement matches tag names ignoring
        // case.
        if(localName.equals(EVENT_DATA) == true)
            currentPlacemark = new ImsEventPlacemark();
        // Drops the text between tags, such as indentation, so a field's value starts at its own
        // start tag.
        builder.setLength(0);
    }

    public void endElement(String uri, String localName, String qName) throws SAXException
    {
        super.endElement(uri, localName, qName);

        if(currentPlacemark != null)
        {
            // Closing the event stores it and clears currentPlacemark, so later field tags are
            // ignored until the next event starts.
            if(localName.equalsIgnoreCase(EVENT_DATA))
            {
                placemarks.add(currentPlacemark);
                currentPlacemark = null;
            }
            else if(localName.equalsIgnoreCase("id"))
                currentPlacemark.setId(builder.toString());
            else if(localName.equalsIgnoreCase("notes"))
                currentPlacemark.setNotes(builder.toString());
            else if(localName.equalsIgnoreCase("mainStreet"))
                currentPlacemark.setMainStreet(builder.toString());
            else if(localName.equalsIgnoreCase("crossStreet"))
                currentPlacemark.setCrossStreet(builder.toString());
            else if(localName.equalsIgnoreCase("eventType"))
                currentPlacemark.setEventType(builder.toString());
            else if(localName.equalsIgnoreCase("start"))
                currentPlacemark.setStartTime(builder.toString());
            else if(localName.equalsIgnoreCase("end"))
                currentPlacemark.setEndTime(builder.toString());
            else if(localName.equalsIgnoreCase("laneCount"))
                currentPlacemark.setLaneCount(builder.toString());
            else if(localName.equalsIgnoreCase("latitude"))
                currentPlacemark.setLatitude(builder.toString());
            else if(localName.equalsIgnoreCase("longitude"))
                currentPlacemark.setLongitude(builder.toString());
            else if(localName.equalsIgnoreCase("isPlanned"))
                currentPlacemark.setPlannedEvent(builder.toString());
            else if(localName.equalsIgnoreCase("isDaily"))
                currentPlacemark.setDaily(builder.toString());
        }

        // Cleared here too, so the enclosing element's end tag does not see the last field's text.
        builder.setLength(0);
    }
}
