package com.dorrario.android.atmsapp.alert;

import org.xml.sax.SAXException;

/**
 * Parses the emergency alert XML data and, at the end of the document,
 * stores the generated emergency alerts.
 */
public class EmergencyAlertHandler extends AlertLogDataSetHandler
{
    @Override
    public void endDocument() throws SAXException {
        // Base handling runs first. Only then are the alerts built and stored, replacing the
        // previous list whole.
        super.endDocument();
        EmergencyAlert.setAllEmergencyAlerts(generateAlerts(EmergencyAlert.class));
    }
}
