/*
 * Builds a new Flutter engine from the given context and stores it in the process-wide
 * FlutterEngineCache under the key engine_id.
 */
package app.engine;

import android.content.Context;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.FlutterEngineCache;

public final class EngineHolder {

  public final void cacheEngine(Context context) {
    FlutterEngine engine = new FlutterEngine(context);
    FlutterEngineCache.getInstance().put("engine_id", engine);
  }
}
