// Stand-in for the Flutter engine's plugin registry (the engine is a host program).
package io.flutter.embedding.engine.plugins;

public interface PluginRegistry {
    /** Attaches the plugin; a second plugin of a class already added is ignored. */
    void add(FlutterPlugin plugin);

    boolean has(Class<? extends FlutterPlugin> pluginClass);

    FlutterPlugin get(Class<? extends FlutterPlugin> pluginClass);
}
