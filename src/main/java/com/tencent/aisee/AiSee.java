/*
 * Acts as the static entry point of a feedback SDK. init() checks its arguments, copies an
 * AiSeeConfig into the GlobalConfig singleton, may register an accelerometer shake listener, and
 * registers a local broadcast receiver when given an Application context. Most other static
 * methods read or write GlobalConfig or ShakeStorage, or start one of the feedback, log,
 * screenshot or web activities with FLAG_ACTIVITY_NEW_TASK. The object returned by getInstance()
 * holds the listeners that the shake callback and launched screens look up; screenshot listeners
 * form a stack whose last entry is the current one.
 */
package com.tencent.aisee;

import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Vibrator;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.tencent.aisee.activity.FeedbackActivity;
import com.tencent.aisee.activity.FeedbackDialogActivity;
import com.tencent.aisee.activity.ScreenShotActivity;
import com.tencent.aisee.activity.SendFeedbackActivity;
import com.tencent.aisee.activity.ViewLogActivity;
import com.tencent.aisee.activity.WebViewBrowser;
import com.tencent.aisee.callback.CustomActionListener;
import com.tencent.aisee.callback.OnShakeListener;
import com.tencent.aisee.callback.ScreenShotListener;
import com.tencent.aisee.callback.SendFeedbackListener;
import com.tencent.aisee.callback.SendLogActionListener;
import com.tencent.aisee.callback.ShakeListener;
import com.tencent.aisee.global.Foreground;
import com.tencent.aisee.global.GlobalConfig;
import com.tencent.aisee.network.request.FeedbackRequestBody;
import com.tencent.aisee.network.response.ResponseParser;
import com.tencent.aisee.proguard.ApiClient;
import com.tencent.aisee.proguard.CollectionUtils;
import com.tencent.aisee.proguard.CommandReceiver;
import com.tencent.aisee.proguard.FeedbackCache;
import com.tencent.aisee.proguard.FileCacheUtils;
import com.tencent.aisee.proguard.PermissionUtils;
import com.tencent.aisee.proguard.ShakeStorage;
import com.tencent.aisee.proguard.UploadCallback;
import com.tencent.mobilebase.android.log.Log;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

public class AiSee {
    /**
     * Declared volatile so the double-checked locking in getInstance() cannot hand another thread
     * a reference to a partly constructed object.
     */
    public static volatile AiSee instance;
    /**
     * init() assigns this before it checks appId and conf. It can therefore be non-null while
     * initialized stays false, and showFeedbackDialog and invokeScreenShot test only this field.
     */
    public static Context appContext;
    /**
     * Filled in by registerShakeListener. unregisterShakeListener does nothing unless both this
     * and shakeListener are non-null.
     */
    public SensorManager sensorManager = null;
    /**
     * Created lazily and reused across registrations. It is reset to null on unregister, so the
     * next registration builds a new callback.
     */
    public ShakeListener shakeListener = null;
    public static CommandReceiver broadcastReceiver = null;
    /**
     * Becomes true only after a fully valid init() call and is never reset here. setUserId,
     * setProperty, setShakeState and registerShakeListener all depend on it.
     */
    public static boolean initialized;
    public AiSeeConfig config;
    /**
     * While true, the shake callback returns at once, so setShake(true) suppresses the vibration,
     * listener call, dialog and broadcast.
     */
    public boolean shake = false;
    /**
     * Null until the first registerScreenShotListener call. The list is used as a stack:
     * getScreenShotListener and the no-argument unregister both act on the last element.
     */
    public ArrayList<ScreenShotListener> screenShotListeners;
    /**
     * setCustomActionListener replaces this reference outright, so the caller's map is stored as
     * given, including null.
     */
    public Map<String, String> customActionMaps = new HashMap<>();
    public OnShakeListener onShakeListener;
    public SendLogActionListener sendLogActionListener;
    public CustomActionListener customActionListener;
    public SendFeedbackListener sendFeedbackListener;

    /**
     * Double-checked locking: two threads that both see null serialize on the class lock, and the
     * second one's re-check finds the first one's object, so at most one instance is made.
     */
    public static AiSee getInstance() {
        if (instance == null) {
            synchronized (AiSee.class) {
                if (instance == null) {
                    instance = new AiSee();
                }
            }
        }
        return instance;
    }

    private void setConfig(AiSeeConfig config) {
        this.config = config;
    }

    private AiSeeConfig getConfig() {
        return config;
    }

    /**
     * Synchronized, so only one caller can get past the initialized check. Only the first call
     * that passes the checks does any work; later calls log a warning and return.
     */
    public static synchronized void init(Context context, String appId, boolean debug, AiSeeConfig conf) {

        Log.setDefaultLogTag("AiSee");

        // A repeated call returns before touching any state, so a second config or appId is
        // ignored entirely.
        if (initialized) {
            Log.warn("AiSee", "Initial Multi-times, ignore this.");
            return;
        }

        appContext = context;
        if (appContext == null) {
            Log.error("AiSee", "Context of init() is null, check it.");
            return;
        }
        if (TextUtils.isEmpty(appId)) {
            Log.error("AiSee", "Init arg appId should not be empty!");
            return;
        }

        if (conf == null) {
            Log.error("AiSee", "Config should not be null.");
            return;
        }

        // This is set only after the checks above pass. registerShakeListener() returns early
        // unless this flag is already true.
        initialized = true;

        // getAppId() reads the app id from this stored config, not from GlobalConfig.
        getInstance().setConfig(conf);

        // From here on the values live in GlobalConfig. Later static setters such as setMode
        // change only GlobalConfig and leave the stored AiSeeConfig as it was.
        GlobalConfig config = GlobalConfig.getInstance();
        config.setAppId(appId);
        config.setDebugMode(debug);
        config.setAppVersion(conf.getAppVersion());
        config.setBuildNo(conf.getBuildNo());
        config.setPlatformId(conf.getPlatformId());
        config.setUserId(conf.getUserId());
        config.setPublicKey(conf.getPublicKey());
        config.setMode(conf.getMode());
        config.setAppContext(context);
        config.setServiceId(conf.getServiceId());
        config.setShakeState(conf.isCanInvokeShake());
        config.setProperties(conf.getProperties());
        config.setMultiLevelMenu(conf.getMultiLevelMenu());

        // The persisted switch from an earlier setShakeState call is consulted only when the
        // config allows shaking. A stored false leaves the value copied from the config in
        // GlobalConfig.
        if (conf.isCanInvokeShake()) {
            if (ShakeStorage.getShakeState(appContext)) {
                ShakeStorage.setShakeState(appContext, true);
                config.setShakeState(true);
            }
        }

        // 注册摇一摇功能
        if (conf.isCanInvokeShake()) {
            getInstance().registerShakeListener(context);
        }

        // Only an Application context gets Foreground initialised and the command receiver
        // registered. With any other context, broadcastReceiver stays null and
        // getBroadCastReceiver() returns null.
        if (appContext instanceof Application) {
            Foreground.init((Application) appContext);
            broadcastReceiver = new CommandReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.tencent.aisee.cmd.in");
            intentFilter.addAction("com.tencent.aisee.wty.rp.fd.in");
            intentFilter.addAction("com.tencent.aisee.wty.fb.rtx.in");
            // LocalBroadcastManager delivers only broadcasts sent inside this app process, so only
            // in-app senders of these three actions reach CommandReceiver.
            LocalBroadcastManager.getInstance(context).registerReceiver(broadcastReceiver, intentFilter);
        }

        // The cast requires that the cached file, if read back as an object, is a
        // FeedbackRequestBody. Whatever is read is handed to FeedbackCache.save as is.
        FeedbackRequestBody fe = (FeedbackRequestBody) FileCacheUtils.readObject(appContext, "cache_feedback.txt");
        FeedbackCache.save(appContext, fe);

        // 更新版本信息
        SharedPreferences preferences = context.getSharedPreferences("BuglySdkInfos", Context.MODE_PRIVATE);
        // commit() writes the version string synchronously on the calling thread, unlike apply(),
        // so the value is on disk when init() returns.
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("657f7905b2", "1.6.1.1");
        editor.commit();
    }

    /**
     * Requires a successful init(). Calling it again reuses the existing callback and registers it
     * with the sensor manager once more.
     */
    private void registerShakeListener(Context context) {
        if (!initialized) {
            Log.error("AiSee", "AISee has not been initialized when trying to registerShakeListener.");
            return;
        }

        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        if (shakeListener == null) {
            // Each shake runs the base shake() first, then passes three gates (shake flag, a
            // non-null Foreground, app in foreground) before the persisted shake switch is
            // checked.
            shakeListener = new ShakeListener() {
                @Override
                public void shake() {
                    super.shake();

                    if (getShake(AiSee.this)) {
                        return;
                    }

                    if (Foreground.get() == null) {
                        return;
                    }

                    if (Foreground.get().isForeground()) {
                        // This reads the persisted ShakeStorage value, not GlobalConfig. A stored
                        // false therefore blocks the dialog even when the config enabled shaking.
                        if (getShakeState()) {
                            // The order is a 500 ms vibration, the app's OnShakeListener, the
                            // feedback dialog, then a local "shake out" broadcast for in-app
                            // receivers.
                            vibrate(AiSee.getAppContext(), 500);
                            if (getOnShakeListener(AiSee.this) != null) {
                                getOnShakeListener(AiSee.this).onShakeFinished();
                            }
                            showFeedbackDialog();
                            Intent shakeOutIntent = new Intent("com.tencent.aisee.wty.shake.out");
                            LocalBroadcastManager.getInstance(AiSee.getAppContext()).sendBroadcast(shakeOutIntent);
                        }
                    }

                }
            };
        }

        // Any exception from sensor lookup or registration is caught and printed, so init() goes
        // on without shake support instead of failing.
        try {
            Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            sensorManager.registerListener(shakeListener, sensor, SensorManager.SENSOR_DELAY_UI);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * appContext is usually not an Activity, and Android requires FLAG_ACTIVITY_NEW_TASK to start
     * an activity from a non-Activity context.
     */
    public static void showFeedbackDialog() {
        if (appContext == null) {
            Log.error("AiSee", "AISEE has not been initialized");
            return;
        }
        Intent intent = new Intent(appContext, FeedbackDialogActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        appContext.startActivity(intent);
    }

    /**
     * Nulling the listener after unregistering makes the next registerShakeListener build a fresh
     * callback.
     */
    private void unregisterShakeListener() {
        if (sensorManager != null && shakeListener != null) {
            Log.info("AiSee", "unregisterShakeListeners");
            sensorManager.unregisterListener(shakeListener);
            shakeListener = null;
        }
    }

    public static boolean getShakeState() {
        return ShakeStorage.getShakeState(appContext);
    }

    public static void vibrate(Context context, long milliseconds) {
        vibrateIfPermitted(context, milliseconds);
    }

    /**
     * The Vibrator service is fetched before the permission check, but vibrate() runs only when
     * VIBRATE is granted; otherwise a warning is logged.
     */
    public static void vibrateIfPermitted(Context context, long milliseconds) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (PermissionUtils.hasPermission(context, android.Manifest.permission.VIBRATE)) {
            vibrator.vibrate(milliseconds);
        } else {
            Log.warn("Missing android.permission.VIBRATE permission.");
        }
    }

    /**
     * The mode comes from GlobalConfig rather than a parameter. A missing manifest entry surfaces
     * as an unchecked IllegalArgumentException instead of ActivityNotFoundException.
     */
    public static void jumpToFeedbackFaqActivity(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Do not input null context");
        }

        try {
            Intent intent = new Intent(context, FeedbackActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("mode", GlobalConfig.getInstance().getMode());
            intent.putExtra("url", "https://h5.aisee.qq.com/index");
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            throw new IllegalArgumentException("Please register FeedbackActivity on AndroidManifest.xml");
        }
    }

    /**
     * A path that does not exist is logged and dropped before any upload starts. feedbackId is
     * passed through unchanged to ApiClient, and progress updates are ignored.
     */
    public static void uploadAttach(Context context, String filePath, String feedbackId) {
        File file = new File(filePath);
        if (!file.exists()) {
            Log.error("AiSee", "File not exists, please check the path");
            return;
        }
        ApiClient.getInstance().upload(file, new UploadCallback<ResponseBody>() {
            @Override
            public void onProgress(int progress) {
            }

            @Override
            public void onFailure(Throwable e) {
                Log.error("AiSee", "upLoadFile fail" + e.getMessage());
            }

            @Override
            public void onSuccess(ResponseBody t) {
                try {
                    Log.info("upLoadFile success");
                    if (t != null) {
                        // OkHttp's ResponseBody.string() reads the whole body once. The same
                        // string is logged and then parsed, and an IOException while reading is
                        // only printed.
                        String body = t.string();
                        Log.debug(body);
                        ResponseParser.parse(body);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }, feedbackId);
    }

    /**
     * Before init() the id is not stored anywhere; it is logged and lost.
     */
    public static void setUserId(String userId) {
        if (initialized) {
            GlobalConfig.getInstance().setUserId(userId);
        } else {
            Log.error("AiSee", "AISee has not been initialized when trying to setUserId.");
        }
    }

    /**
     * An empty or null key is rejected, a null value is accepted, and if GlobalConfig has no
     * properties map the pair is dropped without a log.
     */
    public static void setProperty(String key, String value) {
        if (!initialized) {
            Log.error("AiSee", "AISee has not been initialized when trying to set property.");
            return;
        }
        if (!TextUtils.isEmpty(key)) {
            Log.info("AiSee", String.format("Set Key=%s Value=%s", key, value));
            if (GlobalConfig.getInstance().getProperties() != null) {
                GlobalConfig.getInstance().getProperties().put(key, value);
            }
        } else {
            Log.error("AiSee", "Property key can not be null.");
        }
    }

    /**
     * The new state goes to GlobalConfig and ShakeStorage before the listener changes. Turning it
     * on while already on re-registers the existing callback.
     */
    public static void setShakeState(boolean on) {
        if (!initialized) {
            Log.error("AiSee", "AISee has not been initialized when trying to set ShakeState.");
            return;
        }

        Log.info("AiSee", "Switch shake state to " + on);
        GlobalConfig.getInstance().setShakeState(on);
        ShakeStorage.setShakeState(appContext, on);

        if (on) {
            getInstance().registerShakeListener(appContext);
        } else {
            getInstance().unregisterShakeListener();
        }
    }

    /**
     * These setters do not check initialized. Values set before init() for appId, mode or public
     * key are overwritten when init() copies the config.
     */
    public static void setEnable(boolean enable) {
        GlobalConfig.getInstance().setEnable(enable);
    }

    public static void setMode(int mode) {
        GlobalConfig.getInstance().setMode(mode);
    }

    public static void setWtyRecurrentProblem(boolean wtyRecurrentProblem) {
        GlobalConfig.getInstance().setWtyRecurrentProblem(wtyRecurrentProblem);
    }

    public static void setAppId(String appId) {
        GlobalConfig.getInstance().setAppId(appId);
    }

    public static void setPublicKey(String publicKey) {
        GlobalConfig.getInstance().setPublicKey(publicKey);
    }

    public static int getMode() {
        return GlobalConfig.getInstance().getMode();
    }

    public static boolean isEnable() {
        return GlobalConfig.getInstance().isEnable();
    }

    public static boolean getWtyRecurrentProblem() {
        return GlobalConfig.getInstance().getWtyRecurrentProblem();
    }

    public static String getPublicKey() {
        return GlobalConfig.getInstance().getPublicKey();
    }

    /**
     * Needs a successful init(); before that, getConfig() returns null and this call throws.
     * setAppId does not change the value returned here.
     */
    public static String getAppId() {
        return getInstance().getConfig().getAppId();
    }

    public static Context getAppContext() {
        return appContext;
    }

    /**
     * Stored through ShakeStorage using appContext, so the value persists across launches just
     * like the shake switch.
     */
    public static boolean getInternalFeedback() {
        return ShakeStorage.getInternalFeedback(appContext);
    }

    public static void setInternalFeedback(boolean enable) {
        ShakeStorage.setInternalFeedback(appContext, enable);
    }

    /**
     * The list page URL gets common parameters appended by CollectionUtils before it is handed to
     * WebViewBrowser.
     */
    public static void jumpToUserFeedbackListActivity(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Do not input null context");
        }

        try {
            Intent intent = new Intent(context, WebViewBrowser.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("url", CollectionUtils.addCommonParams(context, "https://h5.aisee.qq.com/user-feedbacks"));
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            throw new IllegalArgumentException("Please register WebViewBrowser on AndroidManifest.xml");
        }
    }

    /**
     * Same launch as jumpToFeedbackFaqActivity, but with the caller's mode and the submit page
     * instead of the FAQ index.
     */
    public static void enterFeedbackActivity(Context context, int mode) {
        if (context == null) {
            throw new IllegalArgumentException("Do not input null context");
        }

        try {
            Intent intent = new Intent(context, FeedbackActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("mode", mode);
            intent.putExtra("url", "https://h5.aisee.qq.com/submit");
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            throw new IllegalArgumentException("Please register FeedbackActivity on AndroidManifest.xml");
        }
    }

    /**
     * Unlike the other launchers, this does no null check and does not translate
     * ActivityNotFoundException.
     */
    public static void jumpToLogActivity(Context context, String filePath) {
        Intent intent = new Intent(context, ViewLogActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("LogFilePath", filePath);
        context.startActivity(intent);
    }

    public static void jumpToLogActivityWithFid(Context context, String filePath, String fid) {
        Intent intent = new Intent(context, ViewLogActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("LogFilePath", filePath);
        intent.putExtra("fid", fid);
        context.startActivity(intent);
    }

    public void setLogFilePath(String filePath) {
        GlobalConfig.getInstance().setLogFilePath(filePath);
    }

    /**
     * When disabled, the listener is not registered either. Otherwise it is stored before the
     * launch so the opened screen can fetch it through getSendFeedbackListener.
     */
    public void sendFeedback(Context context, SendFeedbackListener listener) {
        if (!isEnable()) {
            Log.info("AiSee", "Aisee is disable, you can invoke Aisee.setEnable(true); to open");
            return;
        }

        registerSendFeedbackListener(listener);
        jumpToFeedbackFaqActivity(context);
    }

    /**
     * The String argument selects the String overload of enterFeedbackActivity, not the int-mode
     * one, so this opens SendFeedbackActivity.
     */
    public void sendFeedbackWithScreenShot(Context context, SendFeedbackListener listener, String screenShotPath) {
        if (!isEnable()) {
            Log.info("AiSee", "Aisee is disable, you can invoke Aisee.setEnable(true); to open");
            return;
        }

        registerSendFeedbackListener(listener);
        enterFeedbackActivity(context, screenShotPath);
    }

    /**
     * The String argument is delivered to SendFeedbackActivity as the screenShotPath extra, and
     * ActivityNotFoundException is rethrown as IllegalArgumentException.
     */
    public static void enterFeedbackActivity(Context context, String logFilePath) {
        if (context == null) {
            throw new IllegalArgumentException("Do not input null context");
        }

        try {
            enterSendFeedbackActivity(context, logFilePath);
        } catch (ActivityNotFoundException e) {
            throw new IllegalArgumentException("Please register SendFeedbackActivity on AndroidManifest.xml");
        }
    }

    /**
     * Passes an empty string, so SendFeedbackActivity receives an empty screenShotPath extra
     * rather than no extra.
     */
    public static void enterSendFeedbackActivity(Context context) {
        enterSendFeedbackActivity(context, "");
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK is set like in the other launchers, so a non-Activity context can
     * start the form.
     */
    public static void enterSendFeedbackActivity(Context context, String logFilePath) {
        if (context == null) {
            throw new IllegalArgumentException("Do not input null context");
        }

        Intent intent = new Intent(context, SendFeedbackActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("screenShotPath", logFilePath);
        context.startActivity(intent);
    }

    public static CommandReceiver getBroadCastReceiver() {
        return broadcastReceiver;
    }

    public void setShake(boolean shake) {
        this.shake = shake;
    }

    /**
     * The instance is passed in explicitly; the anonymous shake callback calls this with
     * AiSee.this.
     */
    public static boolean getShake(AiSee instance) {
        return instance.shake;
    }

    public static OnShakeListener getOnShakeListener(AiSee instance) {
        return instance.onShakeListener;
    }

    /**
     * Duplicates are skipped using equals(), and a new listener goes on top. For example,
     * registering A, B, then A again leaves [A, B] with B current.
     */
    public void registerScreenShotListener(ScreenShotListener screenShotListener) {
        if (screenShotListeners == null) {
            screenShotListeners = new ArrayList<>();
        }

        if (!screenShotListeners.contains(screenShotListener)) {
            screenShotListeners.add(screenShotListener);
        }
    }

    /**
     * If appContext has never been set, the call does nothing and logs nothing.
     */
    public void invokeScreenShot() {
        if (appContext != null) {
            Intent intent = new Intent(appContext, ScreenShotActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            appContext.startActivity(intent);
        }
    }

    /**
     * Pops whichever listener is on top, not a specific one. For example, [A, B] becomes [A], and
     * an empty list is left unchanged.
     */
    public void unRegisterScreenShotListener() {
        if (screenShotListeners == null) {
            return;
        }
        int size = screenShotListeners.size();
        if (size > 0) {
            screenShotListeners.remove(size - 1);
        }
    }

    /**
     * Removes the first equal entry wherever it sits. If that entry was the top, the one below it
     * becomes current.
     */
    public void unRegisterScreenShotListener(ScreenShotListener screenShotListener) {
        if (screenShotListeners != null && screenShotListener != null && screenShotListeners.size() > 0) {
            screenShotListeners.remove(screenShotListener);
        }
    }

    /**
     * Returns the top of the stack without removing it, or null when no listener was ever
     * registered or all have been removed.
     */
    public ScreenShotListener getScreenShotListener() {
        if (screenShotListeners == null) {
            return null;
        }
        int size = screenShotListeners.size();
        if (size > 0) {
            return screenShotListeners.get(size - 1);
        }
        return null;
    }

    public void setCustomActionListener(Map<String, String> map, CustomActionListener customActionListener) {
        this.customActionMaps = map;
        this.customActionListener = customActionListener;
    }

    public Map<String, String> getCustomActionMaps() {
        return customActionMaps;
    }

    public CustomActionListener getCustomActionListener() {
        return customActionListener;
    }

    /**
     * Only one shake listener is kept, so registering a new one replaces the previous one.
     */
    public void registerOnShakeListener(OnShakeListener onShakeListener) {
        this.onShakeListener = onShakeListener;
    }

    public void unRegisterOnShakeListener() {
        onShakeListener = null;
    }

    /**
     * sendFeedback and sendFeedbackWithScreenShot call this each time, so the most recent call's
     * listener wins.
     */
    public void registerSendFeedbackListener(SendFeedbackListener sendFeedbackListener) {
        this.sendFeedbackListener = sendFeedbackListener;
    }

    public void unRegisterSendFeedbackListener() {
        sendFeedbackListener = null;
    }

    public SendFeedbackListener getSendFeedbackListener() {
        return sendFeedbackListener;
    }

    public void registerSendLogActionListener(SendLogActionListener sendLogActionListener) {
        this.sendLogActionListener = sendLogActionListener;
    }

    public SendLogActionListener getSendLogActionListener() {
        return sendLogActionListener;
    }

    public ShakeListener getShakeListener() {
        return shakeListener;
    }
}
