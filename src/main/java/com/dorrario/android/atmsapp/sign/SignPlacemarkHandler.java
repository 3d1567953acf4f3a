/*
 * Parses the sign KML with SAX into a new list of SignPlacemark objects and installs that list as
 * the shared set when the document ends. Element text collects in a single builder that every end
 * tag consumes and clears. A Placemark start tag creates the current placemark, and the name
 * attribute of a SimpleData start tag picks the setter that receives its text when the tag closes.
 * The placemark joins the list at its own closing tag, after its nested fields have been set.
 */
package com.dorrario.android.atmsapp.sign;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * XML SAX Handler to parse sign XML.
 */
public class SignPlacemarkHandler extends DefaultHandler {
    private static final String PLACEMARK = "Placemark";
    private static final String SIMPLEDATA = "SimpleData";
    private static final String COORDINATES = "coordinates";
    private static final String STYLE_URL = "styleUrl";

    /**
     * Null until the first Placemark opens, so styleUrl, coordinates and SimpleData elements
     * before it are ignored.
     */
    private SignPlacemark currentPlacemark;
    private List<SignPlacemark> placemarks;
    private StringBuilder builder;
    /**
     * Holds a value only while the latest start tag was SimpleData; any other start tag clears it.
     */
    private String simpleDataName;

    @Override
    public void characters(char[] ch, int start, int length)
            throws SAXException {
        super.characters(ch, start, length);
        // SAX may split one text node across several calls, so the pieces are appended rather than
        // assigned.
        builder.append(ch, start, length);
    }

    @Override
    public void endElement(String uri, String localName, String name)
            throws SAXException {
        super.endElement(uri, localName, name);
        if (this.currentPlacemark != null){
            if (localName.equals(PLACEMARK)) {
                placemarks.add(currentPlacemark);
            }
            else if (localName.equals(STYLE_URL)) {
                this.currentPlacemark.setStyleUrl(builder.toString());
            }
            else if (localName.equals(COORDINATES)) {
                this.currentPlacemark.setCoordinates(builder.toString());
            }
            else if (localName.equals(SIMPLEDATA) && simpleDataName != null) {
                if (simpleDataName.equals("OrgId")) {
                    this.currentPlacemark.setOrgId(builder.toString());
                }
                else if (simpleDataName.equals("IntId")) {
                    this.currentPlacemark.setIntId(builder.toString());
                }
                else if (simpleDataName.equals("ExtId")) {
                    this.currentPlacemark.setExtId(builder.toString());
                }
                else if (simpleDataName.equals("DisplayName")) {
                    this.currentPlacemark.setDisplayName(builder.toString());
                }
                else if (simpleDataName.equals("ZoomLevel")) {
                    this.currentPlacemark.setZoomLevel(builder.toString());
                }
                else if (simpleDataName.equals("DropNumber")) {
                    this.currentPlacemark.setDropNumber(builder.toString());
                }
                else if (simpleDataName.equals("IsOnline")) {
                    this.currentPlacemark.setOnline(builder.toString());
                }
                else if (simpleDataName.equals("ImageUrl")) {
                    this.currentPlacemark.setImageUrl(builder.toString());
                }
                else if (simpleDataName.equals("TrafficDirection")) {
                    this.currentPlacemark.setTrafficDirection(builder.toString());
                }
                else if (simpleDataName.equals("RotationAngleDegrees")) {
                    // The only field whose bad text does not abort the parse, because its setter
                    // catches the parse error.
                    this.currentPlacemark.setRotationAngleDegrees(builder.toString());
                }
                else if (simpleDataName.equals("CurrentMessage")) {
                    this.currentPlacemark.setCurrentMessage(builder.toString());
                }
                else if (simpleDataName.equals("MessageStartTime")) {
                    this.currentPlacemark.setMessageStartTime(builder.toString());
                }
                else if (simpleDataName.equals("MessageEndTime")) {
                    this.currentPlacemark.setMessageEndTime(builder.toString());
                }
                else if (simpleDataName.equals("LastUpdated")) {
                    this.currentPlacemark.setLastUpdated(builder.toString());
                }
            }
        }
        // Cleared after every end tag, so a child's text never reaches its parent. Whitespace
        // between a start tag and a nested start tag is still in the builder when the inner
        // element closes, and the setters' trim removes it.
        builder.setLength(0);
    }

    @Override
    public void startDocument() throws SAXException {
        super.startDocument();
        // Fresh per document, so results from an earlier parse are never mixed in.
        placemarks = new ArrayList<SignPlacemark>();
        builder = new StringBuilder();
    }

    @Override
    public void endDocument() throws SAXException {
        super.endDocument();
        // Replaces the shared list as a whole, so readers never see one that is partly built.
        SignPlacemark.setAllSignPlacemarks(placemarks);
    }

    /**
     * Called on opening tags. Starts a new placemark on <Placemark> and
     * records the name attribute of <SimpleData> elements.
     */
    @Override
    public void startElement(String uri, String localName, String name,
                             Attributes attributes) throws SAXException {
        super.startElement(uri, localName, name, attributes);
        if (localName.equals(PLACEMARK)) {
            this.currentPlacemark = new SignPlacemark();
            this.simpleDataName = null;
        }
        else if (localName.equals(SIMPLEDATA)) {
            this.simpleDataName = attributes.getValue("name");
        }
        else {
            this.simpleDataName = null;
        }
    }
}
