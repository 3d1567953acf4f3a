package com.dorrario.android.atmsapp;

import static com.dorrario.android.atmsapp.AlertsFragmentTest.waitFor;
import static org.junit.Assert.*;

import android.app.*;
import com.dorrario.android.atmsapp.xml.*;
import java.io.*;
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
        cache.setLastModified(System.currentTimeMillis() - 3600_000);
        provider.addConsumer(feed);
        waitFor(() -> feed.refreshed.size() == 2);

        assertEquals(1, feed.handlers.get());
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
        new XMLParseThread(feed.getURL(), zip, feed, app, new HashMap<>()).run();
        assertTrue(feed.elements.get() > 0);
        assertEquals(List.of("zipped"), feed.refreshed);

        Files.write(app.getFileStreamPath("broken").toPath(), "<a><b></a>".getBytes());
        new XMLParseThread(feed.getURL(), app.getFileStreamPath("broken"), feed, app, new HashMap<>()).run();
        assertEquals(List.of("zipped"), feed.refreshed);
    }

    @Test
    public void feedRemovedBeforeItsFirstFetchIsNotFetched() throws Exception {
        Feed removed = new Feed("emergency.xml");
        Feed kept = new Feed("seasonal.xml");
        provider.addConsumer(removed);
        provider.removeConsumer(removed);
        provider.addConsumer(kept);
        provider.startProvider();
        waitFor(() -> kept.refreshed.size() == 1);

        assertEquals(List.of(), removed.refreshed);
        assertEquals(0, removed.handlers.get());
    }
}
