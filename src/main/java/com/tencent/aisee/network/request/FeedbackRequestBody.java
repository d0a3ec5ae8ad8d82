/*
 * Carries the fields of one feedback submit. ApiClient.submitFeedback turns it into JSON with
 * Gson, and because it is Serializable it can also be stored whole.
 */
package com.tencent.aisee.network.request;

import com.tencent.aisee.activity.adapter.VideFileUploadBean;

import java.io.Serializable;
import java.util.List;

/**
 * The JSON body of a feedback submit. Serializable, so an offline submit can be cached.
 */
public class FeedbackRequestBody implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Gson uses the field names as JSON keys, so renaming a field changes the wire format. By
     * default, Gson leaves fields that are still null out of the JSON.
     */
    private String message;
    private String levelId;
    private String occurrenceTime;
    private String partId;
    private String fbType;
    private String custom;
    private List<String> img;
    /**
     * Gson writes each entry's video id and url as a nested object.
     */
    private List<VideFileUploadBean> videos;
    private List<Integer> uploadIndexes;

    public void setMessage(String message) { this.message = message; }
    public void setLevelId(String levelId) { this.levelId = levelId; }
    public void setOccurrenceTime(String occurrenceTime) { this.occurrenceTime = occurrenceTime; }
    public void setPartId(String partId) { this.partId = partId; }
    public void setFbType(String fbType) { this.fbType = fbType; }
    public void setCustom(String custom) { this.custom = custom; }
    public void setImg(List<String> img) { this.img = img; }
    public void setVideos(List<VideFileUploadBean> videos) { this.videos = videos; }
    public void setUploadIndexes(List<Integer> uploadIndexes) { this.uploadIndexes = uploadIndexes; }
}
