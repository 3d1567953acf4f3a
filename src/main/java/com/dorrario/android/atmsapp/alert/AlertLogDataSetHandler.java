/*
 * Parses an alert log feed with SAX. The text of each CL_AlertLog element's children goes into a
 * CL_AlertLog object. At the end of the document the handler wraps those objects in an
 * AlertLogDataSet. It then parses the first log's AlertText as a second XML document into an
 * AlertDataSet, using AlertDataSetHandler. Element text builds up in one shared StringBuilder that
 * is cleared at every start and end tag. generateAlerts later turns the parsed alert records into
 * Alert objects with their matching images, so subclasses must let endDocument finish before
 * reading getAlertDataSet.
 */
package com.dorrario.android.atmsapp.alert;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class AlertLogDataSetHandler extends DefaultHandler {
	
	// XML tag names
	private static final String CL_ALERTLOG = "CL_AlertLog";
	/**
	 * Child element names inside a CL_AlertLog. Each one maps to exactly one setter in endElement,
	 * and matching uses the SAX localName, which parsers report only when they are namespace
	 * aware.
	 */
	private static final String LOGID = "LogID";
	private static final String ALERTTYPEID = "AlertTypeID";
	private static final String ALERTHEADER = "AlertHeader";
	private static final String ALERTTEXT = "AlertText";
	private static final String ALERTFOOTER = "AlertFooter";
	private static final String CREATEDBYUSER = "CreatedByUser";
	private static final String DATECREATED = "DateCreated";
	
	// data parsed from document
	protected AlertLogDataSet getAlertLogDataSet() { return alertLogDataSet; }
	protected AlertDataSet getAlertDataSet() { return alertDataSet; }
	/**
	 * Stays null until endDocument has run.
	 */
	private AlertLogDataSet alertLogDataSet;
	/**
	 * Stays null when there are no logs or the first log has no AlertText. A parse that throws
	 * after this is created leaves it only partly filled.
	 */
	private AlertDataSet alertDataSet;
	/**
	 * Created fresh in startDocument. currentAlertLog is non-null only between an opening and a
	 * closing CL_AlertLog tag.
	 */
	List<CL_AlertLog> alertLogs;
	CL_AlertLog currentAlertLog;
	
	// internal working data
	private StringBuilder builder;

	// SAX lifecycle callbacks
	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
		// A new list per document, so a reused handler does not carry logs over from an earlier
		// parse.
		this.alertLogs = new ArrayList<CL_AlertLog>();
		this.builder = new StringBuilder();
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		if(localName.equals(CL_ALERTLOG)) {
			// <CL_AlertLog>
			this.currentAlertLog = new CL_AlertLog();
		}
		// Clearing on every start tag drops the parent's text that comes before a child. For
		// <CL_AlertLog><LogID> 7 </LogID>, the builder holds only " 7 " when </LogID> arrives.
		this.builder.setLength(0);
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		super.characters(ch, start, length);
		// SAX may split one text node across several calls, so chunks are appended rather than
		// assigned.
		this.builder.append(ch, start, length);
	}
	private String elementText() {
		// Trimming strips the newlines and indentation of pretty-printed XML, so " 7 " becomes
		// "7".
		return this.builder.toString().trim();
	}
	
	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		super.endElement(uri, localName, qName);
		// Tags outside a CL_AlertLog are ignored. Inside one, a known child name is matched at any
		// nesting depth.
		if(this.currentAlertLog != null) {
			if(localName.equals(CL_ALERTLOG)) { 
				// </CL_AlertLog>
				this.alertLogs.add(this.currentAlertLog);
				// Clearing this stops field tags that appear after the closing tag from writing
				// into a log that is already stored.
				this.currentAlertLog = null;
			} else if(localName.equals(LOGID)) {
				this.currentAlertLog.setLogID(elementText());				
			} else if(localName.equals(ALERTTYPEID)) {
				this.currentAlertLog.setAlertTypeID(elementText());				
			} else if(localName.equals(ALERTHEADER)) {
				this.currentAlertLog.setAlertHeaderHTML(elementText());				
			} else if(localName.equals(ALERTTEXT)) {
				this.currentAlertLog.setAlertTextXML(elementText());				
			} else if(localName.equals(ALERTFOOTER)) {
				this.currentAlertLog.setAlertFooterHTML(elementText());				
			} else if(localName.equals(CREATEDBYUSER)) {
				this.currentAlertLog.setCreatedByUser(elementText());				
			} else if(localName.equals(DATECREATED)) {
				this.currentAlertLog.setDateCreated(elementText());				
			}	
		}
		// Also cleared after each end tag, so a closing parent tag never sees text left over from
		// its last child.
		this.builder.setLength(0);
	}

	@Override
	public void endDocument() throws SAXException {
		super.endDocument();
		
		// generate results
		this.alertLogDataSet = new AlertLogDataSet();
		this.alertLogDataSet.setAlertLogs(this.alertLogs);
		// Only the first log's AlertText is parsed into the AlertDataSet. Later logs are kept only
		// in the AlertLogDataSet.
		if(this.alertLogs.size() > 0) {
			String docString = this.alertLogs.get(0).getAlertTextXML();
			if(docString != null) {
				parseAlertDataSet(docString);				
			}
		}
	}
	
	/**
	 * Runs a separate namespace-aware parser over the embedded document and fills a new
	 * AlertDataSet through AlertDataSetHandler. Nothing is thrown to the caller.
	 */
	private void parseAlertDataSet(String docString){
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			factory.setNamespaceAware(true);
			SAXParser saxParser = factory.newSAXParser();
			XMLReader xmlReader = saxParser.getXMLReader();
			// do not resolve external entities in the embedded document
			try {
				// Turns off external entity resolution. A parser that rejects these features
				// throws SAXException, and that is swallowed so parsing goes on with the parser's
				// defaults.
				xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
				xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch(SAXException e) {
				// feature not supported by this parser
			}
			// Assigned before parsing starts, so any failure from here on leaves a partly filled
			// set rather than null.
			this.alertDataSet = new AlertDataSet();
			AlertDataSetHandler handler = new AlertDataSetHandler(this.alertDataSet);
			xmlReader.setContentHandler(handler);
			InputSource inputSource = new InputSource();
			StringReader stringReader = new StringReader(docString);
			inputSource.setCharacterStream(stringReader);
			// Any exception from this parse, including malformed embedded XML, is swallowed by the
			// catch below.
			xmlReader.parse(inputSource);
		}
		catch(Exception e) {
			// parse failures are ignored
		}
	}
	
	/**
	 * These overrides only delegate to DefaultHandler, which rethrows fatal errors and ignores
	 * errors, warnings, skipped entities and ignorable whitespace.
	 */
	@Override
	public void error(SAXParseException exception) throws SAXException {
		super.error(exception);
	}

	@Override
	public void fatalError(SAXParseException exception) throws SAXException {
		super.fatalError(exception);
	}

	@Override
	public void skippedEntity(String name) throws SAXException {
		super.skippedEntity(name);
	}

	@Override
	public void warning(SAXParseException exception) throws SAXException {
		super.warning(exception);
	}

	@Override
	public void ignorableWhitespace(char[] ch, int start, int length)
			throws SAXException {
		super.ignorableWhitespace(ch, start, length);
	}
	
	/**
	 * Returns null when no AlertDataSet exists; otherwise returns a possibly empty list with one T
	 * per alert that has an ID. clazz must be instantiable through a no-argument constructor. An
	 * alert whose instance cannot be created is printed and skipped. The work is one scan of all
	 * images per alert.
	 */
	protected <T extends Alert>List<T> generateAlerts(Class<T> clazz)
	{
		AlertDataSet alertDataSet = getAlertDataSet();
		if(alertDataSet != null) {
			List<CL_Alert> cl_alerts = alertDataSet.getAlerts();
			List<CL_AlertImage> cl_alertImages = alertDataSet.getAlertImages();
			List<T> alerts = new ArrayList<T>();
			if(cl_alerts != null) {
				for(CL_Alert cl_alert : cl_alerts)
				{
					String alertID = cl_alert.getAlertID();
					if(alertID == null) {
						continue;
					}
					// Stays null when no image matches, so setAlertImages receives null rather
					// than an empty list.
					List<CL_AlertImage> images = null;
					for(CL_AlertImage image : cl_alertImages) {
						if(alertID.equals(image.getAlertID())) {
							if(images == null) {
								images = new ArrayList<CL_AlertImage>();
							}
							images.add(image);
						}
					}
					try {
						T alert = clazz.newInstance();
						alert.setAlertData(cl_alert);
						alert.setAlertImages(images);
						alerts.add(alert);
					} catch (IllegalAccessException e) {
						e.printStackTrace();
					} catch (InstantiationException e) {
						e.printStackTrace();
					}
				}
			}
			return alerts;			
		}else return null;
	}

}
