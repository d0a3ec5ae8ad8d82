// Stand-in for the Flutter engine's FlutterActivityLaunchConfigs (the engine is a host program).
package io.flutter.embedding.android;

public final class FlutterActivityLaunchConfigs {
    private FlutterActivityLaunchConfigs() {}

    public enum BackgroundMode { opaque, transparent }
}
