package com.tencent.aisee.callback;

/**
 * Told when the user sends the log of a feedback.
 */
public interface SendLogActionListener {
    void onSendLog(String feedbackId);
}
