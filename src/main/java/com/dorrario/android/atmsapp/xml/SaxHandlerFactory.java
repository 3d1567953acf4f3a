/*
 * Builds SAX handlers; BaseXMLDataConsumer asks for a new one for each parse thread.
 */
package com.dorrario.android.atmsapp.xml;

import org.xml.sax.helpers.DefaultHandler;

public interface SaxHandlerFactory {

	DefaultHandler createHandler();

}
