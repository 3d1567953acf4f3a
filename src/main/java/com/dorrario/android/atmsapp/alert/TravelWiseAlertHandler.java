package com.dorrario.android.atmsapp.alert;

import org.xml.sax.SAXException;

/**
 * Custom SAX XML Data Set handler for TravelWiseAlert instances.
 */
public class TravelWiseAlertHandler extends AlertLogDataSetHandler {

    @Override
    public void endDocument() throws SAXException {
        // Runs after the base class finishes, then publishes the generated alerts as the
        // application-wide list.
        super.endDocument();
        
        //create travel wise alerts from the intermediate storage and set the application variable
        TravelWiseAlert.setAllTravelWiseAlerts(generateAlerts(TravelWiseAlert.class));
    }
}
