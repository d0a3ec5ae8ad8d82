/*
 * Robolectric tests that drive the feedback plugin through a Flutter engine by calling methods on
 * the "flutter_base/feedback" channel with DartDriver, then step through the native screens the
 * SDK starts and check what the loopback FeedbackApiServer received. setUp gives each test a new
 * server holding a small category tree, a new log file under files/log and a new engine with the
 * plugin registered. The helpers open the send form, choose a category by passing results back
 * through two CategoryActivity levels by hand, and answer the media picker with file paths.
 * Uploads run asynchronously, so the tests poll with waitFor, which pumps the driver between
 * checks.
 */
package com.tencent.aisee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import app.flutter.channel.FeedbackPlugin;

import com.google.gson.JsonObject;
import com.tencent.aisee.activity.CategoryActivity;
import com.tencent.aisee.activity.FeedbackActivity;
import com.tencent.aisee.activity.FeedbackDialogActivity;
import com.tencent.aisee.activity.ScreenShotActivity;
import com.tencent.aisee.activity.SendFeedbackActivity;
import com.tencent.aisee.activity.ViewLogActivity;
import com.tencent.aisee.activity.WebViewBrowser;
import com.tencent.aisee.server.FeedbackApiServer;

import io.flutter.DartDriver;
import io.flutter.embedding.engine.FlutterEngine;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipInputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** The feedback channel and SDK against the loopback feedback API server. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {
    /**
     * One top node "App" (levelId 1) with a single leaf "Crash" (levelId 11); pickCategory taps
     * index 0 at both levels, so a submitted form carries levelId "11".
     */
    private static final String TREE = "[{\"levelId\":\"1\",\"name\":\"App\",\"children\":"
            + "[{\"levelId\":\"11\",\"name\":\"Crash\",\"tips\":\"What crashed?\"}]}]";

    private Application app;
    private FeedbackApiServer server;
    private DartDriver dart;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        AiSee.initialized = false; // a new Application each test: let the service start the SDK again
        // The third argument is the upload size limit: 1 << 20 = 1,048,576 bytes, which the
        // over-limit test exceeds by one byte.
        server = new FeedbackApiServer(TREE, Collections.emptyList(), 1 << 20).use();
        // compressLog and the log upload both zip this directory, so each test finds an entry
        // named app.log holding "log line".
        File log = new File(app.getFilesDir(), "log/app.log");
        log.getParentFile().mkdirs();
        Files.write(log.toPath(), "log line".getBytes(StandardCharsets.UTF_8));
        // Each test gets its own engine with the plugin added, so no channel state carries over
        // between tests.
        FlutterEngine engine = new FlutterEngine(app);
        engine.getPlugins().add(new FeedbackPlugin());
        dart = new DartDriver(engine);
    }

    @After
    public void tearDown() {
        // Closed after every test because setUp makes a new server each time.
        server.close();
    }

    @Test
    public void compressLogAnswersZipOfLogDirectory() throws Exception {
        // With no arguments, the reply's value is the path of the zip written on the device.
        DartDriver.Reply r = dart.call("flutter_base/feedback", "compressLog", null);
        // The reply's text is the assertion message, so a failure shows its error code.
        assertTrue(r.toString(), r.done && r.errorCode == null);
        assertEquals("log line", zipEntry(new FileInputStream((String) r.value), "app.log"));
    }

    @Test
    public void nativeFormSubmitsAndUploadsLogAgainstServerId() throws Exception {
        // The feedback call only answers once the form is sent, so the call returns after 200 ms
        // with r still pending, and r.done is awaited after the submit.
        dart.timeoutMs = 200;
        DartDriver.Reply r = dart.call("flutter_base/feedback", "feedback", Map.of("uid", "u42"));
        // Consumes the FeedbackActivity intent, so the getNextStartedActivity call in openForm
        // sees the send form's intent.
        assertEquals(FeedbackActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        SendFeedbackActivity form = openForm();
        ((EditText) form.findViewById(R.id.et_content)).setText("It crashed");
        pickCategory(form);
        // Both images are a few bytes (their contents are their names), far under the server
        // limit.
        addImages(form, image("a.png"), image("b.png"));
        // Submitting while media are still uploading would send before the image URLs exist.
        waitFor(() -> !form.gridViewAddImagesAdapter.checkMediaUploading());
        form.findViewById(R.id.btn_submit).performClick();
        waitFor(() -> r.done);

        assertNull(r.errorCode);
        assertEquals(1, server.feedbacks.size());
        // The server keys received feedback by the id it assigned; the log attachment is filed
        // under the same id.
        String id = server.feedbacks.keySet().iterator().next();
        JsonObject sent = server.feedbacks.get(id);
        assertEquals("11", sent.get("levelId").getAsString());
        assertEquals("It crashed", sent.get("message").getAsString());
        assertEquals(2, sent.getAsJsonArray("img").size());
        assertEquals("[0,0]", sent.get("uploadIndexes").toString());
        // The image URLs must point back at the loopback server, which shows that they came from
        // its upload answers.
        assertTrue(server.baseUrl(), sent.getAsJsonArray("img").get(1).getAsString().startsWith(server.baseUrl()));
        // The uid passed in the channel call ends up in the global config.
        assertEquals("u42", GlobalConfig().getUserId());
        waitFor(() -> server.attachments.containsKey(id)); // the log upload is not awaited before the reply
        // The attachment bytes are a zip, read with the same helper as the compressLog file.
        assertEquals("log line", zipEntry(new ByteArrayInputStream(server.attachments.get(id).get(0)), "app.log"));
    }

    @Test
    public void submitRefusedWithoutCategory() {
        dart.timeoutMs = 200;
        dart.call("flutter_base/feedback", "feedback", Map.of("uid", "u42"));
        SendFeedbackActivity form = openForm();
        ((EditText) form.findViewById(R.id.et_content)).setText("No category");
        form.findViewById(R.id.btn_submit).performClick();
        // Gives the click's work time to show the toast before it is read.
        DartDriver.pump(300);
        // The toast text the form shows when no category has been chosen.
        assertEquals("请选择反馈分类", ShadowToast.getTextOfLatestToast());
        assertTrue(server.feedbacks.isEmpty());
        // The form stays open so that the user can choose a category.
        assertFalse(form.isFinishing());
    }

    @Test
    public void imageOverServerLimitMarksRowFailed() throws Exception {
        dart.timeoutMs = 200;
        dart.call("flutter_base/feedback", "feedback", Map.of("uid", "u42"));
        SendFeedbackActivity form = openForm();
        File big = new File(app.getCacheDir(), "big.png");
        // 1,048,577 bytes: one byte over the server's limit.
        Files.write(big.toPath(), new byte[(1 << 20) + 1]);
        addImages(form, big);
        waitFor(() -> !form.gridViewAddImagesAdapter.checkMediaUploading());
        // The rejected image is row 0 of the form's data, and the test expects "2" as its upload
        // status.
        assertEquals("2", form.datas.get(0).get("uploadstatus"));
        assertEquals("上传文件大小超过限制", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void publicCallsOpenTheirScreens() {
        dart.timeoutMs = 200;
        dart.call("flutter_base/feedback", "feedback", Map.of("uid", "u42"));
        // Drains the FeedbackActivity intent from the channel call so each assertScreen below
        // reads the intent of the call just before it.
        shadowOf(app).getNextStartedActivity();
        AiSee.enterFeedbackActivity(app, 3);
        assertScreen(FeedbackActivity.class, "https://h5.aisee.qq.com/submit?appId=" + app.getPackageName());
        AiSee.jumpToUserFeedbackListActivity(app);
        // userId comes from the uid "u42" given in the channel call above.
        assertScreen(WebViewBrowser.class, "https://h5.aisee.qq.com/user-feedbacks?appId=" + app.getPackageName() + "&userId=u42");
        AiSee.jumpToLogActivityWithFid(app, new File(app.getFilesDir(), "log/app.log").getPath(), "fb1");
        assertScreen(ViewLogActivity.class, null);
        AiSee.showFeedbackDialog();
        assertScreen(FeedbackDialogActivity.class, null);
        AiSee.getInstance().invokeScreenShot();
        assertScreen(ScreenShotActivity.class, null);
        AiSee.getInstance().sendFeedbackWithScreenShot(app, data -> { }, "");
        assertScreen(SendFeedbackActivity.class, null);
    }

    @Test
    public void initAfterARefusedOneTakesEffect() {
        // The first init, with an empty appId, must not block the second one from setting the id.
        AiSee.init(app, "", false, new AiSeeConfig().setAppId("feedback-app"));
        AiSee.init(app, "feedback-app", false, new AiSeeConfig().setAppId("feedback-app"));
        assertEquals("feedback-app", AiSee.getAppId());
    }

    /**
     * Returns the config singleton; the class is written out in full.
     */
    private static com.tencent.aisee.global.GlobalConfig GlobalConfig() {
        return com.tencent.aisee.global.GlobalConfig.getInstance();
    }

    /**
     * Takes the next started intent, checks its target, then builds and sets up that activity from
     * the intent; a non-null prefix casts the activity to WebViewBrowser and checks the start of
     * the URL its web view loaded last.
     */
    private void assertScreen(Class<? extends Activity> screen, String urlPrefix) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
        if (urlPrefix != null) {
            String loaded = shadowOf(((WebViewBrowser) activity).webView).getLastLoadedUrl();
            assertTrue(loaded, loaded.startsWith(urlPrefix));
        }
    }

    /**
     * Waits until the form has loaded its categories from the server, because pickCategory and the
     * check for a missing category both need them.
     */
    private SendFeedbackActivity openForm() {
        AiSee.enterSendFeedbackActivity(app);
        Intent intent = shadowOf(app).getNextStartedActivity();
        SendFeedbackActivity form = Robolectric.buildActivity(SendFeedbackActivity.class, intent).setup().get();
        waitFor(() -> !form.categoryList.isEmpty());
        return form;
    }

    /** Taps the category row, then the tree's node and its leaf, passing each answer back. */
    private void pickCategory(SendFeedbackActivity form) {
        form.findViewById(R.id.rl_belong_to_category).performClick();
        // The form starts the first CategoryActivity level for a result.
        ShadowActivity.IntentForResult top = shadowOf(form).getNextStartedActivityForResult();
        CategoryActivity level1 = Robolectric.buildActivity(CategoryActivity.class, top.intent).setup().get();
        ListView list1 = level1.findViewById(R.id.lv_items);
        // The first row is "App", which has children, so the tap starts a second level for a
        // result instead of answering.
        list1.performItemClick(null, 0, 0);
        ShadowActivity.IntentForResult next = shadowOf(level1).getNextStartedActivityForResult();
        CategoryActivity level2 = Robolectric.buildActivity(CategoryActivity.class, next.intent).setup().get();
        ((ListView) level2.findViewById(R.id.lv_items)).performItemClick(null, 0, 0);
        // Results are handed back from the innermost level first: level1 relays level2's answer,
        // and only then does it have a result to give the form.
        shadowOf(level1).receiveResult(next.intent, shadowOf(level2).getResultCode(), shadowOf(level2).getResultIntent());
        shadowOf(form).receiveResult(top.intent, shadowOf(level1).getResultCode(), shadowOf(level1).getResultIntent());
    }

    /** Taps the add cell and answers the media selector with the files. */
    private void addImages(SendFeedbackActivity form, File... files) {
        // Granted before the tap so that the tap starts the picker, which the next lines expect.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        GridView grid = form.findViewById(R.id.gv_add_pic);
        grid.performItemClick(null, 0, 0);
        ShadowActivity.IntentForResult pick = shadowOf(form).getNextStartedActivityForResult();
        ArrayList<String> paths = new ArrayList<>();
        for (File file : files) {
            paths.add(file.getPath());
        }
        // The picker's answer is a string list extra "result" holding the file paths.
        shadowOf(form).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra("result", paths));
    }

    private File image(String name) throws Exception {
        File file = new File(app.getCacheDir(), name);
        Files.write(file.toPath(), name.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    /**
     * Up to 500 pumps of 20 ms, about 10 s, before failing with "timed out".
     */
    private static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            DartDriver.pump(20);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /**
     * Matches by suffix, so an entry stored under a directory, such as log/app.log, still matches
     * "app.log"; the first match is returned, and null when none matches.
     */
    private static String zipEntry(InputStream in, String name) throws Exception {
        try (ZipInputStream zip = new ZipInputStream(in)) {
            for (java.util.zip.ZipEntry e; (e = zip.getNextEntry()) != null; ) {
                if (e.getName().endsWith(name)) {
                    return new String(zip.readAllBytes(), StandardCharsets.UTF_8);
                }
            }
        }
        return null;
    }
}
