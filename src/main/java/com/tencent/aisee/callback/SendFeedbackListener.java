package com.tencent.aisee.callback;

import com.tencent.aisee.network.model.CallbackData;

/**
 * Told the result of a submitted feedback.
 */
public interface SendFeedbackListener {
    void callback(CallbackData data);
}
