/*
 * Flutter host activity that runs on an engine prepared ahead of time in FlutterEngineCache under
 * engine_id, and it fails during construction if no such engine is cached. onCreate attaches the
 * app's method-channel and event-channel plugins to that engine, and provideFlutterEngine hands
 * the same engine back to the Flutter embedding. The SharePlugin instance is kept in a field so
 * that activity results can be forwarded to its callback manager. After each resume on Android M
 * and later, the status bar is switched to light mode over the transparent background set in
 * onCreate.
 */
package app.main;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.example.cupid.plugins.ShortcutPlugin;

import app.util.IntentUtils;
import app.flutter.channel.AccountPlugin;
import app.flutter.channel.AppConfigPlugin;
import app.flutter.channel.TrpcPlugin;
import app.flutter.channel.FaceVerifyPlugin;
import app.flutter.channel.LogPlugin;
import app.flutter.channel.LocationPlugin;
import app.flutter.channel.MidasPayPlugin;
import app.flutter.channel.ReportPlugin;
import app.flutter.channel.SharePlugin;
import app.flutter.channel.VideoUploadPlugin;
import app.flutter.channel.FeedbackPlugin;
import app.flutter.channel.CrashReportPlugin;
import app.flutter.channel.AppBadgePlugin;
import app.zenviro.IMMethodChannel;
import app.zenviro.IMEventChannel;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.FlutterEngineCache;

import kotlin.jvm.internal.Intrinsics;

public class MainActivity2 extends FlutterActivity {

  /**
   * Taken from the cache at construction, so it is the same engine that EngineHolder.cacheEngine
   * stored under engine_id.
   */
  public final FlutterEngine engine;

  /**
   * The engine id comes from the launching intent's cached_engine_id extra, not from the fixed
   * engine_id key that the constructor uses.
   */
  @Override
  public String getCachedEngineId() {
      return IntentUtils.getStringExtra(getIntent(), "cached_engine_id");
  }

  public final SharePlugin resultDispatcher;

  /**
   * EngineHolder.cacheEngine must run before this activity is instantiated, because checkNotNull
   * throws when the cache has no engine_id entry.
   */
  public MainActivity2() {
    FlutterEngine engine = FlutterEngineCache.getInstance().get("engine_id");
    Intrinsics.checkNotNull(engine);
    this.engine = engine;
    this.resultDispatcher = new SharePlugin();
  }

  public final FlutterEngine getEngine() {
    return engine;
  }

  public final void setLightStatusBar(Window window, boolean enabled) {
      View decorView = window.getDecorView();
      int systemUiVis = decorView.getSystemUiVisibility();
      // When enabled is true, OR adds the light-status-bar flag and keeps every other visibility
      // flag already set.
      decorView.setSystemUiVisibility(enabled ? systemUiVis | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : systemUiVis ^ View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Results go to the same SharePlugin instance that onCreate registered, so flows started
    // through that plugin receive their results here.
    resultDispatcher.getCallbackManager().onActivityResult(requestCode, resultCode, data);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Window window = getWindow();
    window.setStatusBarColor(Color.TRANSPARENT);
    // Plugins are added to the shared cached engine rather than to an activity-owned engine. The
    // resultDispatcher field is registered here, so the instance that the engine calls is the one
    // onActivityResult forwards to.
    engine.getPlugins().add(new AccountPlugin());
    engine.getPlugins().add(new FaceVerifyPlugin());
    engine.getPlugins().add(new FeedbackPlugin());
    engine.getPlugins().add(new MidasPayPlugin());
    engine.getPlugins().add(new TrpcPlugin());
    engine.getPlugins().add(new LogPlugin());
    engine.getPlugins().add(new IMMethodChannel());
    engine.getPlugins().add(IMEventChannel.INSTANCE);
    engine.getPlugins().add(new LocationPlugin());
    engine.getPlugins().add(new ReportPlugin());
    engine.getPlugins().add(new CrashReportPlugin());
    engine.getPlugins().add(new AppConfigPlugin());
    engine.getPlugins().add(resultDispatcher);
    engine.getPlugins().add(new ShortcutPlugin());
    engine.getPlugins().add(new VideoUploadPlugin());
    engine.getPlugins().add(new AppBadgePlugin());
  }

  @Override
  public void onPostResume() {
    super.onPostResume();
    // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR exists only from API 23 (M), so older releases skip this
    // step.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      Window window = getWindow();
      this.setLightStatusBar(window, true);
    }

  }

  @Override
  public FlutterEngine provideFlutterEngine(Context context) {
    // Returns the cached engine that the constructor took, instead of letting FlutterActivity
    // create a new one.
    return engine;
  }
}
