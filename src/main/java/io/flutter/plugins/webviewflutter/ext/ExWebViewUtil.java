/*
 * Static helpers for the web view file chooser. They pack a request type and view id into an
 * activity request code and unpack it again, and build picker intents from the page's
 * FileChooserParams or from a MIME type. They also read picked URIs out of a result intent and
 * create FileProvider URIs for capture files. The static application field must be set, as
 * ExWebViewFlutterPlugin does on attach, before getFileSize, createCapturedFile or
 * getOutputFilename run.
 */
package io.flutter.plugins.webviewflutter.ext;

import android.annotation.TargetApi;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.text.TextUtils;
import android.util.Pair;
import android.webkit.WebChromeClient;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class ExWebViewUtil {
    //A1+viewId(hex)

    public static Application application;
    public final static HashMap<ExWebViewRequestType, String> requestCodePrefixMap = new HashMap<>();

    static {
        requestCodePrefixMap.put(ExWebViewRequestType.chooseFile, "A1");
    }

    /**
     * Declared after the first static block, so it is sized and filled only once the forward map
     * holds its entries; static initializers run in textual order.
     */
    public final static HashMap<String, ExWebViewRequestType> prefixRequestCodeMap = new HashMap<>(requestCodePrefixMap.size());

    static {
        for (ExWebViewRequestType type : requestCodePrefixMap.keySet()) {
            prefixRequestCodeMap.put(requestCodePrefixMap.get(type), type);
        }
    }

    /**
     * Appends the view id in hex to the type prefix and reads the whole string as hex: view id 5
     * gives "A15", which is 0xA15 = 2581. The view id must be non-negative and below 0x100000,
     * since six or more hex digits push the value past Integer.MAX_VALUE and parseInt throws
     * NumberFormatException.
     */
    public static int genRequestCode(int viewId, ExWebViewRequestType requestType) {
        return Integer.parseInt(requestCodePrefixMap.get(requestType) + Integer.toHexString(viewId), 16);
    }

    public static Pair<ExWebViewRequestType, Integer> extractRequestTypeAndViewID(int requestCode) {
        // Reverses genRequestCode: 2581 gives "a15", which splits into prefix "a1", upper-cased to
        // "A1" for the lookup, and view id 5. An unknown prefix yields a Pair whose first is null;
        // codes of two hex digits or fewer yield null.
        String hex = Integer.toHexString(requestCode);
        if (hex.length() <= 2) {
            return null;
        }
        String prefix = hex.substring(0, 2), viewIdStr = hex.substring(2);
        try {
            return new Pair<>(prefixRequestCodeMap.get(prefix.toUpperCase()), Integer.parseInt(viewIdStr, 16));
        } catch (Exception e) {
        }
        return null;
    }

    public static long getFileSize(Uri uri) {
        // Reads the SIZE column of the first row the content resolver returns for the URI; the
        // finally block closes the cursor on every path.
        Cursor returnCursor = application.getContentResolver().query(uri, null, null, null, null);
        try {
            returnCursor.moveToFirst();
            int sizeIndex = returnCursor.getColumnIndex(OpenableColumns.SIZE);
            return returnCursor.getLong(sizeIndex);
        } finally {
            returnCursor.close();
        }
    }

    public static Boolean arrayContainsString(String[] array, String pattern) {
        for (String content : array) {
            if (content.contains(pattern)) {
                return true;
            }
        }
        return false;
    }

    public static Boolean acceptsImages(String[] types) {
        return isArrayEmpty(types) || arrayContainsString(types, "image");
    }

    public static Boolean acceptsVideo(String[] types) {
        return isArrayEmpty(types) || arrayContainsString(types, "video");
    }

    public static Boolean isArrayEmpty(String[] arr) {
        // An empty array or a single empty string both count as no restriction, so acceptsImages
        // and acceptsVideo return true for them; "image/png" matches images by substring but not
        // video.
        return arr.length == 0 || (arr.length == 1 && arr[0].length() == 0);
    }

    public static String[] getSafeAcceptedTypes(WebChromeClient.FileChooserParams fileChooserParams) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Below Lollipop an empty array is returned, which isArrayEmpty treats as accepting
            // everything.
            return fileChooserParams.getAcceptTypes();
        }
        return new String[0];
    }

    public static File createCapturedFile(String prefix, String suffix) throws IOException {
        // The name is the prefix, an underscore and a yyyyMMdd_HHmmss timestamp; createTempFile
        // adds a unique part and places the file in the app's external files directory.
        String imageFileName = prefix + "_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        return File.createTempFile(imageFileName, suffix, application.getExternalFilesDir(null));
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static Intent getContentSelectionIntent(WebChromeClient.FileChooserParams fileChooserParams) {
        if (fileChooserParams == null) return null;
        Intent intent = fileChooserParams.createIntent();
        // Lets the picker return several items only when the page asked for MODE_OPEN_MULTIPLE.
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, fileChooserParams.getMode() == WebChromeClient.FileChooserParams.MODE_OPEN_MULTIPLE);
        return intent;
    }

    public static Intent getContentSelectionIntent() {
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("*/*");
        return i;
    }

    public static Uri getOutputFilename(String intentType) {
        String prefix = "";
        String suffix = "";

        if (intentType.equals(MediaStore.ACTION_IMAGE_CAPTURE)) {
            prefix = "image-";
            suffix = ".jpg";
        } else if (intentType.equals(MediaStore.ACTION_VIDEO_CAPTURE)) {
            prefix = "video-";
            suffix = ".mp4";
        }

        String packageName = application.getPackageName();
        File capturedFile = null;
        try {
            capturedFile = createCapturedFile(prefix, suffix);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        // The authority is the package name plus ".flutter.file_provider", which must match a
        // FileProvider declared in the app manifest.
        return FileProvider.getUriForFile(application, packageName + ".flutter.file_provider", capturedFile);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static Intent getFileChooserIntent(WebChromeClient.FileChooserParams fileChooserParams) {
        getSafeAcceptedTypes(fileChooserParams);

        // no extra intents are added; the chooser only offers content selection
        List<Intent> extraIntents = new ArrayList<>();

        Intent fileSelectionIntent = getContentSelectionIntent(fileChooserParams);
        Intent[] extraIntentsArr = extraIntents.toArray(new Intent[extraIntents.size()]);

        // Wraps the selection intent in a system chooser; ExFlutterWebView.chooseFile reads the
        // initial-intents extra back to collect output URIs.
        Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
        chooserIntent.putExtra(Intent.EXTRA_INTENT, fileSelectionIntent);
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, extraIntentsArr);

        return chooserIntent;
    }

    /**
     * Checks the single data URI first and returns it alone even if clip data is also present;
     * with neither, the result is null.
     */
    public static Uri[] getSelectedFiles(Intent data) {
        // we have one file selected
        if (data.getData() != null) {
            String filePath = data.getDataString();
            if (filePath != null) {
                return new Uri[]{Uri.parse(filePath)};
            }
        }
        // we have multiple files selected
        if (data.getClipData() != null) {
            final int numSelectedFiles = data.getClipData().getItemCount();
            Uri[] result = new Uri[numSelectedFiles];
            for (int i = 0; i < numSelectedFiles; i++) {
                result[i] = data.getClipData().getItemAt(i).getUri();
            }
            return result;
        }
        return null;
    }

    public static Uri[] getFileChooserResult(Intent intent) {
        if (intent != null) {
            return getSelectedFiles(intent);
        }
        return null;
    }

    public static Intent getFileChooserIntent(String AcceptType) {
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        // TextUtils.isEmpty covers both null and empty, falling back to any type.
        i.setType(TextUtils.isEmpty(AcceptType) ? "*/*" : AcceptType);
        return i;
    }
}
