// Stand-in for the maker's media selector SDK (com.tencent.mobilebase.mediaselect), which can't be had.
package com.tencent.mobilebase.mediaselect.media.enumtype;

/** Which files the selector offers. */
public enum DVMediaType {
    ALL("image/*", "video/*"), PHOTO("image/*"), VIDEO("video/*");

    public final String[] mimeTypes;

    DVMediaType(String... mimeTypes) {
        this.mimeTypes = mimeTypes;
    }
}
