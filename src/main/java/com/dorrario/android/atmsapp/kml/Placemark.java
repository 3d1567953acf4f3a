/*
 * Holds one KML placemark's id, name, style URL, location and extended data, and offers typed
 * lookups into that data. The lookups walk from Placemark to ExtendedData to SchemaData to
 * SimpleData by position and key, falling back to "", -1, false or 0 when a level is missing.
 * forEachSchemaData instead visits every SchemaData under every ExtendedData, in list order, and
 * hands each to a caller's callback.
 */
package com.dorrario.android.atmsapp.kml;

import java.util.List;

public class Placemark
{
    private String id;
    private String name;
    private Point point;
    private String styleUrl;
    private List<ExtendedData> extendedDataCollection;

    public Placemark()
    {
        point = null;
        styleUrl = null;
        extendedDataCollection = null;
    }

    /**
     * The copy shares the same Point and ExtendedData list objects, so changes made through either
     * placemark show in both.
     */
    public Placemark(Placemark placemark)
    {
        id = placemark.id;
        name = placemark.name;
        point = placemark.point;
        styleUrl = placemark.styleUrl;
        extendedDataCollection = placemark.extendedDataCollection;
    }

    public interface SchemaDataProcessor
    {
        void processSchemaData(SchemaData schemaData, ExtendedData extendedData, Placemark placemark);
    }

    public String getId()
    {
        return id;
    }

    /**
     * Trims before parsing, so " 17 " gives 17; a null id gives 0, while a non-numeric id throws
     * NumberFormatException.
     */
    public int getIdAsInt()
    {
        return (id != null) ? Integer.parseInt(id.trim()) : 0;
    }

    /**
     * value must not be null, since it is trimmed.
     */
    public void setId(String value)
    {
        id = value.trim();
    }

    public String getName()
    {
        return name;
    }

    public void setName(String value)
    {
        name = value.trim();
    }

    /**
     * Replaces any existing Point with a new one built from the lon,lat text.
     */
    public void setCoordinates(String value)
    {
        point = new Point();
        point.setCoordinates(value);
    }

    public Point getPoint()
    {
        return point;
    }

    public void setPoint(Point value)
    {
        point = value;
    }

    /**
     * In microdegrees as stored by Point; 0 when no point is set.
     */
    public int getLatitude()
    {
        return (point != null) ? point.getLatitude() : 0;
    }

    public int getLongitude()
    {
        return (point != null) ? point.getLongitude() : 0;
    }

    public String getStyleUrl()
    {
        return styleUrl;
    }

    public void setStyleUrl(String styleUrl)
    {
        this.styleUrl = styleUrl;
    }

    /**
     * Looks only in the first SchemaData of the first ExtendedData. A missing key, an empty list or
     * no ExtendedData at all yields "" rather than null.
     */
    public String getExtendedDataAsString(String key)
    {
        String value = "";
        try
        {
            value = getExtendedData(0).getSchemaData(0).getSimpleDataValue(key);
            if(  value == null  )
                value = "";
        }
        catch (IndexOutOfBoundsException | NullPointerException ignore)
        {
        }
        return value;
    }

    /**
     * Integer.parseInt does not trim, so "" (a missing key) and " 5" both give -1, while "5" gives
     * 5.
     */
    public int getExtendedDataAsInt(String key)
    {
        int value;
        String s = getExtendedDataAsString(key);
        try
        {
            value = Integer.parseInt(s);
        }
        catch (NumberFormatException ignore)
        {
            value = -1;
        }
        return value;
    }

    /**
     * Only "true" in any letter case yields true; a missing key gives "" and therefore false.
     */
    public boolean getExtendedDataAsBoolean(String key)
    {
        String s = getExtendedDataAsString(key);
        return s.equalsIgnoreCase("true");
    }

    public List<ExtendedData> getExtendedDataCollection()
    {
        return extendedDataCollection;
    }

    public void setExtendedDataCollection(List<ExtendedData> value)
    {
        extendedDataCollection = value;
    }

    public ExtendedData getExtendedData(int index)
    {
        return extendedDataCollection.get(index);
    }

    /**
     * Does nothing when there is no ExtendedData list; ExtendedData entries without SchemaData are
     * skipped.
     */
    public void forEachSchemaData(SchemaDataProcessor schemaDataProcessor)
    {
        List<ExtendedData> extendedDataList = getExtendedDataCollection();
        if (extendedDataList != null)
        {
            for (ExtendedData extendedData : extendedDataList)
            {
                List<SchemaData> schemaDataList = extendedData.getSchemaDataCollection();
                if (schemaDataList != null)
                {
                    for (SchemaData schemaData : schemaDataList)
                    {
                        schemaDataProcessor.processSchemaData(schemaData, extendedData, this);
                    }
                }
            }
        }
    }
}
