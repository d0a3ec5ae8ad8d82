/*
 * Image element holding a local path and three image variants (origin, thumbnail, large), each
 * described by a UUID, URL, byte size, width and height. Fields are public and mutable, with
 * accessors. The path-only and no-argument constructors, and any bit set in the mask constructor,
 * supply "" for strings and 0 for numbers rather than null. Only the full constructor can leave
 * fields null, because it stores whatever is passed.
 */
package com.tencent.cupid.im.entity.elem;

import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * 图片
 */
public final class ImageElem implements IMElem {
    /**
     * Defaults to "" rather than null; the path-only constructor is the usual way to set it alone.
     */
    public String path;
    /**
     * A separate field from path; the path-only constructor leaves this "".
     */
    public String originImageFilePath;
    /**
     * Origin group: UUID, URL, size, width and height use mask bits 0x4 through 0x40.
     */
    public String originImageUuid;
    public String originImageUrl;
    /**
     * Boxed Integer, so it is null only when the full constructor was given null.
     */
    public Integer originImageFileSize;
    public Integer originImageWidth;
    public Integer originImageHeight;
    /**
     * Thumbnail group: same five properties on mask bits 0x80 through 0x800.
     */
    public String thumbImageUuid;
    public String thumbImageUrl;
    public Integer thumbImageFileSize;
    public Integer thumbImageWidth;
    public Integer thumbImageHeight;
    /**
     * Large group: same five properties on mask bits 0x1000 through 0x10000.
     */
    public String largeImageUuid;
    public String largeImageUrl;
    public Integer largeImageFileSize;
    public Integer largeImageWidth;
    public Integer largeImageHeight;

    /**
     * Returns the stored reference; it is null only if null was passed in.
     */
    public final String getPath() {
        return this.path;
    }

    public final void setPath(String path) {
        this.path = path;
    }

    public final String getOriginImageFilePath() {
        return this.originImageFilePath;
    }

    public final void setOriginImageFilePath(String originImageFilePath) {
        this.originImageFilePath = originImageFilePath;
    }

    public final String getOriginImageUuid() {
        return this.originImageUuid;
    }

    public final void setOriginImageUuid(String originImageUuid) {
        this.originImageUuid = originImageUuid;
    }

    public final String getOriginImageUrl() {
        return this.originImageUrl;
    }

    public final void setOriginImageUrl(String originImageUrl) {
        this.originImageUrl = originImageUrl;
    }

    /**
     * Boxed, so unboxing a null from here into an int would throw NullPointerException.
     */
    public final Integer getOriginImageFileSize() {
        return this.originImageFileSize;
    }

    public final void setOriginImageFileSize(Integer originImageFileSize) {
        this.originImageFileSize = originImageFileSize;
    }

    public final Integer getOriginImageWidth() {
        return this.originImageWidth;
    }

    public final void setOriginImageWidth(Integer originImageWidth) {
        this.originImageWidth = originImageWidth;
    }

    public final Integer getOriginImageHeight() {
        return this.originImageHeight;
    }

    public final void setOriginImageHeight(Integer originImageHeight) {
        this.originImageHeight = originImageHeight;
    }

    public final String getThumbImageUuid() {
        return this.thumbImageUuid;
    }

    public final void setThumbImageUuid(String thumbImageUuid) {
        this.thumbImageUuid = thumbImageUuid;
    }

    public final String getThumbImageUrl() {
        return this.thumbImageUrl;
    }

    public final void setThumbImageUrl(String thumbImageUrl) {
        this.thumbImageUrl = thumbImageUrl;
    }

    public final Integer getThumbImageFileSize() {
        return this.thumbImageFileSize;
    }

    public final void setThumbImageFileSize(Integer thumbImageFileSize) {
        this.thumbImageFileSize = thumbImageFileSize;
    }

    public final Integer getThumbImageWidth() {
        return this.thumbImageWidth;
    }

    public final void setThumbImageWidth(Integer thumbImageWidth) {
        this.thumbImageWidth = thumbImageWidth;
    }

    public final Integer getThumbImageHeight() {
        return this.thumbImageHeight;
    }

    public final void setThumbImageHeight(Integer thumbImageHeight) {
        this.thumbImageHeight = thumbImageHeight;
    }

    public final String getLargeImageUuid() {
        return this.largeImageUuid;
    }

    public final void setLargeImageUuid(String largeImageUuid) {
        this.largeImageUuid = largeImageUuid;
    }

    public final String getLargeImageUrl() {
        return this.largeImageUrl;
    }

    public final void setLargeImageUrl(String largeImageUrl) {
        this.largeImageUrl = largeImageUrl;
    }

    public final Integer getLargeImageFileSize() {
        return this.largeImageFileSize;
    }

    public final void setLargeImageFileSize(Integer largeImageFileSize) {
        this.largeImageFileSize = largeImageFileSize;
    }

    public final Integer getLargeImageWidth() {
        return this.largeImageWidth;
    }

    public final void setLargeImageWidth(Integer largeImageWidth) {
        this.largeImageWidth = largeImageWidth;
    }

    public final Integer getLargeImageHeight() {
        return this.largeImageHeight;
    }

    public final void setLargeImageHeight(Integer largeImageHeight) {
        this.largeImageHeight = largeImageHeight;
    }

    /**
     * Stores each argument as given, without checks, so mixed null and empty values are possible
     * only through this path.
     */
    public ImageElem(String path, String originImageFilePath, String originImageUuid, String originImageUrl, Integer originImageFileSize, Integer originImageWidth, Integer originImageHeight, String thumbImageUuid, String thumbImageUrl, Integer thumbImageFileSize, Integer thumbImageWidth, Integer thumbImageHeight, String largeImageUuid, String largeImageUrl, Integer largeImageFileSize, Integer largeImageWidth, Integer largeImageHeight) {
        this.path = path;
        this.originImageFilePath = originImageFilePath;
        this.originImageUuid = originImageUuid;
        this.originImageUrl = originImageUrl;
        this.originImageFileSize = originImageFileSize;
        this.originImageWidth = originImageWidth;
        this.originImageHeight = originImageHeight;
        this.thumbImageUuid = thumbImageUuid;
        this.thumbImageUrl = thumbImageUrl;
        this.thumbImageFileSize = thumbImageFileSize;
        this.thumbImageWidth = thumbImageWidth;
        this.thumbImageHeight = thumbImageHeight;
        this.largeImageUuid = largeImageUuid;
        this.largeImageUrl = largeImageUrl;
        this.largeImageFileSize = largeImageFileSize;
        this.largeImageWidth = largeImageWidth;
        this.largeImageHeight = largeImageHeight;
    }

    // Each set bit in defaultsMask replaces the matching argument with "" or 0
    public ImageElem(String path, String originImageFilePath, String originImageUuid, String originImageUrl, Integer originImageFileSize, Integer originImageWidth, Integer originImageHeight, String thumbImageUuid, String thumbImageUrl, Integer thumbImageFileSize, Integer thumbImageWidth, Integer thumbImageHeight, String largeImageUuid, String largeImageUrl, Integer largeImageFileSize, Integer largeImageWidth, Integer largeImageHeight, int defaultsMask, DefaultConstructorMarker marker) {
        // Seventeen bits map to the seventeen arguments in order, and the marker is ignored; for
        // example, mask 0x70 zeroes the origin size, width and height, while mask 0x1 replaces the
        // path with "".
        this((defaultsMask & 1) != 0 ? "" : path,
                (defaultsMask & 2) != 0 ? "" : originImageFilePath,
                (defaultsMask & 4) != 0 ? "" : originImageUuid,
                (defaultsMask & 8) != 0 ? "" : originImageUrl,
                (defaultsMask & 0x10) != 0 ? Integer.valueOf(0) : originImageFileSize,
                (defaultsMask & 0x20) != 0 ? Integer.valueOf(0) : originImageWidth,
                (defaultsMask & 0x40) != 0 ? Integer.valueOf(0) : originImageHeight,
                (defaultsMask & 0x80) != 0 ? "" : thumbImageUuid,
                (defaultsMask & 0x100) != 0 ? "" : thumbImageUrl,
                (defaultsMask & 0x200) != 0 ? Integer.valueOf(0) : thumbImageFileSize,
                (defaultsMask & 0x400) != 0 ? Integer.valueOf(0) : thumbImageWidth,
                (defaultsMask & 0x800) != 0 ? Integer.valueOf(0) : thumbImageHeight,
                (defaultsMask & 0x1000) != 0 ? "" : largeImageUuid,
                (defaultsMask & 0x2000) != 0 ? "" : largeImageUrl,
                (defaultsMask & 0x4000) != 0 ? Integer.valueOf(0) : largeImageFileSize,
                (defaultsMask & 0x8000) != 0 ? Integer.valueOf(0) : largeImageWidth,
                (defaultsMask & 0x10000) != 0 ? Integer.valueOf(0) : largeImageHeight);
    }

    public ImageElem(String path) {
        // Same result as the mask constructor with mask 0x1FFFE: every bit except the path bit, so
        // only the path is supplied.
        this(path, "", "", "", 0, 0, 0, "", "", 0, 0, 0, "", "", 0, 0, 0);
    }

    public ImageElem() {
        // Same result as mask 0x1FFFF, with all seventeen bits set: every string is "" and every
        // number is 0.
        this("", "", "", "", 0, 0, 0, "", "", 0, 0, 0, "", "", 0, 0, 0);
    }
}
