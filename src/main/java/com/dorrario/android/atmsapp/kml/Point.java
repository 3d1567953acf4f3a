/*
 * Stores a location as integer latitude and longitude in millionths of a degree, parsed from KML
 * coordinate text.
 */
package com.dorrario.android.atmsapp.kml;

public class Point
{
    private int latitude;
    private int longitude;

    public int getLatitude()
    {
        return latitude;
    }

    public int getLongitude()
    {
        return longitude;
    }

    public void setCoordinates(String value)
    {
        String[] pointValues = value.trim().split(",");
        // Exactly two parts are needed: -122.084,37.422 gives longitude -122084000 and latitude
        // 37422000, while any other count, including lon,lat,alt, sets both to 0.
        if(pointValues.length == 2)
        {
            // KML coordinates are in the form lon,lat
            longitude = (int)Math.round(Double.parseDouble(pointValues[0].trim()) * 1E06);
            latitude = (int)Math.round(Double.parseDouble(pointValues[1].trim()) * 1E06);
        }
        else
            latitude = longitude = 0;
    }
}
