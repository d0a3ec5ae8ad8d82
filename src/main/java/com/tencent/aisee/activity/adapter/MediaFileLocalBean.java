/*
 * Holds one attachment of the feedback form: its local file and media type, plus the CDN url and
 * file id from the server, which stay null until set.
 */
package com.tencent.aisee.activity.adapter;

import java.io.Serializable;

/**
 * One attachment of the form: its local file and, once uploaded, what the server answered.
 */
public class MediaFileLocalBean implements Serializable {
    /**
     * Fixed so that serialized instances keep matching this class.
     */
    private static final long serialVersionUID = 1L;

    private String localPath;
    private String mediaType;
    private String cdnUrl;
    private String fileId;

    public void setLocalPath(String localPath) { this.localPath = localPath; }
    public String getMediaType() { return mediaType; }
    public void setMediaType(String mediaType) { this.mediaType = mediaType; }
    public String getCdnUrl() { return cdnUrl; }
    public void setCdnUrl(String cdnUrl) { this.cdnUrl = cdnUrl; }
    public String getFileId() { return fileId; }
    public void setFileId(String fileId) { this.fileId = fileId; }
}
