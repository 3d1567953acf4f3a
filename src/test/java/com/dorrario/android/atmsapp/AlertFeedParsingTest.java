/*
 * Runs the seasonal-road and road-condition alert SAX handlers over stub feed files and inline
 * XML, then checks the static lists the handlers publish. The inline cases put the alert data set
 * inside the CDATA of a CL_AlertLog's AlertText, so the handler has to read XML out of that text.
 * The static lists carry over between tests, so each test reads back what its own parse has just
 * stored.
 */
package com.dorrario.android.atmsapp;

import static org.junit.Assert.*;

import com.dorrario.android.atmsapp.alert.*;
import com.dorrario.android.atmsapp.seasonalroad.*;
import com.dorrario.android.atmsapp.xml.XmlUtil;
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xml.sax.helpers.DefaultHandler;

/** The alert feeds parse on the JVM's SAX parser, with the rules the handlers apply. */
@RunWith(RobolectricTestRunner.class)
public class AlertFeedParsingTest {

    static void parseFeed(DefaultHandler handler, String file) throws Exception {
        // The path is relative to the working directory, so the stub feeds are found only when
        // tests run from the project root.
        try (InputStream in = Files.newInputStream(Paths.get("stubs/feeds", file))) {
            XmlUtil.parseXMLStream(handler, in);
        }
    }

    static void parseText(DefaultHandler handler, String xml) throws Exception {
        // The text is encoded as ISO-8859-1 even when its declaration says utf-8, so é becomes the
        // single byte 0xE9; the Latin-1 test expects that byte read back as é.
        XmlUtil.parseXMLStream(handler, new ByteArrayInputStream(xml.getBytes(StandardCharsets.ISO_8859_1)));
    }

    static String alertLog(String inner) {
        return "<ArrayOfCL_AlertLog><CL_AlertLog><AlertText><![CDATA[<AlertDataSet>" + inner
                + "</AlertDataSet>]]></AlertText></CL_AlertLog></ArrayOfCL_AlertLog>";
    }

    @Test
    public void seasonalClosureFindsItsRoadOnlyThroughTheMisspelledTag() throws Exception {
        parseFeed(new SeasonalRoadClosureHandler(), "seasonal.xml");

        List<SeasonalRoadClosure> closures = SeasonalRoadClosure.getAllSeasonalRoadClosures();
        // The first closure's road resolves to an image under the local server's image base. The
        // second closure's road finds no image and falls back to the RoadImageMissing.png name.
        assertEquals("http://127.0.0.1:8642/feeds/Images/p.png",
                closures.get(0).getRoadImageUrl(RuntimeEnvironment.getApplication()));
        assertEquals("RoadImageMissing.png", closures.get(1).getRoadImageUrl(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void seasonalRoadWithoutImagePathStillOpensItsReport() throws Exception {
        // The road has no ImagePath element, and the closure refers to it through the
        // SesonalRoadID element, spelled as it stands.
        parseText(new SeasonalRoadClosureHandler(), alertLog("<CL_ListSeasonalRoad><Id>1</Id></CL_ListSeasonalRoad>"
                + "<CL_SeasonalRoadClosure><ClosureTitle>Pass Rd</ClosureTitle><SesonalRoadID>1</SesonalRoadID></CL_SeasonalRoadClosure>"));

        SeasonalRoadClosure closure = SeasonalRoadClosure.getAllSeasonalRoadClosures().get(0);
        assertEquals("RoadImageMissing.png", closure.getRoadImageUrl(RuntimeEnvironment.getApplication()));
        assertNotNull(closure.getDetailActivityIntent(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void alertsWithoutIdAreDroppedAndTextIsReadAsLatin1() throws Exception {
        parseText(new RoadConditionAlertHandler(), "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                + alertLog("<CL_Alert><Title>no id</Title></CL_Alert><CL_Alert><AlertID>7</AlertID><Title>Caf\u00e9</Title></CL_Alert>"));

        List<RoadConditionAlert> alerts = RoadConditionAlert.getAllRoadConditionAlerts();
        assertEquals(1, alerts.size());
        assertEquals("Caf\u00e9", alerts.get(0).getTitle());
    }

    @Test
    public void brokenAlertTextGivesNoAlertsAndMissingTextLeavesCountUnknown() throws Exception {
        // The CL_Alert is never closed, so the inner text cannot parse; the list comes out empty
        // rather than null.
        parseText(new RoadConditionAlertHandler(), alertLog("<CL_Alert><AlertID>1</AlertID>"));
        assertEquals(0, RoadConditionAlert.getAllRoadConditionAlerts().size());

        // A CL_AlertLog with no AlertText leaves the list null, which here means the count is
        // unknown rather than zero.
        parseText(new RoadConditionAlertHandler(), "<ArrayOfCL_AlertLog><CL_AlertLog/></ArrayOfCL_AlertLog>");
        assertNull(RoadConditionAlert.getAllRoadConditionAlerts());
    }
}
