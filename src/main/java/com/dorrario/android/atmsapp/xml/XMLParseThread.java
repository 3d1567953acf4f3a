package com.dorrario.android.atmsapp.xml;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.xml.sax.helpers.DefaultHandler;

/**
 * Background thread that parses data in the background and notifies the
 * registered listener when parsing is complete.
 * This class must NOT change any UI state to avoid cross-thread exceptions
 */
public class XMLParseThread extends Thread {
	
	private static final String LOGTAG = "atmsapp.XMLParseThread";
	private final DefaultHandler handler;
	private final File file;
	private final Context context;
	private final XMLDataConsumer consumer;
	private final Map<String, Long> parseTimes;
	
	public XMLParseThread(String url, File file, XMLDataConsumer consumer, Context context, Map<String, Long> parseTimes) {
		// The handler is created on the constructing thread, using the raw consumer URL.
		this.handler = consumer.getHandler(url);
		this.file = file;
		this.consumer = consumer;
		this.context = context;
		this.parseTimes = parseTimes;
	}

	/**
	 * Parses XML data in a local file and notifies the registered listener
	 * when parsing is complete.
	 * Note: This method MUST NOT change any UI state
	 */
	public void run() {
		try {
			long startTime = System.currentTimeMillis();
			
			/* First test if the file is compressed using the ZIP file format */
			boolean isCompressed = isZipCompressedFile(file);
			InputStream stream = null;
			ZipFile zipFile = null;
			if (isCompressed) {
				zipFile = new ZipFile(file);
				// Only the first entry is parsed. An archive with no entries throws, which is
				// caught below without a refresh.
				try {
					ZipEntry ze = zipFile.entries().nextElement();
					stream = zipFile.getInputStream(ze);
				} catch (Exception e) {
					zipFile.close();
					throw e;
				}
			} else
				stream = context.openFileInput(file.getName());

			try {
				XmlUtil.parseXMLStream(handler, stream);
			}
			finally {
				stream.close();
				if (zipFile!=null) {
					try {
						zipFile.close();
					} catch (Exception e) {
						Log.e(LOGTAG, "Unable to close zip file "+file.getName()+": "+e.getLocalizedMessage());
					}
				}
			}
			
			// The parse time is recorded under the file name before the consumer is notified.
			parseTimes.put(file.getName(), System.currentTimeMillis());
			consumer.asynchRefresh(file.getName());
			
			long elapsedTime = System.currentTimeMillis()-startTime;
			Log.d(LOGTAG, "Parsed file "+file.getName()+" in "+elapsedTime+" ms.");
		} catch (Exception e) {
			String msg = e.getMessage();
			// A handler failure with exactly this message still notifies the consumer. Any other
			// failure notifies no one.
			if (msg!=null && msg.equalsIgnoreCase("Out of season data.")) {
				consumer.asynchRefresh(file.getName());
			}
			Log.d(LOGTAG, "parseXML() failed on "+file.getName(), e);
		}
		// Runs after success or failure, balancing the increment made when the download started.
		XMLDataProvider.getInstance().decrementCount();
	}
	
	/**
	 * Determines if the received file is a ZIP archive by checking
	 * for the 'PK', 3, 4 signature in the first four bytes.
	 * @param file File to test for compression
	 * @return true if the file is determined to be a compressed ZIP-format file, false otherwise
	 */
	private boolean isZipCompressedFile(File file) {
		// A read error or a file shorter than four bytes counts as not compressed.
		try {
			FileInputStream istream = context.openFileInput(file.getName());
			try {
				if (istream.read() == 'P' &&
					istream.read() == 'K' &&
					istream.read() == 3 &&
					istream.read() == 4)
					return true;
			}
			finally {
				istream.close();
			}
		} catch (Exception e) {
			// Nothing to do.
		}
		return false;
	}
}
