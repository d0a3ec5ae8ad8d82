/*
 * Checks the report plugin: each report becomes one event whose code joins act_type, page and
 * page_module with "#", and whose params carry the other fields as strings plus the common fields
 * from the ParamGetter given to BeaconManager.init. getQimei answers the device id kept in the
 * "beacon_qimei" file. The manager is given this test's application and initialised before any
 * report is sent.
 */
package app.flutter.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.tencent.beacon.event.open.BeaconEvent;
import com.tencent.beacon.event.open.BeaconReport;

import app.beacon.BeaconManager;
import app.beacon.BeaconUtils;
import app.beacon.ParamGetter;
import app.core.locator.ServiceLocator;

import io.flutter.DartDriver;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ReportPluginTest {

    @Test
    public void reportsCarryTheCommonFieldsAndTheQimeiIsTheKeptDeviceId() throws Exception {
        PluginHost host = new PluginHost().add(new ReportPlugin());
        BeaconManager beacon = ServiceLocator.get(BeaconManager.class);
        beacon.onCreate(host.app); // the registry keeps instances across tests: give it this test's app
        // Uid 4242 and login type 2 come back in each event as the strings "4242" and "2".
        beacon.init(new ParamGetter() {   // as the application's start does (initAccountSync)
            public boolean isLogEnabled() { return false; }
            public int getLoginType() { return 2; }
            public long getUid() { return 4242L; }
        });

        assertTrue(host.dart.call("flutter_base/report_plugin", "report",
                Map.of("act_type", "click", "page", "home", "page_module", "banner", "pos", 3)).done);
        assertTrue(host.dart.call("flutter_base/report_plugin", "report", Map.of("act_type", "view", "page", "me")).done);
        List<BeaconEvent> events = BeaconReport.getInstance().reported();
        // Two events were reported, so the click is second from the end.
        BeaconEvent click = events.get(events.size() - 2);
        assertEquals("click#home#banner", click.getCode());
        assertEquals("3", click.getParams().get("pos"));
        assertEquals("4242", click.getParams().get("fromuid"));
        assertEquals("16834", click.getParams().get("client_type"));
        assertEquals("2", click.getParams().get("login_type"));
        // A missing page_module shows up as "null" in the joined code.
        assertEquals("view#me#null", events.get(events.size() - 1).getCode());

        // A list where a map is expected is refused with "-1001", and the count check after it
        // shows nothing was reported.
        DartDriver.Reply bad = host.dart.call("flutter_base/report_plugin", "report", List.of("click"));
        assertEquals("-1001", bad.errorCode);
        assertEquals(events.size(), BeaconReport.getInstance().reported().size());

        BeaconUtils.qimei = null; // cached for the process; this test's install has its own id
        // The kept id is the file's first line.
        String kept = Files.readAllLines(new File(host.app.getFilesDir(), "beacon_qimei").toPath()).get(0);
        Object qimei = host.dart.call("flutter_base/report_plugin", "getQimei", null).value;
        assertEquals(kept, qimei);
        assertFalse(kept.isEmpty());
    }
}
