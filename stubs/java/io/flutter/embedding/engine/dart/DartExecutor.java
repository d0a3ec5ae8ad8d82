// Stand-in for the Flutter engine's DartExecutor (the engine is a host program).
package io.flutter.embedding.engine.dart;

import io.flutter.plugin.common.BinaryMessenger;

public final class DartExecutor {
    private final DartMessenger messenger = new DartMessenger();

    public BinaryMessenger getBinaryMessenger() {
        return messenger;
    }

    public DartMessenger getMessenger() {
        return messenger;
    }
}
