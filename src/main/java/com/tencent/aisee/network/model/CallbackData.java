package com.tencent.aisee.network.model;

/**
 * What a SendFeedbackListener is told: the id the server gave the feedback.
 */
public class CallbackData {
    private String id;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
}
