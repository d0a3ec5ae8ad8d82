/*
 * Checks the location plugin: with no activity requestLocation fails at once; with one it asks for
 * permissions through a headless fragment and waits, failing on denial. Once permissions are
 * granted it answers the last known fix if it is within the wanted accuracy, sent as a string of
 * metres, and otherwise waits for the next fix. The driver's timeoutMs caps how long a call
 * blocks, so pending replies are checked through done and completed by pumping. The second test
 * drives PermissionRequest alone.
 */
package app.flutter.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Fragment;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;

import app.core.locator.ServiceLocator;
import app.location.LocationService;
import app.permission.PermissionCallback;
import app.permission.PermissionRequest;

import io.flutter.DartDriver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLocationManager;

@RunWith(RobolectricTestRunner.class)
public class LocationPluginTest {
    /**
     * The permissions in the order the plugin asks for them; the result arrays passed to
     * onRequestPermissionsResult must follow the same order.
     */
    private static final String[] ASKED = {Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE};

    @Test
    public void deniedPermissionFailsAndAGrantedOneAnswersThePosition() {
        PluginHost host = new PluginHost().add(new LocationPlugin());
        ServiceLocator.get(LocationService.class).onCreate(host.app); // registry instances outlive a test
        // With no activity no permission dialog can be shown, so the request fails with "-101".
        assertEquals("-101", host.dart.call("flutter_base/lbs_plugin", "requestLocation", "100").errorCode);

        host.withActivity();
        // A short wait so the call returns still pending instead of blocking until the user
        // answers.
        host.dart.timeoutMs = 300;
        DartDriver.Reply denied = host.dart.call("flutter_base/lbs_plugin", "requestLocation", "100");
        assertFalse(denied.done); // waits for the user's answer
        Fragment asking = host.activity.getFragmentManager().findFragmentByTag("RequestPermissionFragment");
        int[] no = {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED};
        // Request code 1 with all three permissions denied stands for the user's refusal.
        asking.onRequestPermissionsResult(1, ASKED, no);
        // Pumping lets the looper deliver the callback before the reply is checked.
        DartDriver.pump(100);
        assertEquals("-102", denied.errorCode);
        // The fragment removes itself once it has an answer.
        assertNull(host.activity.getFragmentManager().findFragmentByTag("RequestPermissionFragment"));

        shadowOf(host.app).grantPermissions(ASKED);
        ShadowLocationManager locations = shadowOf((LocationManager) host.app.getSystemService(Context.LOCATION_SERVICE));
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // The last known fix is 30 m accurate.
        locations.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(22.54, 114.05, 30f));
        host.dart.timeoutMs = 10_000;
        // With 100 m asked, the 30 m last fix is good enough, so the reply comes at once from it.
        Map<?, ?> known = (Map<?, ?>) host.dart.call("flutter_base/lbs_plugin", "requestLocation", "100").value;
        assertEquals(114.05, known.get("lng"));
        assertEquals(22.54, known.get("lat"));

        // 30 m is not within 10 m: the next fix is awaited
        host.dart.timeoutMs = 300;
        DartDriver.Reply precise = host.dart.call("flutter_base/lbs_plugin", "requestLocation", "10");
        assertFalse(precise.done);
        // A new 5 m fix is within 10 m, so it completes the pending request.
        locations.simulateLocation(fix(22.55, 114.06, 5f));
        // Polls up to 50 times 20 ms, one second, stopping early once the reply is done.
        for (int i = 0; i < 50 && !precise.done; i++) {
            DartDriver.pump(20);
        }
        assertTrue(precise.done);
        assertEquals(114.06, ((Map<?, ?>) precise.value).get("lng"));

        host.engine.detachFromActivity(); // the activity is gone: no permission dialog can be shown
        // After detaching, the request fails with "-101" again even though the permissions were
        // granted.
        assertEquals("-101", host.dart.call("flutter_base/lbs_plugin", "requestLocation", "100").errorCode);
    }

    @Test
    public void anInterruptedPermissionRequestCountsAsDenied() {
        // No plugin is added: only the permission request and its fragment are under test.
        PluginHost host = new PluginHost().withActivity();
        List<Object> told = new ArrayList<>();
        new PermissionRequest().setPermissions(ASKED).setCallback(new PermissionCallback() {
            @Override
            public void onAllGranted(String[] permissions, int requestCode) {
                told.add("granted");
            }

            @Override
            public void onDenied(List<String> deniedPermissions, int requestCode) {
                told.add(deniedPermissions);
            }
        }).request(host.activity);
        // Pumping lets the fragment be added, so the lookup below finds it.
        DartDriver.pump(100);
        host.activity.getFragmentManager().findFragmentByTag("RequestPermissionFragment")
                .onRequestPermissionsResult(1, new String[0], new int[0]);
        // All three asked permissions are reported denied, in order, and the granted callback
        // never runs.
        assertEquals(List.of(Arrays.asList(ASKED)), told);
    }

    /**
     * Builds a GPS fix stamped with the current time.
     */
    private static Location fix(double lat, double lng, float accuracy) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        l.setAccuracy(accuracy);
        l.setTime(System.currentTimeMillis());
        return l;
    }
}
