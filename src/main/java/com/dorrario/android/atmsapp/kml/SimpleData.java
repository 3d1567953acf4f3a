/*
 * Mutable name and value pair; both start as null and each setter stores its argument as given,
 * with no trimming or checks.
 */
package com.dorrario.android.atmsapp.kml;

/**
 * Name and value of a KML SimpleData element.
 */
public class SimpleData
{
    private String name;
    private String value;

    public SimpleData()
    {
        name = null;
        value = null;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String value)
    {
        name = value;
    }

    public String getValue()
    {
        return value;
    }

    public void setValue(String value)
    {
        this.value = value;
    }
}
