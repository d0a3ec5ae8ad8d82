/*
 * Checks the face-verify channel plugin on an engine made in setUp with no activity; only the
 * first test attaches one before calling. args supplies every required key, each set to its own
 * name plus "-1", and mode "act", so each test changes just one thing.
 */
package app.flutter.channel;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import io.flutter.DartDriver;
import io.flutter.embedding.engine.FlutterEngine;

import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FaceVerifyPluginTest {
    private static final String CHANNEL = "flutter_base/face_verify";
    private FlutterEngine engine;
    private DartDriver dart;

    @Before
    public void setUp() {
        engine = new FlutterEngine(RuntimeEnvironment.getApplication());
        engine.getPlugins().add(new FaceVerifyPlugin());
        dart = new DartDriver(engine);
    }

    /**
     * For example "nonce" maps to "nonce-1"; a fresh map is returned each time so tests can remove
     * or replace keys.
     */
    private static Map<String, Object> args() {
        Map<String, Object> a = new HashMap<>();
        for (String k : new String[] {"faceId", "agreementNo", "wbAppId", "nonce", "userId", "sign", "licence"}) {
            a.put(k, k + "-1");
        }
        a.put("mode", "act");
        return a;
    }

    @Test
    public void verificationReachesTheSdkAndReportsItsCode() {
        // The activity is attached before the call, so the request reaches the SDK and its own
        // result code comes back.
        engine.attachToActivity(Robolectric.buildActivity(Activity.class).setup().get());
        DartDriver.Reply r = dart.call(CHANNEL, "requestFaceVerify", args());
        assertEquals("2001", r.errorCode);   // the stand-in's user who did not finish
        // The error details carry the SDK's message text unchanged.
        assertEquals("sdk 回包错误", r.errorDetails);
    }

    @Test
    public void withoutAnActivityTheImplementationRefuses() {
        // With no activity the call is refused with "-111111112" before anything is started.
        assertEquals("-111111112", dart.call(CHANNEL, "requestFaceVerify", args()).errorCode);
    }

    @Test
    public void missingArgumentsAndAnUnknownModeAreRefused() {
        Map<String, Object> a = args();
        a.remove("nonce");
        DartDriver.Reply r = dart.call(CHANNEL, "requestFaceVerify", a);
        // A missing key gives "-201" and a message naming that key.
        assertEquals("-201", r.errorCode);
        assertEquals("empty nonce", r.errorMessage);
        a = args();
        a.put("mode", "smile");
        // All keys are present but "smile" is not a known mode, which gives "-202".
        assertEquals("-202", dart.call(CHANNEL, "requestFaceVerify", a).errorCode);
    }
}
