/*
 * Holds one sign parsed from the KML feed and supplies the values for its HTML detail report. A
 * static list of all current signs is read by the overlay and by getPlacemark;
 * SignPlacemarkHandler replaces it as a whole when a parse ends, and its accessors are
 * synchronized on the class. The setters take raw text from the parser and trim it, so null text
 * throws NullPointerException. Most numeric setters throw NumberFormatException on bad text.
 * Coordinates are stored as integer microdegrees.
 */
package com.dorrario.android.atmsapp.sign;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.dorrario.android.atmsapp.html.HTMLReporter;
import com.dorrario.android.atmsapp.html.ReplacementSpec;
import com.dorrario.android.atmsapp.util.TimestampUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Represents the data for a single sign.
 */
public class SignPlacemark implements HTMLReporter {
    private static final String LOGTAG = "atmsapp.SignPlacemark";

    /**
     * Identifies sign data in report intents and data-update broadcasts; getPlacemark rejects any
     * other URI.
     */
    public static final Uri CONTENT_URI =
            Uri.parse("content://com.dorrario.android.atmsapp/Sign");

    /**
     * Starts empty, so readers see no signs before the first parse completes.
     */
    private static List<SignPlacemark> allSignPlacemarks = new ArrayList<>();
    /**
     * Returns the list itself rather than a copy; because the list is swapped instead of edited, a
     * caller iterating it sees one complete parse.
     */
    public static synchronized List<SignPlacemark> getAllSignPlacemarks() {
        return SignPlacemark.allSignPlacemarks;
    }

    public static synchronized void setAllSignPlacemarks(
            List<SignPlacemark> newAllSignPlacemarks) {
        SignPlacemark.allSignPlacemarks = newAllSignPlacemarks;
    }

    /**
     * Gets a specific SignPlacemark according to its ContentItemId.
     *
     * @param contentUri Content URI associated with the desired sign.
     * @param contentItemId ContentItemId associated with the desired sign.
     * @return SignPlacemark associated with the specified id, or null
     * if none found.
     */
    public static synchronized SignPlacemark getPlacemark(Uri contentUri, String contentItemId) {
        try {
            if (!SignPlacemark.CONTENT_URI.equals(contentUri)) {
                return null;
            }
            // The content id is the decimal ExtId produced by getContentItemId; a non-numeric id
            // throws, and the exception is logged and null returned.
            int theExtId = Integer.parseInt(contentItemId);
            // Linear scan in which the first sign with a matching ExtId wins if ids repeat.
            for (SignPlacemark placemark : SignPlacemark.getAllSignPlacemarks()) {
                if (placemark.getExtId() == theExtId) {
                    return placemark;
                }
            }
            return null;
        }
        catch (Exception ex) {
            Log.e(LOGTAG,"Exception in SignPlacemark.getPlacemark()", ex);
            return null;
        }
    }

    public String getContentItemId() {
        return Integer.toString(getExtId());
    }

    private String styleUrl;
    public String getStyleUrl() {
        return this.styleUrl;
    }
    public void setStyleUrl(String newStyleUrl) {
        this.styleUrl = newStyleUrl.trim();
    }

    private int intId;
    public int getIntId() {
        return this.intId;
    }
    public void setIntId(String newIntIdString) {
        this.intId = Integer.parseInt(newIntIdString.trim());
    }

    private int extId;
    public int getExtId() {
        return this.extId;
    }
    public void setExtId(String newExtIdString) {
        this.extId = Integer.parseInt(newExtIdString.trim());
    }

    private int orgId;
    public int getOrgId() {
        return this.orgId;
    }
    public void setOrgId(String newOrgIdString) {
        this.orgId = Integer.parseInt(newOrgIdString.trim());
    }

    private String displayName;
    public String getDisplayName() {
        return this.displayName;
    }
    public void setDisplayName(String newDisplayName) {
        this.displayName = newDisplayName.trim();
    }

    private int latitude;
    public int getLatitude() {
        return this.latitude;
    }
    /**
     * Scales microdegrees back to degrees, so 47250000 becomes 47.25.
     */
    public double getRealLatitude() {
        return (this.latitude) / 1000000d;
    }

    private int longitude;
    public int getLongitude() {
        return this.longitude;
    }
    public double getRealLongitude() {
        return (this.longitude) / 1000000d;
    }

    /**
     * Expects "longitude,latitude" in that order. For "-122.5,47.25" the fields become -122500000
     * and 47250000. Any other number of parts, including a third altitude value, sets both fields
     * to 0.
     */
    public void setCoordinates(String newCoordinates) {
        String[] coordinatePairs = newCoordinates.trim().split(",");
        if (coordinatePairs.length == 2) {
            this.longitude = (int)(Float.parseFloat(coordinatePairs[0].trim()) * 1000000d);
            this.latitude = (int)(Float.parseFloat(coordinatePairs[1].trim()) * 1000000d);
        }
        else {
            this.longitude = 0;
            this.latitude = 0;
        }
    }
    private String trafficDirection;
    public String getTrafficDirection() {
        return this.trafficDirection;
    }
    public void setTrafficDirection(String newTrafficDirection) {
        this.trafficDirection = newTrafficDirection.trim();
    }
    /**
     * Prefers the feed's TrafficDirection text; when it is null or empty, the direction is derived
     * from the rotation in 90-degree sectors centred on 0, 90, 180 and 270. For 100 degrees, 100 %
     * 360 is 100, which is below 135, giving "EB", while 350 gives "NB". A negative angle keeps
     * its sign under %, so -90 is below 45 and also gives "NB".
     */
    public String getTrafficDirectionString() {
        if (this.trafficDirection != null && this.trafficDirection.length() > 0) {
            return this.trafficDirection;
        }
        else {
            int rotation = this.rotationAngleDegrees % 360;
            if (rotation < 45) {
                return "NB";
            }
            else if (rotation < 135) {
                return "EB";
            }
            else if (rotation < 225) {
                return "SB";
            }
            else if (rotation < 315) {
                return "WB";
            }
            else {
                return "NB";
            }
        }
    }

    private int zoomLevel;
    public int getZoomLevel() {
        return this.zoomLevel;
    }
    public void setZoomLevel(String newZoomLevelString) {
        this.zoomLevel = Integer.parseInt(newZoomLevelString.trim());
    }

    private String currentMessage;
    public String getCurrentMessage() {
        return this.currentMessage;
    }
    public void setCurrentMessage(String newCurrentMessage) {
        this.currentMessage = newCurrentMessage.trim();
    }

    private String imageUrl;
    public String getImageUrl() {
        return this.imageUrl;
    }
    public void setImageUrl(String newImageUrl) {
        // Only spaces are encoded, as %20; every other character is kept as received.
        this.imageUrl = newImageUrl.trim().replace(" ", "%20");
    }

    private int dropNumber;
    public int getDropNumber() {
        return this.dropNumber;
    }
    public void setDropNumber(String newDropNumberString) {
        this.dropNumber = Integer.parseInt(newDropNumberString.trim());
    }

    private boolean online;
    public boolean isOnline() {
        return this.online;
    }
    /**
     * Boolean.parseBoolean returns true only for "true", ignoring case, so any other text means
     * offline.
     */
    public void setOnline(String newOnlineString) {
        this.online = Boolean.parseBoolean(newOnlineString.trim());
    }

    private int rotationAngleDegrees;
    public int getRotationAngleDegrees() {
        return this.rotationAngleDegrees;
    }
    /**
     * Unlike the other numeric setters, bad text is logged and the previous value, 0 by default,
     * is kept.
     */
    public void setRotationAngleDegrees(String newRotationAngleDegreesString) {
        try {
            this.rotationAngleDegrees = Integer.parseInt(newRotationAngleDegreesString.trim());
        }
        catch (Exception ex) {
            Log.d(LOGTAG, "Invalid rotationAngleDegreesString: " +
                    newRotationAngleDegreesString);
        }
    }

    private String messageStartTime;
    /**
     * The raw text is stored as received and formatted by TimestampUtil only when read; the same
     * holds for the end time and last-updated values below.
     */
    public String getMessageStartTime() {
        return TimestampUtil.format(messageStartTime, false);
    }
    public void setMessageStartTime(String newMessageStartTime) {
        this.messageStartTime = newMessageStartTime.trim();
    }

    private String messageEndTime;
    public String getMessageEndTime() {
        return TimestampUtil.format(messageEndTime, false);
    }
    public void setMessageEndTime(String newMessageEndTime) {
        this.messageEndTime = newMessageEndTime.trim();
    }

    private String lastUpdated;
    public String getLastUpdated() {
        return TimestampUtil.format(lastUpdated, false);
    }
    public void setLastUpdated(String newLastUpdated) {
        this.lastUpdated = newLastUpdated.trim();
    }

    @Override
    public Collection<ReplacementSpec> getReplacementsForReport(Context context) {
        // Pairs each placeholder of the report template with a value; only these five fields reach
        // the report, and the name or image URL may be null if the feed omitted them.
        List<ReplacementSpec> replacements = new ArrayList<>(5);
        replacements.add(new ReplacementSpec("{{title}}", this.getDisplayName()));
        replacements.add(new ReplacementSpec("{{TrafficDirection}}", this.getTrafficDirectionString()));
        replacements.add(new ReplacementSpec("{{ExtId}}", Integer.toString(this.getExtId())));
        replacements.add(new ReplacementSpec("{{ImageUrl}}", this.getImageUrl()));
        replacements.add(new ReplacementSpec("{{LastUpdated}}", this.getLastUpdated()));
        return replacements;
    }

    @Override
    public String getTemplateFileNameForReport() {
        return "SignDetailViewTemplate.html";
    }
}
