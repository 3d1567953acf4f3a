package com.dorrario.android.atmsapp.xml;

import android.content.Context;
import android.util.Log;

import com.dorrario.android.atmsapp.ActivityManager;
import com.dorrario.android.atmsapp.MapFragment;
import com.dorrario.android.atmsapp.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * This class uses a background thread to poll XML data on a regular basis,
 * caches the downloaded data in the local file system and launches a parse thread
 * that notifies the consumer when new updated data is available.
 * 
 * This class uses a Singleton design pattern and should be accessed using the getInstance() 
 * and createInstance() static methods.
 * 
 * Call startProvider() to begin downloading XML data.
 * Call stopProvider() to stop downloading XML data.
 * Call addConsumer()/removeConsumer() to tell the provider which data to poll for.
 */
public class XMLDataProvider implements Runnable {

	/**
	 * This class implements the Singleton pattern and only one
	 * instance can exist on any device.
	 */
	private static XMLDataProvider instance = null;
	private final Context context;
	private final Map<String, XMLDataConsumer> consumers; 
	private final Queue<XMLDataConsumer> newConsumers;
	private final Map<String, Long> parseTimes;
	private final Map<String, String> etagForURL;
	private final Thread thread;
	/**
	 * volatile because the polling thread reads it while startProvider and stopProvider write it
	 * from other threads.
	 */
	private volatile boolean runFlag;
	private static final String LOGTAG = "atmsapp.XML";
	private static final String HEADER_ETAG = "ETag";
	private static final String HEADER_IF_NONE_MATCH = "If-None-Match";
	private static final String CACHE_FILE_PREFIX = "XMLDataProvider_cache_";
	/**
	 * Counts downloads and parses in flight. A successful download stays counted until its parse
	 * thread finishes.
	 */
	private byte downloadCount;
	private MapFragment map;
	
	/**
	 * Creates a new instance, replacing any existing one.
	 */
	public static synchronized void createInstance(Context context) {
		instance = new XMLDataProvider(context);
	}
	/**
	 * Returns null until createInstance has run.
	 */
	public static synchronized XMLDataProvider getInstance() {
		return instance;
	}
	/**
	 * Constructs a XMLDataProvider object.
	 */
	private XMLDataProvider(Context context) {
		this.context = context;
		consumers = new ConcurrentHashMap<String, XMLDataConsumer>();
		newConsumers = new ConcurrentLinkedQueue<XMLDataConsumer>();
		parseTimes = new Hashtable<String, Long>();
		etagForURL = new ConcurrentHashMap<String, String>();
		runFlag = false;
		// A Thread can be started only once, so after stopProvider a new instance from
		// createInstance is needed to poll again.
		thread = new Thread(this, this.getClass().getSimpleName());
		downloadCount = 0;
	}
	public void setMap(MapFragment map) {
		this.map = map;
	}
	/**
	 * Add a XMLDataConsumer to the list of objects that want to poll periodically for data from a specific URL
	 * @param consumer The object that wants to parse data from the URL it returns
	 */
	public synchronized void addConsumer(XMLDataConsumer consumer) {
		// New consumers are queued so the polling thread fetches them before periodic work. notify
		// wakes its wait, so they are served without waiting out the minute.
		newConsumers.add(consumer);
		this.notify();
	}
	/**
	 * Removes a XMLDataConsumer from the list of objects that want to poll periodically for data from a specific URL
	 * @param consumer The object to stop polling on behalf of
	 */
	public void removeConsumer(XMLDataConsumer consumer) {
		// Removal is by getName(), so any consumer sharing that name is dropped too. A consumer
		// still queued for its first fetch is dropped from the queue as well.
		consumers.remove(consumer.getName());
		newConsumers.removeAll(Collections.singleton(consumer));
	}
	/**
	 * Starts the background polling thread.
	 * This does nothing if the background thread is already running.
	 */
	public synchronized void startProvider() {
		if (runFlag == false) {
			runFlag = true;
			thread.start();
		}
	}
	/**
	 * Stops the background polling thread.
	 */
	public synchronized void stopProvider() {
		runFlag = false;
		// Wakes the wait so the loop sees runFlag and exits. A poll already running stops after
		// its current consumer.
		this.notify();
	}
	protected synchronized void incrementCount() {
		// Capped at Byte.MAX_VALUE (127) so the byte never wraps negative.
		if (downloadCount<Byte.MAX_VALUE)
			downloadCount++;
		// The progress bar is shown on the step from 0 to 1 and hidden when the count returns to
		// 0.
		if (downloadCount==1 && this.map != null)
			this.map.showProgressBar();
	}
	protected synchronized void decrementCount() {
		if (downloadCount>0)
			downloadCount--;
		if (downloadCount==0 && this.map != null)
			this.map.hideProgressBar();
	}
	/**
	 * The implementation of the background polling operation.
	 */
	@Override
	public void run() {
		while (runFlag) {
			final long startTime = System.currentTimeMillis();

			pollXMLData();
			
			try {
				synchronized(this) {
					// Sleep the minimum amount of time required so there will be a 1 minute delay
					// between the start of one polling operation and the start of the next
					if (runFlag && newConsumers.isEmpty()) {
						long now = System.currentTimeMillis();
						// For example, a poll that took 15 s waits 45 s. One that took 70 s gives
						// a negative value, so a full 60 s is used.
						long waitTime = (startTime+60000-now);
						if (waitTime <= 0)
							waitTime = 60000;
						this.wait(waitTime);
					}
				}
			}
			catch (InterruptedException e) {
				// Allow thread to exit if interrupted
			}
		}
	}
	/* Polls for new data
	 */
	private void pollXMLData() {
		// When no activity is visible nothing is fetched, and new consumers stay queued until one
		// is.
		if (ActivityManager.isAnyActivityVisible()) {
			pollXMLForNewConsumers();
			pollXMLForExpiredPeriodicData();
		} else
			Log.d(LOGTAG, "Not polling for new data because no application activity is in the foreground");
	}
	/* Polls periodic data for any listener whose local file copy has expired
	 */
	private void pollXMLForExpiredPeriodicData() {
		for(XMLDataConsumer consumer : consumers.values()) {
			if (!runFlag)
				return;
			pollXMLIfExpiredForConsumer(consumer);
		}
	}
	/* Gets the URL used by the listener.
	 * Applies the host and path information before returning a URL
	 */
	private String urlForConsumer(XMLDataConsumer consumer) {
		String url = consumer.getURL();
		if (url==null || url.length()==0)
			return null;
		/* replace any DataProvider tokens */
		String value = context.getString(R.string.DataProvider_Host);
		if (value!=null && value.length()>0)
			url = url.replace("{{DataProvider_Host}}", value);
		// Each token is replaced only if its resource is non-empty; otherwise the token stays in
		// the URL.
		value = context.getString(R.string.DataProvider_Path);
		if (value!=null && value.length()>0)
			url = url.replace("{{DataProvider_Path}}", value);
		return url;
	}
	/* Converts a URL into a suitable filename for on-device storage
	 */
	private static String cacheFileNameForUrl(String url) {
		StringBuilder filename = new StringBuilder();
		for(char c : url.toCharArray())
			if (Character.isLetterOrDigit(c))
				filename.append(c);
			else
				filename.append('_');
		return CACHE_FILE_PREFIX+filename.toString();
	}
	/* Checks if the data provided to a listener from a URL has expired.
	 * If so, tries to request a fresh document and downloads it.
	 */
	private boolean pollXMLIfExpiredForConsumer(XMLDataConsumer consumer) {
		// The raw URL, before token replacement, is what getHandler receives.
		String consumerUrl = consumer.getURL();
		String url = urlForConsumer(consumer);
		if (url==null) {
			return false;
		}
		String cacheFileName = cacheFileNameForUrl(url);
		if (cacheFileName==null)
			return false;
		File cacheFile = context.getFileStreamPath(cacheFileName);

		// Determine whether the cache is still valid
		long timeAdjustment = ((long)(consumer.getRefreshInterval()) * 1000);
		boolean cacheValid = isCacheFileUsable(cacheFile, System.currentTimeMillis()-timeAdjustment);
		if (cacheValid) {
			Log.v(LOGTAG, "Already up to date: filename "+cacheFileName+" for URL "+url);
		}
		else {
			try { 
				boolean success = download(url, cacheFileName);
				if (success) {
					Log.d(LOGTAG, "Launching parse thread on downloaded file "+cacheFileName+" for regular consumer "+consumer.getName());
					// Use the parse thread even if consumer already registered,
					// since download() returned a success
					new XMLParseThread(consumerUrl, cacheFile, consumer, context, parseTimes).start();
					return true;
				}
			} catch (NotModifiedException e) {
				/* The document hasn't changed on the server.
				 * Reset LastModifiedDate so we don't have to ask again until the refresh interval passes
				 */
				cacheFile.setLastModified(System.currentTimeMillis());
			}
		}
		return false;
	}
	/* Pre-fetch and parse any new consumers
	 */
	private void pollXMLForNewConsumers() {
		// Each consumer joins periodic polling only after its first fetch. If runFlag drops, the
		// rest stay queued.
		for (XMLDataConsumer consumer = newConsumers.poll(); consumer != null; consumer = newConsumers.poll()) {
			pollXMLForNewConsumer(consumer);
			consumers.put(consumer.getName(), consumer);
			if (!runFlag)
				return;
		}
	}
	/* Parse a new consumer's data if possible
	 */
	private void pollXMLForNewConsumer(XMLDataConsumer consumer) {
		String url = urlForConsumer(consumer);
		if (url==null)
			return;
		String cacheFileName = cacheFileNameForUrl(url);
		Log.d(LOGTAG, "New consumer \""+consumer.getName()+"\" for "+url);
		// false covers a current cache, a 304 and a failed download. Each of these notifies the
		// consumer with the cache file name.
		if (cacheFileName!=null && url!=null && !pollXMLIfExpiredForConsumer(consumer)) {
			Log.d(LOGTAG, "Existing data is valid for "+url);
			/* Notifying the consumer is enough.  
			 * It will then parse the existing data.
			 */
			consumer.asynchRefresh(cacheFileName);
		}
	}
	/* Checks if the cached file exists and was updated after the select time stamp
	 */
	private boolean isCacheFileUsable(File cacheFile, long checkTime) {
		// A missing file is never usable, whatever the time stamp.
		return (cacheFile.exists() && cacheFile.lastModified() >= checkTime);
	}
	/**
	 * Separates a 304 reply from other failures, which just return false.
	 */
	private class NotModifiedException extends Exception {
		private static final long serialVersionUID = 5595571488072545250L;
	}
	/* Downloads any URL to the local filesystem.
	 * Throws an exception if the URL hasn't changed and returns false on all other errors.
	 */
	private boolean download(String url, String filename) throws NotModifiedException
	{
		Log.d(LOGTAG, "Starting download of "+url+" to "+filename);
		long startTime = System.currentTimeMillis();
		boolean success = false;
		HttpURLConnection urlConnection = null;
		try {
			// Counted before any network work. Every exit except success decrements here.
			incrementCount();
			urlConnection = (HttpURLConnection)new URL(url).openConnection();
			urlConnection.setRequestMethod("GET");
			urlConnection.setUseCaches(false);
			// Use Conditional GET to lighten server load
			String etag = etagForURL.get(url);
			if (etag != null && etag.length() > 0) {
				try {
					// Only send Conditional GET headers if the original file exists
					if (context.getFileStreamPath(filename).exists()) {
						if (etag != null && etag.length() > 0)
							urlConnection.setRequestProperty(HEADER_IF_NONE_MATCH, etag);
					}
				} catch (Exception e) {
					Log.d(LOGTAG, "Unable to use Conditional GET for URL "+url, e);
				}
			}
			urlConnection.connect(); 

			// Throw an exception if the file hasn't changed so the caller can refresh the cache time stamp
			if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_NOT_MODIFIED) {
				Log.d(LOGTAG, "URL "+url+" has not changed");
				throw new NotModifiedException();
			}
						
			InputStream in = null;
			FileOutputStream fos = null;
			try {
				in = urlConnection.getInputStream();
				fos = context.openFileOutput(filename, Context.MODE_PRIVATE);
				byte[] buf = new byte[4096];
				int k;
				long total = 0;
				// read returns -1 at end of stream.
				while ((k = in.read(buf)) > 0) {
					fos.write(buf, 0, k);
					total += k;
				}
				// A connection that drops early can end the stream before the announced length.
				if (total < urlConnection.getContentLengthLong())
					throw new IOException("Body cut short: "+total+" of "+urlConnection.getContentLengthLong()+" bytes");

				/* Cache the ETag */
				String etagHeader = urlConnection.getHeaderField(HEADER_ETAG); 
				// The ETag is stored only after the body is fully written. A missing header clears
				// the old one, so the next request is a full GET.
				if (etagHeader != null && etagHeader.length() > 0)
					etagForURL.put(url, etagHeader);
				else
					etagForURL.remove(url);
			} catch (Exception e) {
				// A body cut short is not kept, so its fresh time stamp can't pass for a current copy.
				if (fos!=null)
					context.deleteFile(filename);
				throw e;
			} finally {
				if (fos!=null)
					fos.close();
				if (in!=null)
					in.close();
			}
			long elapsedMs = System.currentTimeMillis() - startTime;
			Log.d(LOGTAG, "Downloaded file "+filename+" in "+elapsedMs+" ms.");
			success = true;
		} catch(NotModifiedException e) {
			decrementCount();
			throw e;
		} catch(Exception e) {
			// Any failure drops the ETag, so the next attempt downloads the whole document.
			etagForURL.remove(url);
			decrementCount();
			Log.d(LOGTAG, "Failed to download URL "+url, e);
		} finally {
			// Releases the connection on every path, including 304 and errors.
			if (urlConnection != null)
				urlConnection.disconnect();
		}
		return success;
	}
	/**
	 * Deletes all files cached by the XMLDataProvider
	 */
	public void deleteCacheFiles() {
		String[] files = context.fileList();
		for (String fileName : files) {
			try {
				// Also deletes any app file ending in kml, kmz or xml, not only those with the
				// cache prefix.
				if (fileName.startsWith(CACHE_FILE_PREFIX) ||
					fileName.endsWith("kml") ||
					fileName.endsWith("kmz") ||
					fileName.endsWith("xml")) {
					context.deleteFile(fileName);
					Log.d(LOGTAG, "Deleted cache file "+fileName);
				}
			} catch (Exception e) {
				Log.e(LOGTAG, "Exception thrown while trying to delete file "+fileName, e);
			}
		}
	}
}
