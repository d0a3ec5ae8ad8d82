// Stand-in for the Flutter engine's PluginRegistry listener types (the engine is a host program).
package io.flutter.plugin.common;

import android.content.Intent;

public interface PluginRegistry {
    interface ActivityResultListener {
        boolean onActivityResult(int requestCode, int resultCode, Intent data);
    }
}
