/*
 * Reads travel advisory KML as a SAX stream. startElement picks a holder object for each Placemark
 * from its SchemaData schemaUrl. characters gathers text into one buffer, and endElement files
 * that text under the matching SimpleData name, then adds the holder to its list when the
 * Placemark closes. endDocument decides whether the current time is out of season and publishes
 * the season, groups and segment placemarks through static setters. All state lives in the handler
 * instance, and startDocument must run first because it creates the buffer and both lists.
 */
package com.dorrario.android.atmsapp.traveladvisoryweather;

import com.dorrario.android.atmsapp.tats.TatsSeason;
import com.dorrario.android.atmsapp.util.TimestampUtil;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler for the travel advisory KML. It sorts each Placemark into the season, a reporting
 * group or a segment condition, then publishes the season and both lists once the document ends.
 */
public class TravelAdvisoryWeatherPlacemarkHandler extends DefaultHandler
{
    private static final String LOGTAG = "atmsapp."+TravelAdvisoryWeatherPlacemarkHandler.class.getSimpleName();

    private static final String PLACEMARK = "Placemark";
    private static final String STYLE_URL = "styleUrl";
    private static final String COORDINATES = "coordinates";
    private static final String SCHEMADATA = "SchemaData";
    private static final String SIMPLEDATA = "SimpleData";

    /**
     * Set when a Placemark's SchemaData names the season schema, and cleared at the next Placemark
     * start.
     */
    private TatsSeason currentSeason;
    /**
     * The last season Placemark that closed, so a later season Placemark in the same document
     * replaces an earlier one.
     */
    private TatsSeason season;
    private TravelAdvisoryGroup currentGroup;
    private TravelAdvisoryWeatherPlacemark currentPlacemark;
    /**
     * Groups and segment placemarks are collected here during the parse and handed over only in
     * endDocument.
     */
    private List<TravelAdvisoryGroup> groups;
    private List<TravelAdvisoryWeatherPlacemark> placemarks;
    /**
     * The id attribute of the open Placemark, or null when it has none; only reporting groups copy
     * it.
     */
    private String placemarkId;
    /**
     * The name attribute of the open SimpleData. Any other start element resets it, so text inside
     * a nested element is not filed under that name.
     */
    private String simpleDataName;
    private boolean isOutOfSeason;
    private StringBuilder builder;

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        super.characters(ch, start, length);

        // A parser may split one text node across several characters calls, so chunks are appended
        // rather than assigned.
        builder.append(ch, start, length);
    }

    @Override
    public void startDocument() throws SAXException {
        super.startDocument();

        placemarks = new ArrayList<TravelAdvisoryWeatherPlacemark>();
        groups = new ArrayList<TravelAdvisoryGroup>();
        builder = new StringBuilder();
    }

    @Override
    public void endDocument() throws SAXException {
        super.endDocument();

        // Out of season unless now lies strictly inside the season's window, as the overlay checks.
        // A document without a season placemark leaves the flag false.
        if (season != null) {
            TatsSeason.setSeason(season);
            try {
                final Date now = new Date();
                // Both bounds are exclusive. If the current time equals the parsed start instant
                // exactly, after() is false and the season counts as over.
                isOutOfSeason = !(now.after(TimestampUtil.parse(season.getSeasonStartDate()))
                        && now.before(TimestampUtil.parse(season.getSeasonEndDate())));
            } catch (ParseException e) {
                // A start or end date that TimestampUtil cannot parse counts as out of season.
                isOutOfSeason = true;
            }
        }

        TravelAdvisoryWeatherPlacemark.setOutOfSeason(isOutOfSeason);

        if (isOutOfSeason) {
            // Out of season, fresh empty lists are published and everything parsed in this
            // document is dropped.
            TravelAdvisoryWeatherPlacemark.setAllPlacemarks(new ArrayList<TravelAdvisoryWeatherPlacemark>());
            TravelAdvisoryGroup.setAllGroups(new ArrayList<TravelAdvisoryGroup>());
        } else {
            TravelAdvisoryWeatherPlacemark.setAllPlacemarks(placemarks);
            TravelAdvisoryGroup.setAllGroups(groups);
        }
    }

    @Override
    public void startElement(String uri, String localName, String qName,
                             Attributes attributes) throws SAXException {
        super.startElement(uri, localName, qName, attributes);

        if (localName.equals(PLACEMARK)) {
            // Every Placemark starts with no holder, so its content cannot land in an object left
            // over from the previous Placemark.
            placemarkId = attributes.getValue("id");
            currentSeason = null;
            currentPlacemark = null;  // null because we don't know what we're about to find.
            currentGroup = null;  // must be set to non-null in order to add to proper collection.
            simpleDataName = null;
        } else if (localName.equals(SCHEMADATA)) {
            // The schemaUrl decides what the current Placemark becomes: the season, a group, a
            // segment condition, or nothing for unknown schemas.
            switch (attributes.getValue("schemaUrl").trim()) {

                case "#TatsSeasonId":
                    currentSeason = new TatsSeason();
                    break;

                case "#ReportingGroupId":
                    currentGroup = new TravelAdvisoryGroup();
                    currentGroup.setId(placemarkId);
                    break;

                case "#SegmentConditionId":
                    currentPlacemark = new TravelAdvisoryWeatherPlacemark();
                    break;

                default:
                    // do nothing
            }

        } else if (localName.equals(SIMPLEDATA)) {
            // Only SimpleData names the value, and endElement checks that name before using the
            // buffer.
            simpleDataName = attributes.getValue("name");
        } else {
            simpleDataName = null;
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        super.endElement(uri, localName, qName);

        // The season and groups are checked first. A Placemark that matched no known schema leaves
        // all holders null, and none of its content is kept.
        if (currentSeason != null) {
            // end of season placemark
            if (localName.equals(PLACEMARK)) {
                // The season is kept only once its Placemark closes, after all its SimpleData
                // values are in.
                season = currentSeason;
            } else if (localName.equals(SIMPLEDATA) && simpleDataName != null) {
                if (simpleDataName.equals("SeasonStartDate")) {
                    currentSeason.setSeasonStartDate(builder.toString());
                } else if (simpleDataName.equals("SeasonEndDate")) {
                    currentSeason.setSeasonEndDate(builder.toString());
                } else if (simpleDataName.equals("HoursOld")) {
                    currentSeason.setHoursOld(builder.toString());
                }
            }
        } else if (currentGroup != null) {
            // end of reporting group placemark
            if (localName.equals(PLACEMARK)) {
                // A group is added only when its Placemark closes, so it carries every field seen
                // before that point.
                groups.add(currentGroup);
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
            // end of regular placemark
            if (localName.equals(PLACEMARK)) {
                placemarks.add(currentPlacemark);
            } else if (localName.equals(STYLE_URL)) {
                currentPlacemark.setStyleUrl(builder.toString());
            } else if (localName.equals(COORDINATES)) {
                currentPlacemark.setCoordinates(builder.toString());
            } else if (localName.equals(SIMPLEDATA) && simpleDataName != null) {
                if (simpleDataName.equals("DisplayName")) {
                    currentPlacemark.setDisplayName(builder.toString());
                } else if (simpleDataName.equals("RoadConditionId")) {
                    currentPlacemark.setRoadConditionId(builder.toString());
                } else if (simpleDataName.equals("RoadCondition")) {
                    currentPlacemark.setRoadCondition(builder.toString());
                } else if (simpleDataName.equals("WeatherConditionId")) {
                    currentPlacemark.setWeatherConditionId(builder.toString());
                } else if (simpleDataName.equals("WeatherCondition")) {
                    currentPlacemark.setWeatherCondition(builder.toString());
                } else if (simpleDataName.equals("RestrictionId")) {
                    currentPlacemark.setRestrictionId(builder.toString());
                } else if (simpleDataName.equals("Restriction")) {
                    currentPlacemark.setRestriction(builder.toString());
                } else if (simpleDataName.equals("CrewsWorking")) {
                    currentPlacemark.setCrewsWorking(builder.toString());
                } else if (simpleDataName.equals("ImageUrl")) {
                    currentPlacemark.setImageUrl(builder.toString());
                } else if (simpleDataName.equals("DisplayOrder")) {
                    currentPlacemark.setDisplayOrder(builder.toString());
                } else if (simpleDataName.equals("LastUpdated")) {
                    currentPlacemark.setLastUpdated(builder.toString());
                } else if (simpleDataName.equals("ReportingGroupId")) {
                    currentPlacemark.setReportingGroupId(builder.toString());
                }
            }
        }

        // The buffer is cleared after every end tag but not at a start tag. A value therefore also
        // includes any text between the previous end tag and this element's start, such as
        // indentation.
        builder.setLength(0);
    }



}
