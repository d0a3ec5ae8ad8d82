// Stand-in for the Flutter engine's FlutterEngineCache (the engine is a host program).
package io.flutter.embedding.engine;

import java.util.HashMap;
import java.util.Map;

/**
 * Flutter's cache also offers remove and clear; here only put with null drops an entry.
 */
public final class FlutterEngineCache {
    private static final FlutterEngineCache INSTANCE = new FlutterEngineCache();
    private final Map<String, FlutterEngine> engines = new HashMap<>();

    public static FlutterEngineCache getInstance() {
        return INSTANCE;
    }

    public synchronized void put(String id, FlutterEngine engine) {
        if (engine == null) {
            engines.remove(id);
        } else {
            engines.put(id, engine);
        }
    }

    public synchronized FlutterEngine get(String id) {
        return engines.get(id);
    }

    public synchronized boolean contains(String id) {
        return engines.containsKey(id);
    }
}
