package com.tencent.aisee.activity.adapter;

import java.io.Serializable;

/**
 * An uploaded video as the submit body lists it.
 */
public class VideFileUploadBean implements Serializable {
    private static final long serialVersionUID = 1L;

    private String videoId;
    private String url;

    public void setVideoId(String videoId) { this.videoId = videoId; }
    public void setUrl(String url) { this.url = url; }
}
