/*
 * Robolectric tests of how ExWebViewFlutterPlugin routes a file chooser's result back to the web
 * view that asked for it. setUp starts a FlutterActivity and adds HostWebViewPlugin, which passes
 * its activity binding on to an ExWebViewFlutterPlugin. A test then calls chooseFile on the
 * WebView subclass, which starts an activity for result. The result is delivered either through
 * the shadow activity or by calling onActivityResult directly. Every delivered Uri array, or null,
 * is appended to received.
 */
package io.flutter.plugins.webviewflutter.ext;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class ExWebViewFlutterPluginTest {

    /** The web-view plugin outside the repo: hands the activity to the library and makes views. */
    static class HostWebViewPlugin implements FlutterPlugin, ActivityAware {
        final ExWebViewFlutterPlugin ext = new ExWebViewFlutterPlugin();
        public void onAttachedToEngine(FlutterPluginBinding binding) {}
        public void onDetachedFromEngine(FlutterPluginBinding binding) {}
        public void onAttachedToActivity(ActivityPluginBinding binding) { ext.onAttachedToActivity(binding); }
        public void onDetachedFromActivityForConfigChanges() {}
        public void onReattachedToActivityForConfigChanges(ActivityPluginBinding binding) {}
        public void onDetachedFromActivity() { ext.onDetachedFromActivity(); }
    }

    /**
     * Only the context and view id matter here; the other constructor arguments are null and
     * getView returns null, so no real web view is built.
     */
    static class WebView extends ExFlutterWebView {
        WebView(Context context, int id) {
            super(context, null, id, null, null);
        }

        public View getView() {
            return null;
        }
    }

    private FlutterActivity activity;
    private final List<Uri[]> received = new ArrayList<>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(FlutterActivity.class).setup().get();
        activity.getFlutterEngine().getPlugins().add(new HostWebViewPlugin());
    }

    private ShadowActivity.IntentForResult choose(int viewId) {
        new WebView(activity, viewId).chooseFile(received::add, "image/*");
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    @Test
    public void chooserResultReachesTheViewThatAskedForIt() {
        // Both views share the received callback, so a count of one afterwards shows that only the
        // request with the matching code was answered and view 4's earlier request stayed pending.
        choose(4);
        ShadowActivity.IntentForResult started = choose(300);
        assertEquals(0xA112C, started.requestCode);
        assertEquals("image/*", started.intent.getType());

        Uri picked = Uri.parse("content://media/1");
        System.gc();   // the registration must outlive a collection
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, new Intent().setData(picked));

        assertEquals(1, received.size());
        assertArrayEquals(new Uri[]{picked}, received.get(0));
    }

    @Test
    public void cancelGivesNullAndOtherCodesOrDisposedViewsGetNothing() {
        // This fresh instance was never attached, yet it still delivers results below, so pending
        // requests are kept outside any single plugin instance.
        ExWebViewFlutterPlugin ext = new ExWebViewFlutterPlugin();
        WebView view = new WebView(activity, 6);
        view.chooseFile(received::add, "");
        // A request code that matches no pending chooser is refused with false and reaches no
        // callback.
        assertFalse(ext.onActivityResult(0x7, Activity.RESULT_OK, new Intent()));
        assertEquals(0, received.size());

        // Cancelling still answers the view, with null rather than an empty array, so it isn't
        // left waiting.
        ext.onActivityResult(0xA16, Activity.RESULT_CANCELED, null);
        assertEquals(1, received.size());
        assertNull(received.get(0));

        view.chooseFile(received::add, "");
        // After dispose the request is dropped: a matching OK result reaches no callback and the
        // count stays at one.
        view.dispose();
        ext.onActivityResult(0xA16, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://x/1")));
        assertEquals(1, received.size());
    }
}
