/*
 * Base for the channel plugins. Attaching to an engine opens a MethodChannel on the binding's
 * messenger, named by getChannelName, with the plugin as its handler, and detaching clears the
 * handler. The activity callbacks do nothing here and exist for subclasses to override.
 */
package app.flutter.channel;

import androidx.annotation.NonNull;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.MethodChannel;

public abstract class BasePlugin
    implements FlutterPlugin, MethodChannel.MethodCallHandler, ActivityAware {

    /**
     * Null until onAttachedToEngine runs; subclasses use it to push calls to Dart.
     */
    public MethodChannel channel;

    @Override
    public void onAttachedToEngine(@NonNull FlutterPluginBinding binding) {
        channel = new MethodChannel(binding.getBinaryMessenger(),
            getChannelName());
        channel.setMethodCallHandler(this);
    }

    @Override
    public void onDetachedFromEngine(@NonNull FlutterPluginBinding binding) {
        channel.setMethodCallHandler(null);
    }

    public abstract String getChannelName();

    @Override
    public void onAttachedToActivity(@NonNull ActivityPluginBinding binding) {

    }

    @Override
    public void onDetachedFromActivityForConfigChanges() {

    }

    @Override
    public void onReattachedToActivityForConfigChanges(
        @NonNull ActivityPluginBinding binding) {

    }

    @Override
    public void onDetachedFromActivity() {

    }
}
