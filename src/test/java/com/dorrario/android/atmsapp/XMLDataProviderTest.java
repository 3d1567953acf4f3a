/*
 * Drives the feed provider against the local test server with Feed consumers that count handler
 * requests, parsed start tags and refresh notices, and waits on those counts because fetching runs
 * off the test thread. Each test starts the server, marks an activity as started and creates the
 * provider first, then stops both afterwards. Some tests add a second feed and wait on it as a
 * sign that a poll round got past the feed under test. Others run a parse thread directly or serve
 * a cut-short reply from their own socket.
 */
package com.dorrario.android.atmsapp;

import static com.dorrario.android.atmsapp.AlertsFragmentTest.waitFor;
import static org.junit.Assert.*;

import android.app.*;
import com.dorrario.android.atmsapp.xml.*;
import java.io.*;
import java.net.*;
import java.nio.file.*;
import java.util.*;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/** The feed poller: first fetch and parse, conditional GET, failures, ZIP bodies, removal. */
@RunWith(RobolectricTestRunner.class)
public class XMLDataProviderTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private Activity visible;
    private XMLDataProvider provider;

    /** A feed user that counts the parses it is asked for and the notices it gets. */
    static class Feed implements XMLDataConsumer {
        final String file;
        /**
         * handlers counts getHandler calls, so it stays at 1 when a feed is parsed only once;
         * elements counts start tags across every parse.
         */
        final AtomicInteger handlers = new AtomicInteger();
        final AtomicInteger elements = new AtomicInteger();
        final List<String> refreshed = new CopyOnWriteArrayList<>();

        Feed(String file) {
            this.file = file;
        }

        public String getName() { return "test " + file; }
        public String getURL() { return "http://{{DataProvider_Host}}/{{DataProvider_Path}}/" + file; }
        public int getMaxCacheAge() { return 600; }
        public int getRefreshInterval() { return 300; }
        public void asynchRefresh(String filename) { refreshed.add(filename); }

        public DefaultHandler getHandler(String url) {
            handlers.incrementAndGet();
            return new DefaultHandler() {
                @Override
                public void startElement(String uri, String localName, String qName, Attributes a) {
                    elements.incrementAndGet();
                }
            };
        }
    }

    private File cache(String file) {
        // The provider names a cache file after the URL with each non-alphanumeric character made
        // an underscore, so emergency.xml ends in _8642_feeds_emergency_xml.
        return app.getFileStreamPath("XMLDataProvider_cache_http___127_0_0_1_8642_feeds_" + file.replace('.', '_'));
    }

    @Before
    public void startProvider() throws Exception {
        TestServer.start();
        visible = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityManager.activityHasStarted(visible);
        XMLDataProvider.createInstance(app);
        provider = XMLDataProvider.getInstance();
    }

    @After
    public void stopProvider() {
        provider.stopProvider();
        ActivityManager.activityHasStopped(visible);
    }

    @Test
    public void unchangedFeedIsAnswered304AndNotParsedAgain() throws Exception {
        Feed feed = new Feed("emergency.xml");
        provider.addConsumer(feed);
        provider.startProvider();
        waitFor(() -> feed.refreshed.size() == 1);
        assertTrue(feed.elements.get() > 0);

        File cache = cache("emergency.xml");
        // Dates the cache file an hour back so the provider fetches again; that reply should be
        // 304, so the handler count stays 1 while asynchRefresh is still called.
        cache.setLastModified(System.currentTimeMillis() - 3600_000);
        provider.addConsumer(feed);
        waitFor(() -> feed.refreshed.size() == 2);

        assertEquals(1, feed.handlers.get());
        // The 304 renews the cache file's time to within the last minute.
        assertTrue(cache.lastModified() > System.currentTimeMillis() - 60_000);
    }

    @Test
    public void missingFeedParsesNothingAndPollingGoesOn() throws Exception {
        Feed missing = new Feed("missing.xml");
        Feed next = new Feed("seasonal.xml");
        provider.addConsumer(missing);
        provider.addConsumer(next);
        provider.startProvider();
        waitFor(() -> next.elements.get() > 0);

        // The missing feed got no handler and no cache file, while the feed added after it was
        // still parsed.
        assertEquals(0, missing.handlers.get());
        assertFalse(cache("missing.xml").exists());
    }

    @Test
    public void zippedFeedIsParsedFromItsFirstEntryAndBrokenOneNotifiesNoOne() throws Exception {
        Feed feed = new Feed("construction.xml");
        File zip = app.getFileStreamPath("zipped");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("construction.xml"));
            out.write(Files.readAllBytes(Paths.get("stubs/feeds/construction.xml")));
        }
        // run rather than start, so the parse finishes on this thread before the asserts; the
        // notice carries the name of the file that was parsed.
        new XMLParseThread(feed.getURL(), zip, feed, app, new HashMap<>()).run();
        assertTrue(feed.elements.get() > 0);
        assertEquals(List.of("zipped"), feed.refreshed);

        Files.write(app.getFileStreamPath("broken").toPath(), "<a><b></a>".getBytes());
        // Mismatched tags make this parse fail, and no second notice follows.
        new XMLParseThread(feed.getURL(), app.getFileStreamPath("broken"), feed, app, new HashMap<>()).run();
        assertEquals(List.of("zipped"), feed.refreshed);
    }

    @Test
    public void feedRemovedBeforeItsFirstFetchIsNotFetched() throws Exception {
        Feed removed = new Feed("emergency.xml");
        Feed kept = new Feed("seasonal.xml");
        provider.addConsumer(removed);
        // Removed before the provider starts, so the first round never reaches it.
        provider.removeConsumer(removed);
        provider.addConsumer(kept);
        provider.startProvider();
        waitFor(() -> kept.refreshed.size() == 1);

        assertEquals(List.of(), removed.refreshed);
        assertEquals(0, removed.handlers.get());
    }

    /** A body that ends before its Content-Length is not kept as a fresh cache file, nor parsed. */
    @Test
    public void feedCutShortIsNotKeptAsCurrentCache() throws Exception {
        ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        new Thread(() -> {
            // The server closes along with the client after one reply, so it answers a single
            // request.
            try (server; Socket client = server.accept()) {
                BufferedReader request = new BufferedReader(new InputStreamReader(client.getInputStream()));
                while (!request.readLine().isEmpty()) ;
                // Promises 1000 bytes but sends seven before closing, so the body ends short.
                client.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 1000\r\n\r\n<a><b/>".getBytes());
            } catch (IOException e) {
            }
        }).start();
        String url = "http://127.0.0.1:" + server.getLocalPort() + "/cut.xml";
        Feed cut = new Feed("cut.xml") {
            public String getURL() { return url; }
        };
        Feed next = new Feed("seasonal.xml");
        provider.addConsumer(cut);
        provider.addConsumer(next);
        provider.startProvider();
        waitFor(() -> next.elements.get() > 0);

        // Built the way the provider names cache files; no such file and a handler count of 0 show
        // the short body was neither kept nor parsed.
        assertFalse(app.getFileStreamPath("XMLDataProvider_cache_" + url.replaceAll("[^A-Za-z0-9]", "_")).exists());
        assertEquals(0, cut.handlers.get());
    }

    /** A consumer that an injected user holds stays polled when a listener comes and goes. */
    @Test
    public void consumerHeldByAnInjectedUserStaysPolledAfterItsListenerLeaves() throws Exception {
        List<String> refreshed = new CopyOnWriteArrayList<>();
        BaseXMLDataConsumer held = new BaseXMLDataConsumer(app, R.string.TravelWiseAlerts_XML_URLString,
                R.integer.TravelWiseAlerts_RefreshIntervalSeconds, R.integer.TravelWiseAlerts_MaxCacheAgeSeconds, DefaultHandler::new) {
            @Override
            public void asynchRefresh(String filename) { refreshed.add(filename); }
        };
        DataUpdateListener listener = () -> { };
        // held is never passed to addConsumer here, so its being polled has to come through
        // addUser or the listener calls.
        held.addUser(true);
        held.addListener(listener);
        held.removeListener(listener);
        Feed next = new Feed("seasonal.xml");
        provider.addConsumer(next);
        provider.startProvider();
        // Waiting on next marks a poll round; by then held should have been refreshed at least
        // once.
        waitFor(() -> next.refreshed.size() == 1);

        assertFalse(refreshed.isEmpty());
    }
}
