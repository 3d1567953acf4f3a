/*
 * A SAX handler that turns a placemark document into TATSPlacemark objects and LineStyle
 * definitions. startDocument resets the state, characters collects text, and endElement hands the
 * text gathered since the previous end tag to whichever placemark or style is open. At endDocument
 * the placemarks are published into TATSPlacemark's slot for the index given at construction and
 * each style is saved through LineStyle.saveStyle, where the overlay reads them afterwards.
 */
package com.dorrario.android.atmsapp.tats;

import com.dorrario.android.atmsapp.map.LineStyle;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class TATSPlacemarkHandler extends DefaultHandler {
    private static final String PLACEMARK = "Placemark";
    private static final String STYLE = "Style";
    private static final String STYLE_URL = "styleUrl";
    private static final String COLOR = "color";
    private static final String WIDTH = "width";
    private static final String FILL = "fill";
    private static final String COORDINATES = "coordinates";
    protected List<TATSPlacemark> placemarks;
    protected List<LineStyle> styles;
    private TATSPlacemark currentPlacemark;
    private LineStyle currentStyle;
    /**
     * Text since the last end tag; it also holds whitespace from between tags, which is why the
     * setters trim.
     */
    private StringBuilder builder;
    private byte inventoryIndex;

    public TATSPlacemarkHandler(final byte inventoryIdx) {
        this.inventoryIndex = inventoryIdx;
    }

    @Override
    public void startElement(final String uri, final String localName, final String qName, final Attributes attributes) throws SAXException {
        super.startElement(uri, localName, qName, attributes);
        // Tests localName, so these matches rely on the parser reporting local names.
        if (localName.equals(PLACEMARK)) {
            this.currentPlacemark = new TATSPlacemark();
            // Starting a placemark drops any open style so the fields that follow go to the
            // placemark.
            this.currentStyle = null;
        } else if (localName.equals(STYLE)) {
            this.currentStyle = new LineStyle();
            // Becomes the style's id; null if the attribute is missing.
            final String id = attributes.getValue("id");
            this.currentStyle.setId(id);
        }
    }

    @Override
    public void startDocument() throws SAXException
    {
        super.startDocument();
        // Fresh lists per document, so reusing the handler doesn't mix in an earlier parse.
        this.placemarks = new ArrayList<TATSPlacemark>();
        this.styles = new ArrayList<LineStyle>();
        this.builder = new StringBuilder();
    }

    @Override
    public void characters(final char[] ch, final int start, final int length) throws SAXException
    {
        super.characters(ch, start, length);
        this.builder.append(ch, start, length);
    }

    @Override
    public void endElement(final String uri, final String localName, final String qName)
            throws SAXException {
        super.endElement(uri, localName, qName);
        // While a placemark is open, closing tags are read as placemark fields, never as style
        // fields.
        if (this.currentPlacemark != null) {
            if (localName.equals(PLACEMARK)) {
                this.placemarks.add(this.currentPlacemark);
                this.currentPlacemark = null;
            } else if (localName.equals(STYLE_URL)) {
                this.currentPlacemark.setStyleUrl(this.builder.toString());
            } else if (localName.equals(COORDINATES)) {
                this.currentPlacemark.setCoordinates(this.builder.toString());
            }
        }
        else if (this.currentStyle != null) {
            if (localName.equals(STYLE)) {
                this.styles.add(this.currentStyle);
            } else if (localName.equals(COLOR)) {
                this.currentStyle.setColor(this.builder.toString());
            } else if (localName.equals(WIDTH)) {
                this.currentStyle.setWidth(this.builder.toString());
            } else if (localName.equals(FILL)) {
                this.currentStyle.setFill(this.builder.toString());
            }
        }
        // Cleared after every end tag, including unmatched ones, so each field sees only its own
        // text.
        this.builder.setLength(0);
    }

    @Override
    public void endDocument() throws SAXException
    {
        super.endDocument();
        // Published only when the document ends, so a parse that fails midway leaves the slot's
        // previous list in place.
        TATSPlacemark.setPlacemarks(this.inventoryIndex, this.placemarks);
        for (final LineStyle style : this.styles) {
            LineStyle.saveStyle(style);
        }
    }
    
}
