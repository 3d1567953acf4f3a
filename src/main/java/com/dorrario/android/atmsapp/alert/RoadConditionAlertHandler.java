package com.dorrario.android.atmsapp.alert;

import org.xml.sax.SAXException;

/**
 * Parses the road condition alert XML data and, at the end of the document,
 * stores the generated road condition alerts.
 */
public class RoadConditionAlertHandler extends AlertLogDataSetHandler
{
    @Override
    public void endDocument() throws SAXException {
        // The base class's end-of-document handling runs before the alerts are generated and
        // stored. The old list is replaced whole.
        super.endDocument();
        RoadConditionAlert.setAllRoadConditionAlerts(generateAlerts(RoadConditionAlert.class));
    }
}
