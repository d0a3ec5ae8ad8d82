// Stand-in for the Flutter engine's FlutterActivity (the engine is a host program): takes the cached
// or provided engine (else makes one), attaches it, lets the subclass configure it, and hands
// activity results to the engine's plugins. It draws nothing.
package io.flutter.embedding.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import io.flutter.app.FlutterApplication;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.FlutterEngineCache;

public class FlutterActivity extends Activity {
    private FlutterEngine flutterEngine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String cachedId = getCachedEngineId();
        if (cachedId != null) {
            flutterEngine = FlutterEngineCache.getInstance().get(cachedId);
            if (flutterEngine == null) {
                throw new IllegalStateException("The requested cached FlutterEngine did not exist in the FlutterEngineCache: '" + cachedId + "'");
            }
        } else {
            flutterEngine = provideFlutterEngine(this);
            if (flutterEngine == null) {
                flutterEngine = new FlutterEngine(this);
            }
        }
        flutterEngine.attachToActivity(this);
        configureFlutterEngine(flutterEngine);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (getApplication() instanceof FlutterApplication) {
            ((FlutterApplication) getApplication()).setCurrentActivity(this);
        }
    }

    @Override
    protected void onPause() {
        if (getApplication() instanceof FlutterApplication
                && ((FlutterApplication) getApplication()).getCurrentActivity() == this) {
            ((FlutterApplication) getApplication()).setCurrentActivity(null);
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (flutterEngine != null) {
            flutterEngine.detachFromActivity();
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (flutterEngine != null) {
            flutterEngine.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * This stub only calls super; Flutter's FlutterActivity also hands the new intent on to the
     * engine's plugins.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
    }

    public String getCachedEngineId() {
        return getIntent() == null ? null : getIntent().getStringExtra("cached_engine_id");
    }

    public FlutterEngine provideFlutterEngine(Context context) {
        return null;
    }

    /**
     * Empty in this stub, so no plugins get registered here; Flutter's registers the app's
     * generated plugins by default.
     */
    public void configureFlutterEngine(FlutterEngine flutterEngine) {
    }

    /**
     * Always opaque in this stub; Flutter's reads the mode from the launch intent.
     */
    public FlutterActivityLaunchConfigs.BackgroundMode getBackgroundMode() {
        return FlutterActivityLaunchConfigs.BackgroundMode.opaque;
    }

    public FlutterEngine getFlutterEngine() {
        return flutterEngine;
    }
}
