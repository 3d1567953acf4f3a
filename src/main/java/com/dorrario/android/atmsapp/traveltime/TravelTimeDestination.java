/*
 * Holds one destination row of a travel time origin. The setters take raw strings from parsed XML,
 * then trim and convert them. Empty numbers and unparseable timestamps fall back to defaults.
 * getReplacementsForReport turns the values into {{...}} substitutions for the row template named
 * by getTemplateFileNameForReport, which TravelTimePlacemark uses once per destination.
 */
package com.dorrario.android.atmsapp.traveltime;

import com.dorrario.android.atmsapp.html.ReplacementSpec;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.Locale;

public class TravelTimeDestination
{
    /**
     * Parses input shaped as month/day/year, then a 24-hour time with seconds, then a numeric zone
     * offset such as -0500, using US locale rules.
     */
    private static SimpleDateFormat inputDateFormatter = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss Z", Locale.US);
    /**
     * Output uses the device's default locale in the short date and short time styles.
     */
    private static DateFormat outputDateFormatter = SimpleDateFormat.getDateTimeInstance(SimpleDateFormat.SHORT, SimpleDateFormat.SHORT);

    private String destinationId;
    private String description;
    private String destinationRoadway;
    private String destinationCrossStreet;
    private float speed;
    private Date timestamp;
    private int travelTime;

    public String getDestinationId() {
        return destinationId;
    }

    public void setDestinationId(String destinationId) {
        this.destinationId = destinationId.trim();
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description.trim();
    }

    public String getDestinationRoadway() {
        return destinationRoadway;
    }

    public void setDestinationRoadway(String destinationRoadway) {
        this.destinationRoadway = destinationRoadway.trim();
    }

    public String getDestinationCrossStreet() {
        return destinationCrossStreet;
    }

    public void setDestinationCrossStreet(String destinationCrossStreet) {
        this.destinationCrossStreet = destinationCrossStreet.trim();
    }

    public float getSpeed() {
        return speed;
    }

    /**
     * A null or empty string keeps the previous value, which is 0 if none was set. Non-numeric
     * text makes Float.parseFloat throw NumberFormatException.
     */
    public void setSpeed(String speed) {
        if (speed != null && speed.length() > 0) {
            this.speed = Float.parseFloat(speed.trim());
        }
    }

    /**
     * With no timestamp set, the first call stores the current time, and later calls return that
     * same instant.
     */
    public Date getTimestamp() {
        if (timestamp == null) {
            timestamp = Calendar.getInstance().getTime();
        }

        return timestamp;
    }

    /**
     * Text that does not match inputDateFormatter is replaced by the current time instead of
     * failing the parse.
     */
    public void setTimestamp(String timestampString) {
        Date timestamp;
        try {
            timestamp = inputDateFormatter.parse(timestampString.trim());
        } catch (ParseException e) {
            timestamp = Calendar.getInstance().getTime();
        }
        this.timestamp = timestamp;
    }

    public int getTravelTime() {
        return travelTime;
    }

    /**
     * The value is in seconds. A null or empty string keeps the previous value, so 0 then reports
     * as "Unknown".
     */
    public void setTravelTime(String travelTimeString) {
        if (travelTimeString != null && travelTimeString.length() > 0) {
            travelTime = Integer.parseInt(travelTimeString.trim());
        }
    }

    public Collection<ReplacementSpec> getReplacementsForReport() {
        ArrayList<ReplacementSpec> replacements = new ArrayList<ReplacementSpec>(5);
        replacements.add(new ReplacementSpec("{{destinationDescription}}", getDescription()));
        replacements.add(new ReplacementSpec("{{travelTime}}", formatTravelTime(getTravelTime())));
        replacements.add(new ReplacementSpec("{{destinationRoadway}}", getDestinationRoadway()));
        replacements.add(new ReplacementSpec("{{destinationCrossStreet}}", getDestinationCrossStreet()));
        replacements.add(new ReplacementSpec("{{timestamp}}", outputDateFormatter.format(getTimestamp())));
        return replacements;
    }

    /**
     * For example, 3725 seconds gives 3725/3600 = 1 hour, (125)/60 = 2 minutes and 5 seconds, so "
     * 1h 02m 05s" with %2d padding the hours to width 2. 59 seconds gives " 0m 59s", and 0 or a
     * negative value stays "Unknown".
     */
    private static String formatTravelTime(int seconds)
    {
        String displayTime = "Unknown";
        if (seconds >= 3600) {
            displayTime = String.format(Locale.US, "%2dh %02dm %02ds", seconds/3600, (seconds % 3600)/60, seconds % 60);
        } else if (seconds > 0) {
            displayTime = String.format(Locale.US, "%2dm %02ds", seconds/60, seconds % 60);
        }
        return displayTime;
    }

    /**
     * Static because the row template is shared by all destinations; TravelTimePlacemark loads it
     * once per report.
     */
    public static String getTemplateFileNameForReport()
    {
        return "TravelTimeDetailRowTemplate.html";
    }
}
