/*
 * Checks the pay channel plugin on an engine attached to an activity before the plugin is added.
 * The first test runs init, fetch and launch in that order for openId "u1" and expects each to
 * succeed with no goods and an unpaid result; the second checks argument refusals, where a missing
 * or empty value gives "-201" and a blank entry inside the product list gives "-205".
 */
package app.flutter.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import io.flutter.DartDriver;
import io.flutter.embedding.engine.FlutterEngine;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MidasPayPluginTest {
    private static final String CHANNEL = "flutter_base/pay/recharge";
    private DartDriver dart;

    @Before
    public void setUp() {
        FlutterEngine engine = new FlutterEngine(RuntimeEnvironment.getApplication());
        engine.attachToActivity(Robolectric.buildActivity(Activity.class).setup().get());
        engine.getPlugins().add(new MidasPayPlugin());
        dart = new DartDriver(engine);
    }

    /**
     * Takes alternating keys and values: args("openId", "u1") gives {openId=u1} and args() an
     * empty map; an odd count throws, since the last key has no value.
     */
    private static Map<String, Object> args(Object... kv) {
        Map<String, Object> m = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    @Test
    public void initFetchAndLaunchAnswerUnpaid() {
        // Init answers with a text message rather than a flag.
        assertEquals("centauri init success.", dart.call(CHANNEL, "initPayModule", args("openId", "u1")).value);
        // Product ids go as a list of strings.
        Object goods = dart.call(CHANNEL, "fetchIAPGoods", args("openId", "u1", "productIds", Arrays.asList("gold_60", "gold_300"))).value;
        // The fetch answers a list, which is empty here.
        assertTrue(((List<?>) goods).isEmpty());
        Map<?, ?> paid = (Map<?, ?>) dart.call(CHANNEL, "launchPay", args("openId", "u1", "productId", "gold_60")).value;
        // Launch answers a map echoing the productId with paid set to false.
        assertEquals(false, paid.get("paid"));
        assertEquals("gold_60", paid.get("productId"));
    }

    @Test
    public void missingOrBadArgumentsAreRefused() {
        // No openId at all.
        assertEquals("-201", dart.call(CHANNEL, "initPayModule", args()).errorCode);
        // An empty product list is refused like a missing one.
        assertEquals("-201", dart.call(CHANNEL, "fetchIAPGoods", args("openId", "u1", "productIds", Collections.emptyList())).errorCode);
        // A list that is present but holds a blank id gets its own code.
        assertEquals("-205", dart.call(CHANNEL, "fetchIAPGoods", args("openId", "u1", "productIds", Arrays.asList("a", ""))).errorCode);
        DartDriver.Reply r = dart.call(CHANNEL, "launchPay", args("openId", "u1"));
        assertEquals("-201", r.errorCode);
        // The message names the missing key.
        assertEquals("empty productId", r.errorMessage);
    }
}
