package com.tordarel.oversea;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;

import com.tencent.wnsnetsdk.WnsTestSdk;
import com.tencent.wnsnetsdk.server.AccessServer;

import io.flutter.DartDriver;
import io.flutter.embedding.engine.FlutterEngineCache;

import java.util.Arrays;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The app as the system starts it: the manifest's Application (Robolectric has run its onCreate),
 * the manifest's content providers (which Robolectric does not start by itself), then the launcher
 * activity, with a Dart driver on the engine the app cached. The networking SDK is pointed at the
 * replacement access and dispatch servers on loopback.
 */
public final class StartedApp {
    /** The replacement access server on loopback, where the networking SDK is pointed. */
    public static AccessServer access;

    /** The manifest's permissions that a device grants only through the permission dialog. */
    private static final List<String> RUNTIME_PERMISSIONS = Arrays.asList(
            "android.permission.POST_NOTIFICATIONS", "android.permission.ACCESS_COARSE_LOCATION",
            "android.permission.ACCESS_FINE_LOCATION", "android.permission.READ_PHONE_STATE",
            "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE",
            "android.permission.READ_MEDIA_IMAGES", "android.permission.READ_MEDIA_VIDEO");

    public final Application app = RuntimeEnvironment.getApplication();
    public final ActivityController<Activity> controller;
    public final DartDriver dart;

    private StartedApp(Intent extra) throws Exception {
        host(app);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        if (extra != null) {
            launch.setData(extra.getData());
            if (extra.getExtras() != null) {
                launch.putExtras(extra.getExtras());
            }
        }
        @SuppressWarnings("unchecked")
        Class<Activity> main = (Class<Activity>) Class.forName(launch.getComponent().getClassName());
        controller = Robolectric.buildActivity(main, launch).setup();
        dart = new DartDriver(FlutterEngineCache.getInstance().get("engine_id"));
    }

    /**
     * What the system does around the app and Robolectric does not by itself: it grants the
     * manifest's install-time permissions, as the installer does (runtime ones stay with the
     * permission dialog), starts the manifest's content providers, and does not call
     * onServiceDisconnected on the app's own unbind. The networking service that the app binds to
     * (Robolectric binds it for real: robolectric.bindRealServices) starts the SDK's platform as
     * in a fresh process, asking the loopback dispatch server (WnsTestSdk.dispatch).
     */
    public static void host(Application app) throws Exception {
        if (access == null) {
            access = new AccessServer();
        }
        access.use();
        for (String p : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions) {
            if (!RUNTIME_PERMISSIONS.contains(p)) {
                shadowOf(app).grantPermissions(p);
            }
        }
        WnsTestSdk.freshPlatform();
        shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);
        ProviderInfo[] providers = app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers;
        for (ProviderInfo p : providers == null ? new ProviderInfo[0] : providers) {
            try {
                @SuppressWarnings("unchecked")
                Class<? extends ContentProvider> cls = (Class<? extends ContentProvider>) Class.forName(p.name);
                Robolectric.setupContentProvider(cls, p.authority);
            } catch (Exception | LinkageError e) {
                // a provider that Robolectric cannot set up (FileProvider) is reached lazily instead
            }
        }
    }

    public static StartedApp start() throws Exception {
        return new StartedApp(null);
    }

    /** Started by an intent that carries this data and these extras too. */
    public static StartedApp start(Intent extra) throws Exception {
        return new StartedApp(extra);
    }

    public Activity activity() {
        return controller.get();
    }
}
