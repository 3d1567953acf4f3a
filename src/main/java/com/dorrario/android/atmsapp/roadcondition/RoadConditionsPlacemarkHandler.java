package com.dorrario.android.atmsapp.roadcondition;

import org.xml.sax.helpers.DefaultHandler;

/**
 * Overrides nothing, so every parse callback is DefaultHandler's no-op.
 */
public class RoadConditionsPlacemarkHandler extends DefaultHandler {
}
