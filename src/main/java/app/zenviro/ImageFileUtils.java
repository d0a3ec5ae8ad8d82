/*
 * Keeps local copies of original-size chat images in per-user directories under
 * Message.V2TIM_ORIGIN_IMAGE_DIR and replies to Flutter calls with code/desc maps. Downloads write
 * to a "<UUID>_temp" file. After a delay, renameWhenReady checks the image URL's status and either
 * renames the temp file to the bare UUID or, on 403, deletes it. The delete methods remove either
 * a whole conversation directory or the UUID-named files of one message, the same names that
 * finished downloads get.
 */
package app.zenviro;

import app.core.executor.DelayedExecutor;

import com.tencent.cupid.im.entity.Message;
import com.tencent.imsdk.v2.V2TIMCallback;
import com.tencent.imsdk.v2.V2TIMDownloadCallback;
import com.tencent.imsdk.v2.V2TIMElem;
import com.tencent.imsdk.v2.V2TIMImageElem;
import com.tencent.imsdk.v2.V2TIMMessage;

import io.flutter.Log;
import io.flutter.plugin.common.MethodChannel;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;

public class ImageFileUtils {
    public static void deleteConversationImages(String conversationID) {
        if (conversationID != null) {
            if (!"".equals(conversationID)) {
                Log.i("CommonUtil", "delete conversation local image：conversationID=" + conversationID);
                // replaceAll removes every occurrence of either prefix, not only a leading one;
                // for example "C2C_1001" becomes "1001", which then names the directory.
                conversationID = conversationID.replaceAll("C2C_", "").replaceAll("c2c_", "");
                File dirFile = new File(Message.V2TIM_ORIGIN_IMAGE_DIR+"/" + conversationID);
                if(dirFile.exists()){
                    Log.i("CommonUtil", "delete conversation local image. dir=" + dirFile.getAbsolutePath());
                    deleteRecursively(dirFile);
                }
                return;
            }
        }

        Log.i("CommonUtil", "delete conversation local image：conversationID is null or empty");
    }

    /**
     * Children are deleted before their directory because File.delete fails on a non-empty
     * directory; the path of each directory is printed before it is deleted.
     */
    public static void deleteRecursively(File f){
        if(!f.isFile()){
            for(String str:f.list()) deleteRecursively(new File(f.getAbsoluteFile()+"/"+str));
            System.out.println(f.getAbsoluteFile());
        }
        f.delete();
    }

    public static void deleteImageMessage(V2TIMMessage message) {
        Log.i("CommonUtil", "delete Image：msgID=" + message.getMsgID());
        // Non-image messages are only logged. For image messages every image of the element is
        // tried, whatever its type, but only files present on disk are deleted.
        if (message.getElemType() != V2TIMMessage.V2TIM_ELEM_TYPE_IMAGE) {
            Log.i("CommonUtil", "the message is not image message.");
            return;
        }
        File dirFile = new File(Message.V2TIM_ORIGIN_IMAGE_DIR + "/" + message.getUserID());
        if (dirFile.exists()) {
            List<V2TIMImageElem.V2TIMImage> imageList = message.getImageElem().getImageList();
            for (V2TIMImageElem.V2TIMImage timImage : imageList) {
                String path = dirFile.getAbsolutePath() + "/" + timImage.getUUID();
                Log.i("CommonUtil", "delete local image =" + path);
                File file = new File(path);
                if (file.exists()) {
                    file.delete();
                }
            }
        } else {
            Log.i("CommonUtil", "delete local image the dir is not exists. dir=" + dirFile.getAbsolutePath());
        }
    }

    public static void downloadMessageImages(V2TIMMessage message) {
        downloadMessageImagesWithCallback(message, null);
    }

    public static void downloadMessageImagesWithCallback(V2TIMMessage message, V2TIMDownloadCallback v2TIMDownloadCallback) {
        Log.i("CommonUtil", "download Image：msgID=" + message.getMsgID());
        if (message.getElemType() != V2TIMMessage.V2TIM_ELEM_TYPE_IMAGE) {
            Log.i("CommonUtil", "the message is not image message.");
            return;
        }

        // Only the original-size image is fetched and other types are skipped, so the callback
        // hears about origin images only, once for each.
        List<V2TIMImageElem.V2TIMImage> imageList = message.getImageElem().getImageList();
        for (V2TIMImageElem.V2TIMImage timImage : imageList) {
            int imageType = timImage.getType();
            if (imageType != V2TIMImageElem.V2TIM_IMAGE_TYPE_ORIGIN) {
                continue;
            }
            // A null directory stops the loop with error -1; the check sits inside the loop, so a
            // message with no origin image never reaches it.
            if (Message.V2TIM_ORIGIN_IMAGE_DIR == null) {
                Log.i("CommonUtil", "the image dir is null or empty");
                if (v2TIMDownloadCallback != null) {
                    v2TIMDownloadCallback.onError(-1, "the thumb image dir is null or empty");
                }
                return;
            }
            File dirFile = new File(Message.V2TIM_ORIGIN_IMAGE_DIR + "/" + message.getUserID());
            // mkdirs creates the per-user directory and any missing parents on first use.
            if (!dirFile.exists()) {
                dirFile.mkdirs();
            }
            downloadImageElem(timImage, dirFile, v2TIMDownloadCallback);
        }
    }

    public static void downloadImageElem(V2TIMImageElem.V2TIMImage v2TIMImage, File dirFile, V2TIMDownloadCallback callback) {
        String path = dirFile.getAbsolutePath() + "/" + v2TIMImage.getUUID();
        Log.i("CommonUtil", "image download path=" + path);
        File file = new File(path);
        // A final file that is already present counts as downloaded and succeeds at once without
        // calling the SDK; a leftover temp file is not considered.
        if (file.exists()) {
            if (null != callback) {
                callback.onSuccess();
            }
            return;
        }
        // Downloading to a separate temp name means the bare UUID file only appears once the URL
        // check in renameWhenReady has passed.
        String tempPath = dirFile.getAbsolutePath() + "/" + v2TIMImage.getUUID() + "_temp";
        v2TIMImage.downloadImage(tempPath, new V2TIMDownloadCallback() {
            @Override
            public void onError(int code, String desc) {
                Log.i("CommonUtil", "image download path =" + tempPath + " errCode=" + code + " errMsg = " + desc);
                V2TIMCallback resultCallback = callback;
                if (null != resultCallback) {
                    resultCallback.onError(code, desc);
                }
            }

            @Override
            public void onProgress(V2TIMElem.V2ProgressInfo progressInfo) {
                Log.i("CommonUtil", "image  download path =" + tempPath + " totalSize=" + progressInfo.getTotalSize() + " currentSize=" + progressInfo.getCurrentSize());
                if (null != callback) {
                    callback.onProgress(progressInfo);
                }
            }

            @Override
            public void onSuccess() {
                Log.i("CommonUtil", "image download success path=" + tempPath);
                File tempFile = new File(tempPath);
                // If the SDK reports success but the temp file is not on disk, this is turned into
                // error -1.
                if (!tempFile.exists()) {
                    V2TIMCallback resultCallback = callback;
                    if (null != resultCallback) {
                        resultCallback.onError(-1, "download fail.");
                    }
                    return;
                }
                // The rename runs later through DelayedExecutor with a delay of 3000, so the
                // caller's onSuccess comes from that deferred task, not from this SDK callback.
                DelayedExecutor.postDelayed(() -> {
                    renameDelayed(v2TIMImage.getUrl(), tempFile, file, callback);
                }, 3000);
            }
        });
    }

    public static void renameWhenReady(String url, File tempFile, File target, V2TIMDownloadCallback callback) {
        HttpURLConnection connection = null;
        try {
            // a 403 for the image url means the downloaded copy must not be kept
            connection = (HttpURLConnection) new URL(url).openConnection();
            int code = connection.getResponseCode();
            Log.i("CommonUtil", "delay renameTo code=" + code);
            // On 403 the temp file is removed and the callback receives an error.
            if (code == 403){
                tempFile.delete();
                if (null != callback) {
                    callback.onError(code, "download fail.");
                }
                return;
            }
        } catch (Exception e) {
            Log.e("CommonUtil", "delay renameTo exception " + e.getMessage());
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        // Reached for every status other than 403, and also when the connection throws, so a
        // network error still keeps the download.
        Log.i("CommonUtil", "delay renameTo " + target.getAbsolutePath());
        tempFile.renameTo(target);
        if (null != callback) {
            callback.onSuccess();
        }
    }

    /**
     * Only forwards to renameWhenReady; it is the target of the delayed task.
     */
    public static void renameDelayed(String url, File tempFile, File target, V2TIMDownloadCallback callback) {
        renameWhenReady(url, tempFile, target, callback);
    }

    /**
     * Replies are always sent through result.success as a {code, desc} map, so the Dart side must
     * read code to tell outcomes apart.
     */
    public static void replyCodeDesc(MethodChannel.Result result, int code, String desc){
        HashMap<String, Object> res = new HashMap<>();
        res.put("code", code);
        res.put("desc", desc);
        result.success(res);
    }

    /**
     * Uses the same map shape with code 0 and desc "ok", plus the payload under "data".
     */
    public static <T> void replyOkData(MethodChannel.Result result, T data){
        HashMap<String, Object> res = new HashMap<>();
        res.put("code", 0);
        res.put("desc", "ok");
        res.put("data", data);
        result.success(res);
    }
}
