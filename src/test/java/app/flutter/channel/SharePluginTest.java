/*
 * Tests the "share" channel's shareURLToFacebook through a started app and a driver standing in
 * for Dart. The call stays unanswered while the Facebook activity started for a result is open.
 * The activity shadow then delivers the result that closes the pending call: 0 for RESULT_OK and 2
 * for RESULT_CANCELED. A share made while another dialog is still waiting is answered 1 at once. A
 * map argument instead of a URL string gives error code "-1".
 */
package app.flutter.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.example.cupid.CupidApplication;
import com.tordarel.oversea.StartedApp;

import io.flutter.DartDriver;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
@Config(application = CupidApplication.class)
public class SharePluginTest {

    @Test
    public void aSharedLinkIsAnsweredWithTheDialogsOutcome() throws Exception {
        StartedApp s = StartedApp.start();
        s.dart.timeoutMs = 300;
        ShadowActivity main = shadowOf(s.activity());

        DartDriver.Reply shared = s.dart.call("share", "shareURLToFacebook", "https://example.com/room/1");
        assertFalse(String.valueOf(shared), shared.done); // the share dialog is open
        // The share is expected to start the dialog with startActivityForResult, so it shows up
        // here together with the intent that the result must be sent back to.
        ShadowActivity.IntentForResult dialog = main.getNextStartedActivityForResult();
        assertEquals("com.facebook.FacebookActivity", dialog.intent.getComponent().getClassName());
        main.receiveResult(dialog.intent, Activity.RESULT_OK, null);
        assertEquals(0, shared.value);

        DartDriver.Reply cancelled = s.dart.call("share", "shareURLToFacebook", "https://example.com/room/2");
        // Each new share starts its own dialog, so the next started activity is the one for
        // room/2.
        main.receiveResult(main.getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals(2, cancelled.value);

        DartDriver.Reply first = s.dart.call("share", "shareURLToFacebook", "https://example.com/room/3");
        // Room/4 is answered on its own while room/3 is still pending, and room/3 still gets 0
        // once its dialog returns.
        assertEquals(1, s.dart.call("share", "shareURLToFacebook", "https://example.com/room/4").value); // the first dialog is still open
        main.receiveResult(main.getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        assertEquals(0, first.value);

        assertEquals("-1", s.dart.call("share", "shareURLToFacebook", Map.of("url", "x")).errorCode);
    }
}
