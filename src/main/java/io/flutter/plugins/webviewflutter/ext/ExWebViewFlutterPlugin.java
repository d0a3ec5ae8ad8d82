/*
 * Receives activity results delivered to the Flutter activity, decodes each request code into a
 * request type and view id, and forwards the result to the web view registered under that id. The
 * registry is a static map shared by all web views. On attach the plugin also sets the application
 * reference in ExWebViewUtil, which the file-size and capture helpers depend on.
 */
package io.flutter.plugins.webviewflutter.ext;

import android.content.Intent;
import android.util.Pair;

import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.PluginRegistry;

import java.util.HashMap;

public class ExWebViewFlutterPlugin implements PluginRegistry.ActivityResultListener, ActivityAware {

    public final static HashMap<Integer, ExFlutterWebView> flutterWebViewMap = new HashMap<>();

    public static void registerWebView(int viewId, ExFlutterWebView flutterWebView) {
        flutterWebViewMap.put(viewId, flutterWebView);
    }

    public static void unRegisterWebView(int viewId) {
        flutterWebViewMap.remove(viewId);
    }

    //监听全局onActivityResult, 转给各个FlutterWebView处理
    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        System.out.println(requestCode);
        Pair<ExWebViewRequestType, Integer> info = ExWebViewUtil.extractRequestTypeAndViewID(requestCode);
        if (info == null || info.first == null) {
            return false;
        }
        int viewId = info.second;

        ExFlutterWebView flutterWebView = flutterWebViewMap.get(viewId);
        if (flutterWebView != null) {
            flutterWebView.onActivityResult(info.first, resultCode, data);
        }
        // Returns false in every case, so the result is never marked handled and other listeners
        // still receive it.
        return false;
    }

    public ActivityPluginBinding curActivityPluginBinding = null;

    @Override
    public void onAttachedToActivity(ActivityPluginBinding binding) {
        ExWebViewUtil.application = binding.getActivity().getApplication();
        // Moves the result listener from the previous binding to the new one so it is registered
        // once; the same binding arriving again changes nothing.
        if (binding != curActivityPluginBinding) {
            if (curActivityPluginBinding != null) {
                curActivityPluginBinding.removeActivityResultListener(this);
            }
            binding.addActivityResultListener(this);
            curActivityPluginBinding = binding;
        }
    }

    @Override
    public void onDetachedFromActivityForConfigChanges() {

    }

    @Override
    public void onReattachedToActivityForConfigChanges(ActivityPluginBinding binding) {
        // Re-running attach removes the listener from the binding kept across the config change
        // and adds it to the new one.
        onAttachedToActivity(binding);
    }

    @Override
    public void onDetachedFromActivity() {
        if (curActivityPluginBinding != null) {
            curActivityPluginBinding.removeActivityResultListener(this);
        }
    }
}
