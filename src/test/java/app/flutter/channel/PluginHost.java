package app.flutter.channel;

import android.app.Activity;
import android.app.Application;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import app.core.config.AppConfig;
import app.core.executor.DelayedExecutor;
import app.core.locator.ServiceLocator;
import app.core.prefs.PrefsStore;

import io.flutter.DartDriver;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.plugins.FlutterPlugin;

/** The plugin tests' host: the app core as the application starts it, and an engine with one plugin. */
final class PluginHost {
    final Application app = RuntimeEnvironment.getApplication();
    final FlutterEngine engine = new FlutterEngine(app);
    final DartDriver dart = new DartDriver(engine);
    Activity activity;

    PluginHost() {
        // what the application's onCreate does first (initCoreSdks)
        ServiceLocator.init(app);
        PrefsStore.init(app);
        DelayedExecutor.init(app);
        AppConfig.setApplication(app);
    }

    /** Shows the engine in a started activity. */
    PluginHost withActivity() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        engine.attachToActivity(activity);
        return this;
    }

    PluginHost add(FlutterPlugin plugin) {
        engine.getPlugins().add(plugin);
        return this;
    }
}
