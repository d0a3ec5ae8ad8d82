/*
 * Tracks one video upload for one grid row, writing its progress, status, server URL and file id
 * into the activity's shared lists at a fixed index. Success needs both a URL and a file id;
 * otherwise the row is marked "2" so a click retries the upload. Once the adapter reports no
 * upload still running, the loading dialog closes.
 */
package com.tencent.aisee.activity;

import android.text.TextUtils;

import com.tencent.aisee.network.response.ResponseParser;
import com.tencent.aisee.proguard.ToastUtils;
import com.tencent.aisee.proguard.UploadCallback;
import com.tencent.mobilebase.android.log.Log;

import java.io.IOException;

import okhttp3.ResponseBody;

public class UploadVideoObserver extends UploadCallback<ResponseBody> {

    /**
     * Row index in both datas and mediaBeanList, fixed when the upload starts.
     */
    private final int position;
    private final SendFeedbackActivity activity;

    public UploadVideoObserver(SendFeedbackActivity activity,int position) {
        this.activity = activity;
        this.position = position;
    }

    @Override
    public void onProgress(final int progress) {
        // Progress may arrive off the main thread, so the update is posted to the UI thread and
        // skipped when the row is gone.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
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
        Log.debug(SendFeedbackActivity.TAG,"onUploadFail");
        // A row removed before the failure arrived is only logged.
        if (position >= activity.datas.size()) {
            Log.error(SendFeedbackActivity.TAG,"onUploadFail encount error position overdue");
            return;
        }
        activity.datas.get(position).put("uploadstatus", "2");
        activity.gridViewAddImagesAdapter.notifyDataSetChanged();
        // Dismisses only when no other upload is still running.
        if (!activity.gridViewAddImagesAdapter.checkMediaUploading()) {
            activity.loadingDialog.dismiss();
        }
    }

    @Override
    public void onUploadSuccess(ResponseBody responseBody) {
        try {
            // The body can be read only once, so it is read into a string before parsing.
            String result = responseBody.string();
            if (ResponseParser.isSuccess(result)) {
                String videoUrl = ResponseParser.getVideoUrl(result);
                String videoId = ResponseParser.getVideoFileId(result);
                Log.debug(SendFeedbackActivity.TAG,"video fileId:" + videoId);
                Log.debug(SendFeedbackActivity.TAG,"video cdnUrl:" + videoUrl);
                // Bean indices are checked first because both the URL and the id are stored on the
                // bean.
                if (position >= activity.mediaBeanList.size()) {
                    return;
                }
                // A success reply missing either field marks the row failed; it is not stored.
                if (TextUtils.isEmpty(videoId) || TextUtils.isEmpty(videoUrl)) {
                    activity.datas.get(position).put("uploadstatus", "2");
                } else {
                    activity.mediaBeanList.get(position).setCdnUrl(videoUrl);
                    activity.mediaBeanList.get(position).setFileId(videoId);
                    activity.datas.get(position).put("uploadstatus", "0");
                }
                activity.gridViewAddImagesAdapter.notifyDataSetChanged();
            } else {
                int errorCode;
                errorCode = ResponseParser.getErrorCode(result);
                // The one error code checked here adds the file-size-limit toast before the row is
                // marked failed.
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
        Log.debug(SendFeedbackActivity.TAG, "onComplete");
        //所有资源上传完毕后关闭加载对话框
        if (!activity.gridViewAddImagesAdapter.checkMediaUploading()) {
            // Runs after a success too, closing the dialog when this was the last pending upload.
            activity.loadingDialog.dismiss();
        }
        super.onComplete();
    }

}
