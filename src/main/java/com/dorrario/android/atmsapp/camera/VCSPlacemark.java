package com.dorrario.android.atmsapp.camera;

import android.content.Context;
import android.net.Uri;

import com.dorrario.android.atmsapp.html.HTMLReporter;
import com.dorrario.android.atmsapp.html.ReplacementSpec;
import com.dorrario.android.atmsapp.util.TimestampUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Represents the data for a single camera.
 */
public class VCSPlacemark implements HTMLReporter {

    public static final Uri CONTENT_URI =
            Uri.parse("content://com.dorrario.android.atmsapp/Camera");

    private static List<VCSPlacemark> allVCSPlacemarks = new ArrayList<>();
    public static synchronized List<VCSPlacemark> getAllVCSPlaceMarks() {
        return VCSPlacemark.allVCSPlacemarks;
    }

    /**
     * Replaces the whole list reference; the handler builds a new list for each document.
     */
    public static synchronized void setAllVCSPlacemarks(List<VCSPlacemark> newAllVCSPlacemarks) {
        VCSPlacemark.allVCSPlacemarks = newAllVCSPlacemarks;
    }

    /**
     * Gets a camera by its content item id, or null for another content URI or no match.
     */
    public static synchronized VCSPlacemark getVCSPlacemark(Uri contentUri, String contentItemId) {
        if (!VCSPlacemark.CONTENT_URI.equals(contentUri)) {
            return null;
        }
        for (VCSPlacemark placemark : VCSPlacemark.allVCSPlacemarks) {
            if (placemark.getContentItemId().equals(contentItemId)) {
                return placemark;
            }
        }
        return null;
    }

    private String extId = "";
    /**
     * The ExtId text; this is the inverse of getVCSPlacemark's lookup.
     */
    public String getContentItemId() {
        return this.extId;
    }
    public void setExtId(String newExtId) {
        this.extId = newExtId.trim();
    }

    private String displayName;
    public String getDisplayName() {
        return this.displayName;
    }
    public void setDisplayName(String newDisplayName) {
        this.displayName = newDisplayName.trim();
    }

    private int latitude;
    private int longitude;
    /**
     * Coordinates are stored as integer microdegrees, so 30250000 becomes 30.25.
     */
    public double getRealLatitude() {
        return (this.latitude) / 1000000d;
    }
    public double getRealLongitude() {
        return (this.longitude) / 1000000d;
    }

    /**
     * Expects KML order "longitude,latitude". Any other count of values sets both to 0.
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

    /**
     * "N", "S", "E" or "W"; the overlay picks the icon from it, so it is never null.
     */
    private String trafficDirection = "";
    public String getTrafficDirection() {
        return this.trafficDirection;
    }
    public void setTrafficDirection(String newTrafficDirection) {
        this.trafficDirection = newTrafficDirection.trim();
    }

    private String imageUrl;
    public String getImageUrl() {
        return this.imageUrl;
    }
    public void setImageUrl(String newImageUrl) {
        // Only spaces are escaped, so "a b.jpg" becomes "a%20b.jpg".
        this.imageUrl = newImageUrl.trim().replace(" ", "%20");
    }

    /**
     * Empty when the camera has no video; the stream name is its fifth "/"-separated part, as in
     * "http://host/app/STREAM/playlist.m3u8".
     */
    private String videoUrl = "";
    public String getVideoUrl() {
        return this.videoUrl;
    }
    public void setVideoUrl(String newVideoUrl) {
        this.videoUrl = newVideoUrl.trim();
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
        // Placeholder names must match those in the template named by
        // getTemplateFileNameForReport.
        List<ReplacementSpec> replacements = new ArrayList<>(4);
        replacements.add(new ReplacementSpec("{{title}}", this.getDisplayName()));
        replacements.add(new ReplacementSpec("{{TrafficDirection}}", this.getTrafficDirection()));
        replacements.add(new ReplacementSpec("{{ImageUrl}}", this.getImageUrl()));
        replacements.add(new ReplacementSpec("{{LastUpdated}}", this.getLastUpdated()));
        return replacements;
    }

    @Override
    public String getTemplateFileNameForReport() {
        return "VCSReportTemplate.html";
    }
}
