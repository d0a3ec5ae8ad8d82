/*
 * Starts the SDK, waits for its first settings, and serves a loopback HTTP site that answers 200
 * on /ok and 404 on every other path. Each run writes settings that name two URLs and an expiry in
 * epoch seconds, starts ThirdPartySpeedTest, and looks through the events BeaconReport recorded
 * for a WNS report event per command.
 */
package com.tencent.wnsnetsdk.speedtest;

import static com.tencent.wnsnetsdk.WnsTestSdk.await;
import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;
import com.tencent.beacon.event.open.BeaconEvent;
import com.tencent.beacon.event.open.BeaconReport;
import com.tencent.wnsnetsdk.WnsTestSdk;
import com.tencent.wnsnetsdk.common.setting.SettingManager;
import com.tencent.wnsnetsdk.report.WNSStat;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The third-party speed test asks the URLs the settings name and its results reach the analytics
 * SDK as WNS report events (command, result code); a test whose expiry has passed doesn't run.
 */
@RunWith(RobolectricTestRunner.class)
public class ThirdPartySpeedTestTest {
    private HttpServer site;
    private String base;

    @Before
    public void setUp() throws Exception {
        WnsTestSdk.start(RuntimeEnvironment.getApplication());
        // The settings the service fetches when it starts come first; the test's own then stay.
        await(() -> !SettingManager.getInstance().getVersion().isEmpty());
        site = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        site.createContext("/", ex -> {
            // Only the path is checked, so /ok?from=test gets 200; a length of -1 sends no
            // response body.
            ex.sendResponseHeaders(ex.getRequestURI().getPath().equals("/ok") ? 200 : 404, -1);
            ex.close();
        });
        site.start();
        base = "http://127.0.0.1:" + site.getAddress().getPort();
    }

    @After
    public void tearDown() {
        site.stop(0);
    }

    private static void settings(long expireSeconds, String base) throws Exception {
        // The URL count of 2 matches the two indexed entries, Url0 and Url1.
        JSONObject data = new JSONObject()
                .put("report_all_events", 1)
                .put("ThirdPartySpeedTestExpire", expireSeconds)
                .put("ThirdPartySpeedTestUrlNum", 2)
                .put("ThirdPartySpeedTestUrlUrl0", base + "/ok?from=test")
                .put("ThirdPartySpeedTestUrlUrl1", base + "/gone");
        SettingManager.getInstance().update(new JSONObject().put("confVersion", "2").put("data", data).toString());
    }

    /** The report event of a command (the report carries its values URL-encoded). */
    private static Map<String, String> reportFor(String cmd) {
        // Lookups use base + "/ok" without the query string, so the test expects the reported
        // command to drop it.
        String encoded = URLEncoder.encode(cmd, StandardCharsets.UTF_8);
        for (BeaconEvent e : BeaconReport.getInstance().reported()) {
            if (WNSStat.K_WNSReportEvent.equals(e.getCode()) && encoded.equals(e.getParams().get(WNSStat.WNSParam_CMD_Id))) {
                return e.getParams();
            }
        }
        return null;
    }

    @Test
    public void resultsReachTheReportOnlyBeforeExpiry() throws Exception {
        // The expiry is a minute in the past; after half a second no event for /ok may exist.
        settings(System.currentTimeMillis() / 1000 - 60, base);
        ThirdPartySpeedTest.getInstance().start();
        Thread.sleep(500);
        assertEquals(null, reportFor(base + "/ok"));

        // One hour ahead, so this run must report both URLs, with the site's status codes as
        // strings.
        settings(System.currentTimeMillis() / 1000 + 3600, base);
        ThirdPartySpeedTest.getInstance().start();
        await(() -> reportFor(base + "/ok") != null && reportFor(base + "/gone") != null);
        assertEquals("200", reportFor(base + "/ok").get(WNSStat.WNSParam_Result_Code));
        assertEquals("404", reportFor(base + "/gone").get(WNSStat.WNSParam_Result_Code));
    }
}
