package com.tencent.wnsnetsdk.data.push;

import com.tencent.wnsnetsdk.jce.QMF_PROTOCAL.QmfDownstream;

/**
 * Handles a push the server sent under one command. A synchronous handler reports success by
 * its result; an asynchronous one through the callback.
 */
public interface IPush {

    interface HandlePushCallback {
        void handledSucc();
    }

    boolean handlePush(QmfDownstream stream);

    void handlePushAsync(QmfDownstream stream, HandlePushCallback callback);
}
