/*
 * Parses a KML document with SAX into a list of Placemark objects, each holding its name, style
 * URL, Point coordinates and ExtendedData, SchemaData and SimpleData values. The handler keeps one
 * current object per nesting level: start tags create them and read their attributes, and end tags
 * attach each finished object to its parent and clear the slot. The shared builder is emptied at
 * each start tag, so an end tag reads the text since the most recent start tag. Tags are matched
 * case-sensitively on localName, which SAX fills only when the parser is namespace aware.
 */
package com.dorrario.android.atmsapp.kml;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class BaseKMLHandler extends DefaultHandler
{
    /**
     * Null until startDocument runs; getPlacemarks returns the list built by the most recent
     * parse, in document order.
     */
    private List<Placemark> placemarks = null;
    private StringBuilder builder = null;

    private Placemark currentPlacemark = null;
    /**
     * The current fields hold the object opened at each nesting level, from Point down to
     * SimpleData; each is set at its start tag and reset to null once its end tag attaches it to
     * the enclosing object.
     */
    private Point currentPoint = null;
    private ExtendedData currentExtendedData = null;
    private SchemaData currentSchemaData = null;
    private SimpleData currentSimpleData = null;

    private static final String KML_COORDINATES = "coordinates";
    private static final String KML_EXTENDEDDATA = "ExtendedData";
    private static final String KML_ID = "id";
    private static final String KML_NAME = "name";
    private static final String KML_PLACEMARK = "Placemark";
    private static final String KML_POINT = "Point";
    private static final String KML_SCHEMADATA = "SchemaData";
    private static final String KML_SCHEMAURL = "schemaUrl";
    private static final String KML_SIMPLEDATA = "SimpleData";
    private static final String KML_STYLEURL = "styleUrl";

    public BaseKMLHandler()
    {
        super();
    }

    public List<Placemark> getPlacemarks()
    {
        return placemarks;
    }

    public void characters(char[] ch, int start, int length) throws SAXException
    {
        super.characters(ch, start, length);
        builder.append(ch, start, length);
    }

    public void startDocument() throws SAXException
    {
        super.startDocument();

        placemarks = new ArrayList<Placemark>();
        builder = new StringBuilder();

        // Reset so a handler reused for a second document does not carry objects left open by the
        // first.
        currentPlacemark = null;
        currentPoint = null;
        currentExtendedData = null;
        currentSchemaData = null;
        currentSimpleData = null;
    }

    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException
    {
        super.startElement(uri, localName, qName, attributes);
        String value = null;

        // Cleared before every element, so for a name element holding Bank the end tag reads Bank
        // and not indentation or text from earlier siblings.
        builder.setLength(0);

        if(localName.equals(KML_PLACEMARK) == true)
        {
            currentPlacemark = new Placemark();
            // The id attribute is optional; without it the placemark's id stays null and
            // getIdAsInt yields 0.
            if((value = attributes.getValue(KML_ID)) != null)
                currentPlacemark.setId(value);
        }
        else if(localName.equals(KML_POINT) == true)
        {
            currentPoint = new Point();
        }
        else if(localName.equals(KML_EXTENDEDDATA) == true)
        {
            currentExtendedData = new ExtendedData();
        }
        else if(localName.equals(KML_SCHEMADATA) == true)
        {
            currentSchemaData = new SchemaData();
            if((value = attributes.getValue(KML_SCHEMAURL)) != null)
                currentSchemaData.setSchemaUrl(value);
        }
        else if(localName.equals(KML_SIMPLEDATA) == true)
        {
            currentSimpleData = new SimpleData();
            if((value = attributes.getValue(KML_NAME)) != null)
                currentSimpleData.setName(value);
        }
    }

    public void endElement(String uri, String localName, String qName) throws SAXException
    {
        super.endElement(uri, localName, qName);
        if(localName.equals(KML_PLACEMARK) == true)
        {
            placemarks.add(currentPlacemark);
            currentPlacemark = null;
        }
        else if(localName.equals(KML_NAME) == true)
        {
            // A name or styleUrl outside a Placemark, such as a Document's name, is ignored
            // because no placemark is open.
            if(currentPlacemark != null)
                currentPlacemark.setName(builder.toString());
        }
        else if(localName.equals(KML_STYLEURL) == true)
        {
            if(currentPlacemark != null)
                currentPlacemark.setStyleUrl(builder.toString());
        }
        else if(localName.equals(KML_POINT) == true)
        {
            if(currentPoint != null)
            {
                // A Point outside a Placemark is not attached, and currentPoint keeps it until the
                // next Point start tag replaces it.
                if(currentPlacemark != null)
                {
                    currentPlacemark.setPoint(currentPoint);
                    currentPoint = null;
                }
            }
        }
        else if(localName.equals(KML_COORDINATES) == true)
        {
            // Coordinates arrive as text such as -122.08,37.42; Point.setCoordinates turns them
            // into integer microdegrees.
            if(currentPoint != null)
                currentPoint.setCoordinates(builder.toString());
        }
        else if(localName.equals(KML_EXTENDEDDATA) == true)
        {
            if(currentPlacemark != null)
            {
                // Collections are created on first use, so a placemark with no ExtendedData keeps
                // a null collection rather than an empty list.
                if(currentPlacemark.getExtendedDataCollection() == null)
                    currentPlacemark.setExtendedDataCollection(new ArrayList<ExtendedData>());
                currentPlacemark.getExtendedDataCollection().add(currentExtendedData);
                currentExtendedData = null;
            }
        }
        else if(localName.equals(KML_SCHEMADATA) == true)
        {
            if(currentExtendedData != null)
            {
                if(currentExtendedData.getSchemaDataCollection() == null)
                    currentExtendedData.setSchemaDataCollection(new ArrayList<SchemaData>());
                currentExtendedData.getSchemaDataCollection().add(currentSchemaData);
                currentSchemaData = null;
            }
        }
        else if(localName.equals(KML_SIMPLEDATA) == true)
        {
            if(currentSimpleData != null)
            {
                if(currentSchemaData != null)
                {
                    // The value is read from the builder here, at the end tag, because SimpleData
                    // text is complete only after all its characters callbacks.
                    currentSimpleData.setValue(builder.toString());

                    if(currentSchemaData.getSimpleDataCollection() == null)
                        currentSchemaData.setSimpleDataCollection(new ArrayList<SimpleData>());
                    currentSchemaData.getSimpleDataCollection().add(currentSimpleData);
                    currentSimpleData = null;
                }
            }
        }
    }
}
