/*
 * Hosts the file-chooser side of a platform web view. Each instance registers itself by view id
 * with ExWebViewFlutterPlugin and launches a picker activity whose request code encodes that id.
 * When the plugin routes the result back through onActivityResult, the instance answers the page's
 * pending file callback. The callback and the list of camera output URIs are per-instance state:
 * they are written when a chooser starts and read when its result arrives. dispose removes the
 * registration, after which results for this id are dropped.
 */
package io.flutter.plugins.webviewflutter.ext;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;

import io.flutter.Log;
import io.flutter.app.FlutterApplication;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.platform.PlatformView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

public abstract class ExFlutterWebView implements ExWebViewActivityResultListener, PlatformView {
    public static String TAG = "ExFlutterWebView";
    public Activity activity;

    public int id;

    public ExFlutterWebView(final Context context, BinaryMessenger messenger, int id, Map<String, Object> params, View view) {
        this.id = id;

        ExWebViewFlutterPlugin.registerWebView(id, this);
        // Uses the given context as the activity when it is one, otherwise falls back to the
        // FlutterApplication's current activity, and stays null when the application is not a
        // FlutterApplication.
        activity = context instanceof Activity ? (Activity) context : null;
        if (activity == null && context.getApplicationContext() instanceof FlutterApplication) {
            activity = ((FlutterApplication) context.getApplicationContext()).getCurrentActivity();
        }
    }

    /**
     * Holds the one pending chooser callback; each chooseFile overwrites it and
     * handleChooseFileResult clears it after answering.
     */
    public ValueCallback<Uri[]> filePathCallback;

    @TargetApi(21)
    public void chooseFile(ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
        this.filePathCallback = filePathCallback;
        int requestCode = ExWebViewUtil.genRequestCode(id, ExWebViewRequestType.chooseFile);
        Intent intent = ExWebViewUtil.getFileChooserIntent(fileChooserParams);
        Parcelable[] initialIntents = intent.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS);

        // Collects the EXTRA_OUTPUT URIs of the chooser's initial intents so capture files can be
        // returned with the result; ExWebViewUtil adds no initial intents, so this list stays
        // empty.
        outputUris = new ArrayList<>();
        for (Intent in : (Intent[]) initialIntents) {
            Uri outUri = in.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            if (outUri != null) {
                outputUris.add(outUri);
            }
        }
        doStartActivityForResult(intent, requestCode);
    }

    private void doStartActivityForResult(Intent intent, int requestCode) {
        // Without an activity the result is treated as cancelled, so the page's callback is
        // answered with null right away instead of being left pending.
        if (activity == null) {
            Log.e(TAG, "activity is null, can not start activity for result.");
            handleChooseFileResult(Activity.RESULT_CANCELED, null);
            return;
        }
        activity.startActivityForResult(intent, requestCode);
    }

    private void handleChooseFileResult(int resultCode, Intent intent) {
        if (filePathCallback != null) {

            ArrayList<Uri> uriList = new ArrayList<>();
            if (resultCode == Activity.RESULT_OK) {

                //拍照结果回调
                if (outputUris != null && outputUris.size() > 0) {
                    for (Uri uri : outputUris) {
                        // Keeps a capture URI only when its file has a non-zero size, so an empty
                        // capture file is not returned.
                        if (uri != null && ExWebViewUtil.getFileSize(uri) > 0) {
                            uriList.add(uri);
                        }
                    }
                }

                //文件选择回调
                if (intent != null) {
                    Uri[] results = ExWebViewUtil.getFileChooserResult(intent);
                    if (results != null) {
                        uriList.addAll(Arrays.asList(results));
                    }
                }

                // With RESULT_OK but nothing picked the page receives an empty array; only a
                // non-OK result sends null. Capture URIs come before picked ones.
                Uri[] results = new Uri[uriList.size()];

                filePathCallback.onReceiveValue(uriList.toArray(results));
            } else {
                filePathCallback.onReceiveValue(null);
            }
            filePathCallback = null;
        }
    }


    public ArrayList<Uri> outputUris;

    /**
     * Variant taking a MIME type instead of FileChooserParams: opens a plain ACTION_GET_CONTENT
     * picker and does not touch outputUris.
     */
    public void chooseFile(ValueCallback<Uri[]> filePathCallback, String AcceptType) {
        this.filePathCallback = filePathCallback;
        int requestCode = ExWebViewUtil.genRequestCode(id, ExWebViewRequestType.chooseFile);
        Intent intent = ExWebViewUtil.getFileChooserIntent(AcceptType);
        doStartActivityForResult(intent, requestCode);
    }

    @Override
    public void dispose() {
        // After unregistering, the plugin's map lookup returns null for later results with this
        // id, so they are dropped.
        activity = null;
        ExWebViewFlutterPlugin.unRegisterWebView(id);
    }

    @Override
    public void onActivityResult(ExWebViewRequestType requestType, int resultCode, Intent intent) {
        switch (requestType) {
            case chooseFile:
                handleChooseFileResult(resultCode, intent);
                break;
        }
    }
}
