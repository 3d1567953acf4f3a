/*
 * Holds a KML SchemaData block: its schemaUrl attribute and its SimpleData name and value entries,
 * looked up by name.
 */
package com.dorrario.android.atmsapp.kml;

import java.util.List;

public class SchemaData
{
    private String schemaUrl;
    private List<SimpleData> simpleDataCollection;

    public SchemaData()
    {
        schemaUrl = null;
        simpleDataCollection = null;
    }

    public String getSchemaUrl()
    {
        return schemaUrl;
    }

    public void setSchemaUrl(String value)
    {
        schemaUrl = value;
    }

    public List<SimpleData> getSimpleDataCollection()
    {
        return simpleDataCollection;
    }

    public void setSimpleDataCollection(List<SimpleData> value)
    {
        simpleDataCollection = value;
    }

    /**
     * Returns the value of the first entry whose name equals key exactly, so a later duplicate
     * name is shadowed; returns null when there is no list or no match, and key must not be null.
     */
    public String getSimpleDataValue(String key)
    {
        if(simpleDataCollection == null)
            return null;

        for(SimpleData simpleData : simpleDataCollection)
        {
            if(key.equals(simpleData.getName()))
                return simpleData.getValue();
        }
        return null;
    }
}
