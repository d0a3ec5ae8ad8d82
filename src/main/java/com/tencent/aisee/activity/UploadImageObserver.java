/*
 * Tracks one image upload for one grid row and writes its progress, status and server URL into the
 * activity's shared lists at a fixed index. Progress is posted to the UI thread, a success stores
 * the URL and marks the row done, and any failure marks the row "2" so a click retries it. The
 * loading dialog is dismissed once the adapter reports no upload still running.
 */
package com.tencent.aisee.activity;

import android.text.TextUtils;

import com.tencent.aisee.network.response.ResponseParser;
import com.tencent.aisee.proguard.ToastUtils;
import com.tencent.aisee.proguard.UploadCallback;
import com.tencent.mobilebase.android.log.Log;

import java.io.IOException;

import okhttp3.ResponseBody;

/**
 * 上传图片的回调
 */

public class UploadImageObserver extends UploadCallback<ResponseBody> {

    /**
     * Set when an edited image replaces an earlier one; the URL is stored at the same index either
     * way.
     */
    final boolean isReplace;//是否是替换操作
    /**
     * Row index in both datas and mediaBeanList, fixed when the upload starts.
     */
    final int position;
    private final SendFeedbackActivity activity;

    public UploadImageObserver(SendFeedbackActivity activity, int position,boolean isReplace) {
        this.activity = activity;
        this.position = position;
        this.isReplace = isReplace;
    }

    @Override
    public void onProgress(final int progress) {
        // Progress may arrive off the main thread, so the row update and redraw are posted to the
        // UI thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Skips rows that no longer exist, for example after deletions shrink the list.
                if (position >= activity.datas.size()) {
                    return;
                }
                activity.datas.get(position).put("progress", progress);
                activity.gridViewAddImagesAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onUploadFailure(Throwable e) {
        // The same index guard applies to failures, including the ones raised below from a success
        // callback.
        if (position >= activity.datas.size()) {
            return;
        }
        activity.datas.get(position).put("uploadstatus", "2");
        activity.gridViewAddImagesAdapter.notifyDataSetChanged();
        //在这里检查是否全部上传完毕，上传完毕需要关闭dialog
        if (!activity.gridViewAddImagesAdapter.checkMediaUploading()) {
            // Closes the dialog only after the last pending upload ends, so overlapping uploads
            // keep it visible.
            activity.loadingDialog.dismiss();
        }
    }

    @Override
    public void onUploadSuccess(ResponseBody responseBody) {
        try {
            // The body can be read only once, so it is read into a string before parsing.
            String result = responseBody.string();

            if (ResponseParser.isSuccess(result)) {
                String imageUrl = ResponseParser.getImageUrl(result);
                // A success response without a URL marks the row failed.
                if (TextUtils.isEmpty(imageUrl)) {
                    onUploadFailure(null);
                    return;
                }
                Log.debug(SendFeedbackActivity.TAG,"cdnUrl:" + imageUrl + "position: " + position);
                // Guarded against mediaBeanList separately, because the two lists can briefly
                // differ in length.
                if (position >= activity.mediaBeanList.size()) {
                    return;
                }
                //服务器返回url
                (isReplace ? activity.mediaBeanList
                        .get(position) : activity.mediaBeanList
                        .get(position)).setCdnUrl(imageUrl);
                //更新GridView中UI
                activity.datas.get(position).put("uploadstatus", "0");
                activity.gridViewAddImagesAdapter.notifyDataSetChanged();
            } else {
                // The one error code checked here adds the file-size-limit toast; every
                // non-success reply marks the row failed.
                int errorCode = ResponseParser.getErrorCode(result);
                if (errorCode == 512602) {
                    ToastUtils.show(activity.mContext,"上传文件大小超过限制");
                }
                if (position >= activity.datas.size()) {
                    return;
                }
                activity.datas.get(position).put("uploadstatus", "2");
                activity.gridViewAddImagesAdapter.notifyDataSetChanged();
            }
        } catch (IOException e) {
            e.printStackTrace();
            // A body read error is handled like an upload failure.
            onUploadFailure(e);
        }
    }

    @Override
    public void onComplete() {
        super.onComplete();
        // Also runs after a success, where the dialog is otherwise left open.
        if (!activity.gridViewAddImagesAdapter.checkMediaUploading()) {
            activity.loadingDialog.dismiss();
        }
    }
}
