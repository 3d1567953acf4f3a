package com.dorrario.android.atmsapp.alert;

import org.xml.sax.SAXException;

/**
 * Parses the special event alert XML data and, at the end of the document,
 * stores the generated special event alerts.
 */
public class SpecialEventAlertHandler extends AlertLogDataSetHandler
{
    @Override
    public void endDocument() throws SAXException {
        // Base end-of-document handling runs first. Only then are the alerts generated and the
        // stored list replaced as a whole.
        super.endDocument();
        SpecialEventAlert.setAllSpecialEventAlerts(generateAlerts(SpecialEventAlert.class));
    }
}
