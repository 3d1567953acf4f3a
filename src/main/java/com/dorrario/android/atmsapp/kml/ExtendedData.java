/*
 * Holds the SchemaData blocks of one KML ExtendedData element; the list stays null until the first
 * one is set.
 */
package com.dorrario.android.atmsapp.kml;

import java.util.List;

public class ExtendedData
{
    private List<SchemaData> schemaDataCollection;

    public ExtendedData()
    {
        schemaDataCollection = null;
    }

    public List<SchemaData> getSchemaDataCollection()
    {
        return schemaDataCollection;
    }

    public void setSchemaDataCollection(List<SchemaData> value)
    {
        schemaDataCollection = value;
    }

    /**
     * Throws if the list is null or the index is out of range; Placemark.getExtendedDataAsString
     * catches both.
     */
    public SchemaData getSchemaData(int index)
    {
        return schemaDataCollection.get(index);
    }
}
