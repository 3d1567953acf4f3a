/*
 * Turns one XML document into eleven lists of records, one per record element such as CL_Alert,
 * ATMS_Counties or CL_SeasonalRoadClosure, and hands them to an AlertDataSet when the document
 * ends. A SAX parser drives it. startDocument allocates the lists and the text buffer, and
 * startElement opens a new record when a record element begins. characters gathers text, and
 * endElement either stores trimmed text into a field of the open record or, on the record's own
 * closing tag, appends the record to its list. The open record in each current field and the
 * shared builder carry state between these callbacks.
 */
package com.dorrario.android.atmsapp.alert;

import com.dorrario.android.atmsapp.seasonalroad.CL_ListSeasonalRoad;
import com.dorrario.android.atmsapp.seasonalroad.CL_ListSeasonalRoadStatus;
import com.dorrario.android.atmsapp.seasonalroad.CL_SeasonalRoadClosure;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class AlertDataSetHandler extends DefaultHandler {

    /**
     * Names of the record elements: each one opens a new object in startElement and, when it
     * closes, appends that object to its list. The names listed after each record name are the
     * field elements read inside it.
     */
    private static final String CL_ALERT =                      "CL_Alert";

    /**
     * Field element names shared across record kinds, such as Description or DateCreated, are told
     * apart only by which record is open when they close, not by their parent element.
     */
    private static final String ALERTID =                       "AlertID";
    private static final String ALERTTYPEID =                   "AlertTypeID";
    private static final String TITLE =                         "Title";
    private static final String DESCRIPTION =                   "Description";
    private static final String DISPLAYORDER =                  "DisplayOrder";
    private static final String ALERTSTARTDATE =                "AlertStartDate";
    private static final String ALERTENDDATE =                  "AlertEndDate";
    private static final String CREATEDBYUSER =                 "CreatedByUser";
    private static final String UPDATEDBYUSER =                 "UpdatedByUser";
    private static final String DATECREATED =                   "DateCreated";
    private static final String LASTUPDATED =                   "LastUpdated";

    private static final String CL_ALERTIMAGE =                 "CL_AlertImage";

    private static final String ALERTIMAGEID =                  "AlertImageID";
    private static final String UPLOADEDIMAGE =                 "UploadedImage";
    private static final String FILENAME =                      "FileName";

    /**
     * Each county arrives under this plural element name and becomes one ATMS_County.
     */
    private static final String ATMS_COUNTIES =                 "ATMS_Counties";

    private static final String COUNTYCODEID =                  "CountyCodeID";
    private static final String COUNTYNAME =                    "CountyName";

    private static final String CL_CONSTRUCTIONREGIONCOUNTY =   "CL_ConstructionRegionCounty";

    private static final String COUNTYID =                      "CountyID";

    private static final String CL_CONSTRUCTIONALERT =          "CL_ConstructionAlert";

    private static final String CONSTRUCTIONALERTID =           "ConstructionAlertID";
    private static final String LOCATIONAREAIMPACTTEXT =        "LocationAreaImpactText";
    private static final String TRAFFICIMPACTTEXT =             "TrafficImpactText";
    private static final String DATETIMETEXT =                  "DateTimeText";
    private static final String CONSTRUCTIONREGIONID =          "ConstructionRegionID";
    private static final String ISACTIVE =                      "IsActive";
    /**
     * Read only for construction alerts; the other kinds match UpdatedByUser instead, so the two
     * spellings are not interchangeable.
     */
    private static final String UPDATEBYUSER =                  "UpdateByUser";

    private static final String CL_CONSTRUCTIONREGION =         "CL_ConstructionRegion";

    /**
     * Id is read into whichever of a seasonal road, seasonal road status, construction region or
     * display colour is open.
     */
    private static final String ID =                            "Id";
    private static final String ABBREVIATION =                  "Abbreviation";
    private static final String DISPLAYCOLORID =                "DisplayColorID";

    private static final String CONSTRUCTION_DISPLAYCOLOR =     "Construction_DisplayColor";

    private static final String NAME =                          "Name";
    /**
     * The three colour channels are kept as raw trimmed text; no number is parsed here.
     */
    private static final String RGB_RED =                       "RGB_Red";
    private static final String RGB_GREEN =                     "RGB_Green";
    private static final String RGB_BLUE =                      "RGB_Blue";

    private static final String CL_CONSTRUCTIONIMAGE =          "CL_ConstructionImage";

    private static final String CONSTRUCTIONIMAGEID =           "ConstructionImageID";
    private static final String CONSTRUCTIONID =                "ConstructionID";

    private static final String CL_LISTSEASONALROAD =           "CL_ListSeasonalRoad";

    private static final String IMAGENAME =                     "ImageName";
    private static final String IMAGEPATH =                     "ImagePath";

    private static final String CL_LISTSEASONALROADSTATUS =     "CL_ListSeasonalRoadStatus";

    private static final String CL_SEASONALROADCLOSURE =        "CL_SeasonalRoadClosure";

    private static final String SEASONALROADCLOSUREID =         "SeasonalRoadClosureID";
    private static final String ISDAYTIMEONLY =                 "IsDayTimeOnly";
    private static final String CLOSURETITLE =                  "ClosureTitle";
    private static final String CLOSUREDESCRIPTION =            "ClosureDescription";
    private static final String CLOSUREADDITIONALINFO =         "ClosureAdditionalInfo";
    /**
     * Matching is exact and case-sensitive, so a closure's road id is read only from an element
     * spelled exactly like this constant.
     */
    private static final String SESONALROADID =                 "SesonalRoadID";
    private static final String SEASONALROADSTATUSID =          "SeasonalRoadStatusID";

    /**
     * Receiver of all lists at endDocument; when it is null, the parse still runs but its results
     * are dropped.
     */
    private AlertDataSet alertDataSet;

    /**
     * Text of the element being read: characters appends to it, and it is cleared at every start
     * and end tag, so it holds only the text since the last tag.
     */
    private StringBuilder builder;

    /**
     * Each current field is the record being filled, or null when no record of that kind is open;
     * it is set in startElement, filled in endElement, and cleared once appended to the paired
     * list.
     */
    private CL_Alert currentAlert;
    private List<CL_Alert> alerts;

    private CL_AlertImage currentAlertImage;
    private List<CL_AlertImage> alertImages;

    private ATMS_County currentCounty;
    private List<ATMS_County> counties;

    private CL_ConstructionRegionCounty currentConstructionRegionCounty;
    private List<CL_ConstructionRegionCounty> constructionRegionCounties;

    private CL_ConstructionAlert currentConstructionAlert;
    private List<CL_ConstructionAlert> constructionAlerts;

    private CL_ConstructionRegion currentConstructionRegion;
    /**
     * Each list holds records in the order their closing tags were seen.
     */
    private List<CL_ConstructionRegion> constructionRegions;

    private Construction_DisplayColor currentConstructionDisplayColor;
    private List<Construction_DisplayColor> constructionDisplayColors;

    private CL_ConstructionImage currentConstructionImage;
    private List<CL_ConstructionImage> constructionImages;

    private CL_ListSeasonalRoad currentSeasonalRoad;
    private List<CL_ListSeasonalRoad> seasonalRoads;

    private CL_ListSeasonalRoadStatus currentSeasonalRoadStatus;
    private List<CL_ListSeasonalRoadStatus> seasonalRoadStatuses;

    private CL_SeasonalRoadClosure currentSeasonalRoadClosure;
    private List<CL_SeasonalRoadClosure> seasonalRoadClosures;

    /**
     * Only stores the target; the lists and buffer are created in startDocument, which the parser
     * calls before any element.
     */
    public AlertDataSetHandler(AlertDataSet alertDataSet) {
        this.alertDataSet = alertDataSet;
    }

    @Override
    public void startDocument() throws SAXException {
        super.startDocument();
        // Fresh lists on every parse, so reusing this handler never adds to the lists handed to
        // the data set by an earlier parse.
        this.alerts =                       new ArrayList<>();
        this.alertImages =                  new ArrayList<>();
        this.counties =                     new ArrayList<>();
        this.constructionRegionCounties =   new ArrayList<>();
        this.constructionAlerts =           new ArrayList<>();
        this.constructionRegions =          new ArrayList<>();
        this.constructionDisplayColors =    new ArrayList<>();
        this.constructionImages =           new ArrayList<>();
        this.seasonalRoads =                new ArrayList<>();
        this.seasonalRoadStatuses =         new ArrayList<>();
        this.seasonalRoadClosures =         new ArrayList<>();
        // Created here rather than in the constructor, so startElement and characters depend on
        // startDocument having run first.
        this.builder =                      new StringBuilder();
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        super.startElement(uri, localName, qName, attributes);
        // Matching uses localName, which SAX fills only when the parser is namespace-aware; with
        // an empty localName no record would ever open. Only record elements create objects here,
        // and field elements fall through.
        if (localName.equals(CL_ALERT)) {
            // If an element of the same kind opens while one is still open, the earlier object is
            // replaced and never reaches the list.
            this.currentAlert = new CL_Alert();
        }
        else if (localName.equals(CL_ALERTIMAGE)) {
            this.currentAlertImage = new CL_AlertImage();
        }
        else if (localName.equals(ATMS_COUNTIES)) {
            this.currentCounty = new ATMS_County();
        }
        else if (localName.equals(CL_CONSTRUCTIONREGIONCOUNTY)) {
            this.currentConstructionRegionCounty = new CL_ConstructionRegionCounty();
        }
        else if (localName.equals(CL_CONSTRUCTIONALERT)) {
            this.currentConstructionAlert = new CL_ConstructionAlert();
        }
        else if (localName.equals(CL_CONSTRUCTIONREGION)) {
            this.currentConstructionRegion = new CL_ConstructionRegion();
        }
        else if (localName.equals(CONSTRUCTION_DISPLAYCOLOR)) {
            this.currentConstructionDisplayColor = new Construction_DisplayColor();
        }
        else if (localName.equals(CL_CONSTRUCTIONIMAGE)) {
            this.currentConstructionImage = new CL_ConstructionImage();
        }
        else if (localName.equals(CL_LISTSEASONALROAD)) {
            this.currentSeasonalRoad = new CL_ListSeasonalRoad();
        }
        else if (localName.equals(CL_LISTSEASONALROADSTATUS)) {
            this.currentSeasonalRoadStatus = new CL_ListSeasonalRoadStatus();
        }
        else if (localName.equals(CL_SEASONALROADCLOSURE)) {
            this.currentSeasonalRoadClosure = new CL_SeasonalRoadClosure();
        }
        // Clearing here discards text that came before this tag, so a field's text starts at its
        // own opening tag. Example: for a Title element whose content is ' Road work ', the buffer
        // holds exactly that at the end tag, and elementText later yields 'Road work'.
        builder.setLength(0);
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        super.characters(ch, start, length);
        // SAX may split one element's text across several calls, so the text is appended rather
        // than assigned, and endElement reads the whole run.
        this.builder.append(ch, start, length);
    }

    /**
     * Trimmed text of the element that just closed. An element with no text, or with only
     * whitespace, yields an empty string, which is still passed to the setter.
     */
    private String elementText() {
        return this.builder.toString().trim();
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        super.endElement(uri, localName, qName);

        // Dispatch goes to the first non-null current record in this fixed order, so at most one
        // kind receives each closing tag. Example: when Description closes while a seasonal road
        // status is open and no alert is open, it reaches endElementWithCurrentSeasonalRoadStatus
        // and sets that status's description; the same tag inside an alert goes to
        // setDescriptionHTML. When no record is open, the closing tag is ignored.
        if (currentAlert != null) {
            endElementWithCurrentAlert(localName);
        }
        else if (currentAlertImage != null) {
            endElementWithCurrentAlertImage(localName);
        }
        else if (currentCounty != null) {
            endElementWithCurrentCounty(localName);
        }
        else if (currentConstructionRegionCounty != null) {
            endElementWithCurrentConstructionRegionCounty(localName);
        }
        else if (currentConstructionAlert != null) {
            endElementWithCurrentConstructionAlert(localName);
        }
        else if (currentConstructionRegion != null) {
            endElementWithCurrentConstructionRegion(localName);
        }
        else if (currentConstructionDisplayColor != null) {
            endElementWithCurrentConstructionDisplayColor(localName);
        }
        else if (currentConstructionImage != null) {
            endElementWithCurrentConstructionImage(localName);
        }
        else if (currentSeasonalRoad != null) {
            endElementWithCurrentSeasonalRoad(localName);
        }
        else if (currentSeasonalRoadStatus != null) {
            endElementWithCurrentSeasonalRoadStatus(localName);
        }
        else if (currentSeasonalRoadClosure != null) {
            endElementWithCurrentSeasonalRoadClosure(localName);
        }
        // Cleared after every end tag so that a parent's closing tag reads only the text after its
        // last child. Example: at the CL_Alert end tag, the buffer holds only the whitespace after
        // the LastUpdated end tag, not the field values.
        this.builder.setLength(0);
    }

    /**
     * Closing the CL_SeasonalRoadClosure tag stores the record and clears the current field, which
     * stops routing further tags here. Every other matched name sets one string field from
     * elementText, and unmatched names are ignored. The other endElementWith methods follow the
     * same pattern for their own record kind.
     */
    private void endElementWithCurrentSeasonalRoadClosure(String localName ) {
        if (localName.equals(CL_SEASONALROADCLOSURE)) {
            // Appended in document order; the list keeps both records if the same id appears
            // twice.
            this.seasonalRoadClosures.add(this.currentSeasonalRoadClosure);
            this.currentSeasonalRoadClosure = null;
        }
        else if (localName.equals(SEASONALROADCLOSUREID)) {
            this.currentSeasonalRoadClosure.setSeasonalRoadClosureID(elementText());
        }
        else if (localName.equals(ISDAYTIMEONLY)) {
            this.currentSeasonalRoadClosure.setIsDayTimeOnly(elementText());
        }
        else if (localName.equals(CLOSURETITLE)) {
            this.currentSeasonalRoadClosure.setClosureTitle(elementText());
        }
        else if (localName.equals(CLOSUREDESCRIPTION)) {
            this.currentSeasonalRoadClosure.setClosureDescription(elementText());
        }
        else if (localName.equals(CLOSUREADDITIONALINFO)) {
            this.currentSeasonalRoadClosure.setClosureAdditionalInfo(elementText());
        }
        else if (localName.equals(SESONALROADID)) {
            this.currentSeasonalRoadClosure.setSeasonalRoadID(elementText());
        }
        else if (localName.equals(SEASONALROADSTATUSID)) {
            this.currentSeasonalRoadClosure.setSeasonalRoadStatusID(elementText());
        }
        else if (localName.equals(CREATEDBYUSER)) {
            this.currentSeasonalRoadClosure.setCreatedByUser(elementText());
        }
        else if (localName.equals(UPDATEDBYUSER)) {
            this.currentSeasonalRoadClosure.setUpdatedByUser(elementText());
        }
        else if (localName.equals(DATECREATED)) {
            this.currentSeasonalRoadClosure.setDateCreated(elementText());
        }
        else if (localName.equals(LASTUPDATED)) {
            this.currentSeasonalRoadClosure.setLastUpdated(elementText());
        }
        else if (localName.equals(ISACTIVE)) {
            this.currentSeasonalRoadClosure.setIsActive(elementText());
        }
        else if (localName.equals(DISPLAYORDER)) {
            this.currentSeasonalRoadClosure.setDisplayOrder(elementText());
        }
    }

    /**
     * Reads the three status fields; any tag other than these and its own closing tag leaves the
     * status unchanged.
     */
    private void endElementWithCurrentSeasonalRoadStatus (String localName) {
        if (localName.equals(CL_LISTSEASONALROADSTATUS)) {
            this.seasonalRoadStatuses.add(this.currentSeasonalRoadStatus);
            this.currentSeasonalRoadStatus = null;
        }
        else if (localName.equals(ID)) {
            // This Id belongs to the status, not to a road: both kinds use the same tag and are
            // told apart only by which record is open.
            this.currentSeasonalRoadStatus.setId(elementText());
        }
        else if (localName.equals(ABBREVIATION)) {
            this.currentSeasonalRoadStatus.setAbbreviation(elementText());
        }
        else if (localName.equals(DESCRIPTION)) {
            this.currentSeasonalRoadStatus.setDescription(elementText());
        }
    }
    /**
     * Image name and path are stored as text only; nothing here loads an image.
     */
    private void endElementWithCurrentSeasonalRoad(String localName) {
        if (localName.equals(CL_LISTSEASONALROAD)) {
            // A seasonal road is appended at its closing tag with whatever fields were seen;
            // fields that never appeared keep the values the new object started with.
            this.seasonalRoads.add(this.currentSeasonalRoad);
            this.currentSeasonalRoad = null;
        }
        else if (localName.equals(ID)) {
            this.currentSeasonalRoad.setId(elementText());
        }
        else if (localName.equals(ABBREVIATION)) {
            this.currentSeasonalRoad.setAbbreviation(elementText());
        }
        else if (localName.equals(DESCRIPTION)) {
            this.currentSeasonalRoad.setDescription(elementText());
        }
        else if (localName.equals(IMAGENAME)) {
            this.currentSeasonalRoad.setImageName(elementText());
        }
        else if (localName.equals(IMAGEPATH)) {
            this.currentSeasonalRoad.setImagePath(elementText());
        }
        else if (localName.equals(DATECREATED)) {
            this.currentSeasonalRoad.setDateCreated(elementText());
        }
        else if (localName.equals(LASTUPDATED)) {
            this.currentSeasonalRoad.setLastUpdated(elementText());
        }
    }
    /**
     * Construction image records carry the same fields as alert images, except that
     * ConstructionImageID and ConstructionID take the place of AlertImageID and AlertID.
     */
    private void endElementWithCurrentConstructionImage(String localName) {
        if (localName.equals(CL_CONSTRUCTIONIMAGE)) {
            this.constructionImages.add(this.currentConstructionImage);
            this.currentConstructionImage = null;
        }
        else if (localName.equals(CONSTRUCTIONIMAGEID)) {
            this.currentConstructionImage.setConstructionImageID(elementText());
        }
        else if (localName.equals(CONSTRUCTIONID)) {
            this.currentConstructionImage.setConstructionID(elementText());
        }
        else if (localName.equals(ALERTTYPEID)) {
            this.currentConstructionImage.setAlertTypeID(elementText());
        }
        else if (localName.equals(UPLOADEDIMAGE)) {
            // The uploaded image text is kept as one trimmed string, so the whole text is held in
            // the buffer until its end tag.
            this.currentConstructionImage.setUploadedImageEncodedString(elementText());
        }
        else if (localName.equals(CREATEDBYUSER)) {
            this.currentConstructionImage.setCreatedByUser(elementText());
        }
        else if (localName.equals(UPDATEDBYUSER)) {
            this.currentConstructionImage.setUpdatedByUser(elementText());
        }
        else if (localName.equals(DATECREATED)) {
            this.currentConstructionImage.setDateCreated(elementText());
        }
        else if (localName.equals(LASTUPDATED)) {
            this.currentConstructionImage.setLastUpdated(elementText());
        }
        else if (localName.equals(FILENAME)) {
            this.currentConstructionImage.setFileName(elementText());
        }
    }
    /**
     * Each display colour keeps Id, Name and its three channels as text. Regions refer to colours
     * through DisplayColorID, which this handler does not resolve.
     */
    private void endElementWithCurrentConstructionDisplayColor(String localName) {
        if (localName.equals(CONSTRUCTION_DISPLAYCOLOR)) {
            this.constructionDisplayColors.add(this.currentConstructionDisplayColor);
            this.currentConstructionDisplayColor = null;
        }
        else if (localName.equals(ID)) {
            this.currentConstructionDisplayColor.setId(elementText());
        }
        else if (localName.equals(NAME)) {
            this.currentConstructionDisplayColor.setName(elementText());
        }
        else if (localName.equals(RGB_RED)) {
            // Example: a RGB_Red element with content ' 255 ' stores the string '255' after
            // trimming.
            this.currentConstructionDisplayColor.setRed(elementText());
        }
        else if (localName.equals(RGB_GREEN)) {
            this.currentConstructionDisplayColor.setGreen(elementText());
        }
        else if (localName.equals(RGB_BLUE)) {
            this.currentConstructionDisplayColor.setBlue(elementText());
        }
        else if (localName.equals(DATECREATED)) {
            this.currentConstructionDisplayColor.setDateCreated(elementText());
        }
        else if (localName.equals(LASTUPDATED)) {
            this.currentConstructionDisplayColor.setLastUpdated(elementText());
        }
    }
    /**
     * IsActive and DisplayOrder are read for regions as well as for closures, and DisplayOrder
     * also for alerts.
     */
    private void endElementWithCurrentConstructionRegion (String localName) {
        if (localName.equals(CL_CONSTRUCTIONREGION)) {
            this.constructionRegions.add(this.currentConstructionRegion);
            this.currentConstructionRegion = null;
        }
        else if (localName.equals(ID)) {
            this.currentConstructionRegion.setId(elementText());
        }
        else if (localName.equals(ABBREVIATION)) {
            this.currentConstructionRegion.setAbbreviation(elementText());
        }
        else if (localName.equals(DESCRIPTION)) {
            this.currentConstructionRegion.setDescription(elementText());
        }
        else if (localName.equals(DISPLAYCOLORID)) {
            this.currentConstructionRegion.setDisplayColorID(elementText());
        }
        else if (localName.equals(ISACTIVE)) {
            this.currentConstructionRegion.setIsActive(elementText());
        }
        else if (localName.equals(DISPLAYORDER)) {
            this.currentConstructionRegion.setDisplayOrder(elementText());
        }
    }
    /**
     * Location and traffic text go to setters named for HTML, but the trimmed text is passed as it
     * stands, with no markup handling here.
     */
    private void endElementWithCurrentConstructionAlert(String localName) {
        if (localName.equals(CL_CONSTRUCTIONALERT)) {
            this.constructionAlerts.add(this.currentConstructionAlert);
            this.currentConstructionAlert = null;
        }
        else if (localName.equals(CONSTRUCTIONALERTID)) {
            this.currentConstructionAlert.setConstructionAlertID(elementText());
        }
        else if (localName.equals(LOCATIONAREAIMPACTTEXT)) {
            this.currentConstructionAlert.setLocationAreaImpactTextHTML(elementText());
        }
        else if (localName.equals(TRAFFICIMPACTTEXT)) {
            this.currentConstructionAlert.setTrafficImpactTextHTML(elementText());
        }
        else if (localName.equals(DATETIMETEXT)) {
            this.currentConstructionAlert.setDateTimeText(elementText());
        }
        else if (localName.equals(CONSTRUCTIONREGIONID)) {
            // ConstructionRegionID is read here and also for region-county links, depending on
            // which record is open.
            this.currentConstructionAlert.setConstructionRegionID(elementText());
        }
        else if (localName.equals(ISACTIVE)) {
            this.currentConstructionAlert.setIsActive(elementText());
        }
        else if (localName.equals(CREATEDBYUSER)) {
            this.currentConstructionAlert.setCreatedByUser(elementText());
        }
        else if (localName.equals(UPDATEBYUSER)) {
            this.currentConstructionAlert.setUpdateByUser(elementText());
        }
        else if (localName.equals(DATECREATED)) {
            this.currentConstructionAlert.setDateCreated(elementText());
        }
        else if (localName.equals(LASTUPDATED)) {
            this.currentConstructionAlert.setLastUpdated(elementText());
        }
    }
    /**
     * Link records pairing a region id with a county id; both ids are kept as text and are not
     * checked against the region or county lists.
     */
    private void endElementWithCurrentConstructionRegionCounty(String localName) {
        if (localName.equals(CL_CONSTRUCTIONREGIONCOUNTY)) {
            this.constructionRegionCounties.add(this.currentConstructionRegionCounty);
            this.currentConstructionRegionCounty = null;
        }
        else if (localName.equals(CONSTRUCTIONREGIONID)) {
            this.currentConstructionRegionCounty.setConstructionRegionID(elementText());
        }
        else if (localName.equals(COUNTYID)) {
            this.currentConstructionRegionCounty.setCountyID(elementText());
        }
        else if (localName.equals(DATECREATED)) {
            this.currentConstructionRegionCounty.setDateCreated(elementText());
        }
    }
    /**
     * Only the code and name are read; any other tag inside a county is ignored.
     */
    private void endElementWithCurrentCounty(String localName) {
        // ATMS_Counties closes each single county, so one county is appended per occurrence of
        // this tag.
        if (localName.equals(ATMS_COUNTIES)) {
            this.counties.add(this.currentCounty);
            this.currentCounty = null;
        }
        else if (localName.equals(COUNTYCODEID)) {
            this.currentCounty.setCountyCodeID(elementText());
        }
        else if (localName.equals(COUNTYNAME)) {
            this.currentCounty.setCountyName(elementText());
        }
    }

    /**
     * Closing CL_AlertImage stores the image record. AlertID is read separately from AlertImageID
     * and links the image to an alert only by that text.
     */
    private void endElementWithCurrentAlertImage(String localName) {
        if (localName.equals(CL_ALERTIMAGE)) {
            this.alertImages.add(this.currentAlertImage);
            this.currentAlertImage = null;
        }
        else if (localName.equals(ALERTIMAGEID)) {
            this.currentAlertImage.setAlertImageID(elementText());
        }
        else if (localName.equals(ALERTID)) {
            this.currentAlertImage.setAlertID(elementText());
        }
        else if (localName.equals(ALERTTYPEID)) {
            this.currentAlertImage.setAlertTypeID(elementText());
        }
        else if (localName.equals(UPLOADEDIMAGE)) {
            this.currentAlertImage.setUploadedImageEncodedString(elementText());
        }
        else if (localName.equals(CREATEDBYUSER)) {
            this.currentAlertImage.setCreatedByUser(elementText());
        }
        else if (localName.equals(UPDATEDBYUSER)) {
            this.currentAlertImage.setUpdatedByUser(elementText());
        }
        else if (localName.equals(DATECREATED)) {
            this.currentAlertImage.setDateCreated(elementText());
        }
        else if (localName.equals(LASTUPDATED)) {
            this.currentAlertImage.setLastUpdated(elementText());
        }
        else if (localName.equals(FILENAME)) {
            this.currentAlertImage.setFileName(elementText());
        }
    }

    /**
     * Title and Description go to the HTML setters unchanged, and the dates stay as the element
     * text with no date parsing.
     */
    private void endElementWithCurrentAlert(String localName) {
        if (localName.equals(CL_ALERT)) {
            this.alerts.add(this.currentAlert);
            this.currentAlert = null;
        }
        else if (localName.equals(ALERTID)) {
            this.currentAlert.setAlertID(elementText());
        }
        else if (localName.equals(ALERTTYPEID)) {
            this.currentAlert.setAlertTypeID(elementText());
        }
        else if (localName.equals(TITLE)) {
            this.currentAlert.setTitleHTML(elementText());
        }
        else if (localName.equals(DESCRIPTION)) {
            this.currentAlert.setDescriptionHTML(elementText());
        }
        else if (localName.equals(DISPLAYORDER)) {
            this.currentAlert.setDisplayOrder(elementText());
        }
        else if (localName.equals(ALERTSTARTDATE)) {
            this.currentAlert.setAlertStartDate(elementText());
        }
        else if (localName.equals(ALERTENDDATE)) {
            this.currentAlert.setAlertEndDate(elementText());
        }
        else if (localName.equals(CREATEDBYUSER)) {
            this.currentAlert.setCreatedByUser(elementText());
        }
        else if (localName.equals(UPDATEDBYUSER)) {
            this.currentAlert.setUpdatedByUser(elementText());
        }
        else if (localName.equals(DATECREATED)) {
            this.currentAlert.setDateCreated(elementText());
        }
        else if (localName.equals(LASTUPDATED)) {
            this.currentAlert.setLastUpdated(elementText());
        }
    }

    /**
     * Hands the lists over only when a data set was given, and only here, after the last element
     * has been read.
     */
    @Override
    public void endDocument() throws SAXException {
        super.endDocument();
        if (this.alertDataSet != null) {
            // The setters receive the handler's own list objects; this handler does not touch them
            // again until the next startDocument replaces them.
            this.alertDataSet.setAlerts(this.alerts);
            this.alertDataSet.setAlertImages(this.alertImages);
            this.alertDataSet.setConstructionAlerts(this.constructionAlerts);
            this.alertDataSet.setConstructionImages(this.constructionImages);
            this.alertDataSet.setConstructionRegionCounties(this.constructionRegionCounties);
            this.alertDataSet.setConstructionRegions(this.constructionRegions);
            this.alertDataSet.setCounties(this.counties);
            this.alertDataSet.setConstructionDisplayColors(this.constructionDisplayColors);
            this.alertDataSet.setSeasonalRoadClosures(this.seasonalRoadClosures);
            this.alertDataSet.setSeasonalRoads(this.seasonalRoads);
            this.alertDataSet.setSeasonalRoadStatuses(this.seasonalRoadStatuses);
        }
    }
}
