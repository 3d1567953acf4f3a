/*
 * Streams KML through SAX callbacks into camera objects. startDocument creates a fresh list and
 * text buffer, and startElement opens a VCSPlacemark on each Placemark and remembers the name
 * attribute of a SimpleData. endElement copies the buffered text into the matching setter and
 * files the finished placemark, and endDocument publishes the list to VCSPlacemark. The shared
 * state is the current placemark, the SimpleData name and one buffer that every end tag reads and
 * then empties.
 */
package com.dorrario.android.atmsapp.camera;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * XML SAX Handler to parse camera KML: each Placemark holds a Point and SimpleData fields.
 */
public class VCSPlacemarkHandler extends DefaultHandler {
    private static final String PLACEMARK = "Placemark";
    private static final String SIMPLEDATA = "SimpleData";
    private static final String COORDINATES = "coordinates";

    private VCSPlacemark currentPlacemark;
    private List<VCSPlacemark> placemarks;
    /**
     * Not reset at start tags, so it also holds whitespace between the previous end tag and this
     * one; the setters trim it away.
     */
    private StringBuilder builder;
    private String simpleDataName;

    @Override
    public void characters(char[] ch, int start, int length)
            throws SAXException {
        super.characters(ch, start, length);
        builder.append(ch, start, length);
    }

    @Override
    public void endElement(String uri, String localName, String name)
            throws SAXException {
        super.endElement(uri, localName, name);
        // Elements outside a Placemark are skipped.
        if (this.currentPlacemark != null) {
            // Element names are matched by localName, which SAX leaves empty unless the parser is
            // namespace-aware, so such a parser is required.
            if (localName.equals(PLACEMARK)) {
                placemarks.add(currentPlacemark);
                this.currentPlacemark = null;
            }
            else if (localName.equals(COORDINATES)) {
                // Matches a coordinates element at any depth inside the Placemark, such as inside
                // its Point.
                this.currentPlacemark.setCoordinates(builder.toString());
            }
            else if (localName.equals(SIMPLEDATA) && simpleDataName != null) {
                // Names not listed are ignored, and a repeated name overwrites the earlier value,
                // so the last one wins.
                if (simpleDataName.equals("ExtId")) {
                    this.currentPlacemark.setExtId(builder.toString());
                }
                else if (simpleDataName.equals("DisplayName")) {
                    this.currentPlacemark.setDisplayName(builder.toString());
                }
                else if (simpleDataName.equals("TrafficDirection")) {
                    this.currentPlacemark.setTrafficDirection(builder.toString());
                }
                else if (simpleDataName.equals("ImageUrl")) {
                    this.currentPlacemark.setImageUrl(builder.toString());
                }
                else if (simpleDataName.equals("VideoUrl")) {
                    this.currentPlacemark.setVideoUrl(builder.toString());
                }
                else if (simpleDataName.equals("LastUpdated")) {
                    this.currentPlacemark.setLastUpdated(builder.toString());
                }
            }
        }
        // Runs after every end tag, inside a Placemark or not, so the next end tag sees only text
        // that came after this one.
        builder.setLength(0);
    }

    @Override
    public void startDocument() throws SAXException {
        super.startDocument();
        placemarks = new ArrayList<VCSPlacemark>();
        builder = new StringBuilder();
    }

    @Override
    public void endDocument() throws SAXException {
        super.endDocument();
        // Publishes the whole list at the end of the document, replacing the previous one.
        VCSPlacemark.setAllVCSPlacemarks(placemarks);
    }

    @Override
    public void startElement(String uri, String localName, String name,
                             Attributes attributes) throws SAXException {
        super.startElement(uri, localName, name, attributes);
        if (localName.equals(PLACEMARK)) {
            this.currentPlacemark = new VCSPlacemark();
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
