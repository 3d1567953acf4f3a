/*
 * Turns SAX events from the RWIS feed into RWISPlacemark stations and RWISGroup groups, then swaps
 * both shared lists in when the document ends. startDocument has to run before any other callback,
 * because it creates the lists and the text buffer. characters fills the buffer, and endElement
 * reads it and always clears it. startElement decides which object the current Placemark fills.
 * endElement sends each SimpleData text, chosen by its name attribute, to the matching setter, and
 * adds the object to its list when the Placemark closes.
 */
package com.dorrario.android.atmsapp.rwis;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler for the RWIS KML. Each Placemark's SchemaData schemaUrl makes it a reporting group
 * ("#ReportingGroupId", whose id is the Placemark's id attribute) or a station ("#RWISStationId").
 * Both lists are published once the document ends.
 */
public class RWISPlacemarkHandler extends DefaultHandler
{
    private static final String PLACEMARK = "Placemark";
    private static final String COORDINATES = "coordinates";
    private static final String SCHEMADATA = "SchemaData";
    private static final String SIMPLEDATA = "SimpleData";

    /**
     * endElement checks currentGroup before currentPlacemark, so if one Placemark sets both, its
     * fields go only to the group.
     */
    private RWISGroup currentGroup;
    private RWISPlacemark currentPlacemark;
    private List<RWISGroup> groups;
    private List<RWISPlacemark> placemarks;
    /**
     * The Placemark's id attribute, held from its start tag until a "#ReportingGroupId" SchemaData
     * copies it into the group; null when the attribute is absent.
     */
    private String placemarkId;
    /**
     * The name attribute of the open SimpleData, or null once any other element starts, so only
     * SimpleData text reaches a setter.
     */
    private String simpleDataName;
    /**
     * Text gathered since the last closing tag; endElement reads it and then empties it.
     */
    private StringBuilder builder;

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        super.characters(ch, start, length);
        // SAX may deliver one text node in several calls, so the chunks are appended and read
        // whole at the closing tag.
        builder.append(ch, start, length);
    }

    @Override
    public void startDocument() throws SAXException {
        super.startDocument();

        placemarks = new ArrayList<RWISPlacemark>();
        groups = new ArrayList<RWISGroup>();
        builder = new StringBuilder();
    }

    @Override
    public void endDocument() throws SAXException {
        super.endDocument();

        // The lists are published only here, so readers keep the previous lists until a whole
        // document has been read.
        RWISPlacemark.setAllPlacemarks(placemarks);
        RWISGroup.setAllGroups(groups);
    }

    @Override
    public void startElement(String uri, String localName, String qName,
                             Attributes attributes) throws SAXException {
        super.startElement(uri, localName, qName, attributes);

        if (localName.equals(PLACEMARK)) {
            // The id is kept now because the SchemaData that creates the group comes later in the
            // same Placemark.
            placemarkId = attributes.getValue("id");
            // Clearing both objects means a Placemark with no recognised schemaUrl leaves both
            // null, and endElement then ignores all of its children.
            currentPlacemark = null;
            currentGroup = null;
            simpleDataName = null;
        } else if (localName.equals(SCHEMADATA)) {
            String schemaUrl = attributes.getValue("schemaUrl");
            if ("#ReportingGroupId".equals(schemaUrl)) {
                currentGroup = new RWISGroup();
                currentGroup.setId(placemarkId);
            } else if ("#RWISStationId".equals(schemaUrl)) {
                // A station takes no id from the Placemark; its trimmed DisplayName serves as its
                // content item id.
                currentPlacemark = new RWISPlacemark();
            }
        } else if (localName.equals(SIMPLEDATA)) {
            // For example, name="WindSpeed" makes the closing SimpleData tag call setWindSpeed.
            simpleDataName = attributes.getValue("name");
        } else {
            // Any other start tag clears the name, so a closing SimpleData tag whose name was
            // cleared sets nothing.
            simpleDataName = null;
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        super.endElement(uri, localName, qName);

        // When neither object is open, as outside a Placemark, closing tags only clear the buffer.
        if (currentGroup != null) {
            if (localName.equals(PLACEMARK)) {
                // A group is added only when its Placemark closes, after all of its SimpleData
                // values are set.
                groups.add(currentGroup);
                currentGroup = null;
            } else if (localName.equals(SIMPLEDATA) && simpleDataName != null) {
                if (simpleDataName.equals("DisplayName")) {
                    currentGroup.setDisplayName(builder.toString());
                } else if (simpleDataName.equals("DisplayOrder")) {
                    currentGroup.setDisplayOrder(builder.toString());
                } else if (simpleDataName.equals("LastUpdated")) {
                    currentGroup.setLastUpdated(builder.toString());
                }
            }
        } else if (currentPlacemark != null) {
            if (localName.equals(PLACEMARK)) {
                placemarks.add(currentPlacemark);
                currentPlacemark = null;
            } else if (localName.equals(COORDINATES)) {
                // setCoordinates expects "longitude,latitude"; text with a third value such as
                // altitude splits into three parts and sets both to 0.
                currentPlacemark.setCoordinates(builder.toString());
            } else if (localName.equals(SIMPLEDATA) && simpleDataName != null) {
                if (simpleDataName.equals("DisplayName")) {
                    currentPlacemark.setDisplayName(builder.toString());
                } else if (simpleDataName.equals("ReportingGroupId")) {
                    // This and the wind number setters use Integer.parseInt, so non-numeric text
                    // throws NumberFormatException out of endElement.
                    currentPlacemark.setReportingGroupId(builder.toString());
                } else if (simpleDataName.equals("AirTemperature")) {
                    // When a station has no AirTemperature value, its default "N/A" stays.
                    currentPlacemark.setAirTemperature(builder.toString());
                } else if (simpleDataName.equals("WindSpeed")) {
                    currentPlacemark.setWindSpeed(builder.toString());
                } else if (simpleDataName.equals("WindGust")) {
                    currentPlacemark.setWindGust(builder.toString());
                } else if (simpleDataName.equals("WindDirection")) {
                    currentPlacemark.setWindDirection(builder.toString());
                } else if (simpleDataName.equals("WindDirectionDegrees")) {
                    currentPlacemark.setWindDirectionDegrees(builder.toString());
                } else if (simpleDataName.equals("LastUpdated")) {
                    currentPlacemark.setLastUpdated(builder.toString());
                }
            }
        }

        // Reset on every closing tag, so text never leaks into the next field.
        builder.setLength(0);
    }
}
