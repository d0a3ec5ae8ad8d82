package com.tencent.aisee.proguard;

/**
 * Callback of one file upload. Progress comes from the upload thread; success, failure and
 * completion come on the main thread. The success and failure calls exist in two forms:
 * onSuccess/onFailure, which by default hand over to onUploadSuccess/onUploadFailure.
 */
public abstract class UploadCallback<T> {

    public abstract void onProgress(int progress);

    public void onSuccess(T t) {
        onUploadSuccess(t);
    }

    public void onFailure(Throwable e) {
        onUploadFailure(e);
    }

    public void onUploadSuccess(T t) {
    }

    public void onUploadFailure(Throwable e) {
    }

    public void onComplete() {
    }
}
