package app.flutter.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;

import com.facebook.FacebookSdk;

import io.flutter.DartDriver;
import io.flutter.app.FlutterApplication;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
@Config(application = FlutterApplication.class)
public class SharePluginTest {

    @Test
    public void aSharedLinkIsAnsweredWithTheDialogsOutcome() {
        PluginHost host = new PluginHost().withActivity();
        shadowOf(host.app).grantPermissions(Manifest.permission.INTERNET); // granted at install
        FacebookSdk.setApplicationId("1234567890");
        FacebookSdk.setClientToken("test-token");
        FacebookSdk.sdkInitialize(host.app);
        FlutterApplication app = (FlutterApplication) host.app;
        app.setCurrentActivity(host.activity);
        SharePlugin.setApplication(app);
        SharePlugin plugin = new SharePlugin();
        host.add(plugin);
        host.dart.timeoutMs = 300;

        DartDriver.Reply shared = host.dart.call("share", "shareURLToFacebook", "https://example.com/room/1");
        assertFalse(String.valueOf(shared), shared.done); // the share dialog is open
        ShadowActivity.IntentForResult dialog = shadowOf(host.activity).getNextStartedActivityForResult();
        assertEquals("com.facebook.FacebookActivity", dialog.intent.getComponent().getClassName());
        assertEquals(64207, dialog.requestCode);
        plugin.getCallbackManager().onActivityResult(64207, Activity.RESULT_OK, null); // as MainActivity2 forwards it
        assertEquals(0, shared.value);

        DartDriver.Reply cancelled = host.dart.call("share", "shareURLToFacebook", "https://example.com/room/2");
        plugin.getCallbackManager().onActivityResult(64207, Activity.RESULT_CANCELED, null);
        assertEquals(2, cancelled.value);

        assertEquals("-1", host.dart.call("share", "shareURLToFacebook", Map.of("url", "x")).errorCode);
    }
}
