package com.dorrario.android.atmsapp.xml;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/** 
 * Shared utility routines for all XML processing.
 *
 */
public class XmlUtil {
	private static final String LOGTAG = "atmsapp.XmlUtil";
	/**
	 * Only these five named entities are converted; numeric references such as "&#38;" pass
	 * through unchanged. "&amp;" comes last, so the ampersand it yields is not read again.
	 */
	private static final String[][] XML_ESCAPE_TAGS = { { "&lt;", "<" }, { "&gt;", ">" }, { "&quot;", "\"" }, { "&apos;", "'" }, { "&amp;", "&" } };
	private XmlUtil() {}

	/**
	 * Converts escaped XML characters to their ASCII equivalents
	 * @param value String to unescape
	 * @return String that has been unescaped
	 */
	public static String unEscapeXml(String value) {
		// value must be non-null.
		String result = value;
		for (int i = 0; i < XML_ESCAPE_TAGS.length; ++i)
			result = result.replace(XML_ESCAPE_TAGS[i][0], XML_ESCAPE_TAGS[i][1]);
		return result;
	}

	/**
	 * Parses any XML file using the specified SAX handler
	 * @param handler SAX handler that will receive the parsed data	
	 * @param in Source input stream
	 * @throws ParserConfigurationException if the parser is misconfigured
	 * @throws SAXException if there was an error parsing the stream
	 * @throws IOException if there was an error reading the stream
	 */
	public static void parseXMLStream(DefaultHandler handler, InputStream in) throws ParserConfigurationException, SAXException, IOException {
		// Every stream is decoded as ISO-8859-1, whatever its XML declaration says. The parser
		// uses an encoding set on the InputSource for a byte stream.
		parseXMLStreamUsingEncoding("iso-8859-1", handler, in);
	}

	/**
	 * Parses any XML file using the specified SAX handler and forcing the encoding to the specified value
	 * @param encoding The encoding code for the stream being parsed
	 * @param handler SAX handler that will receive the parsed data	
	 * @param in Source input stream
	 * @throws ParserConfigurationException if the parser is misconfigured
	 * @throws SAXException if there was an error parsing the stream
	 * @throws IOException if there was an error reading the stream
	 */
	public static void parseXMLStreamUsingEncoding(String encoding, DefaultHandler handler, InputStream in) throws ParserConfigurationException, SAXException, IOException {
		try {
			InputSource source = new InputSource(in);
			// null leaves encoding detection to the parser.
			if (encoding != null)
				source.setEncoding(encoding);
			// A new factory and parser on each call, so concurrent parse threads share no parser.
			SAXParserFactory saxPF = SAXParserFactory.newInstance();
			saxPF.setNamespaceAware(true);
			SAXParser saxP = saxPF.newSAXParser();
			XMLReader xmlR = saxP.getXMLReader();
			xmlR.setContentHandler(handler);
			xmlR.parse(source);
		} catch (SAXException e) {
			Log.d(LOGTAG, "SAX parser exception", e);
			throw e;
		}
	}
}
