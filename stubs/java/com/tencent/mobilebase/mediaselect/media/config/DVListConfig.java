// Stand-in for the maker's media selector SDK (com.tencent.mobilebase.mediaselect), which can't be had.
package com.tencent.mobilebase.mediaselect.media.config;

import com.tencent.mobilebase.mediaselect.media.enumtype.DVMediaType;

/**
 * What the selector may pick and where it copies the files. The look settings (colours, titles,
 * icons, columns, preview) belong to the maker's own list screen; the system picker used by this
 * stand-in has none, so the builder takes them and keeps nothing.
 */
public class DVListConfig {
    public boolean multiSelect;
    public int maxNum = 1;
    public int minNum = 1;
    /** Largest video in KB. */
    public long videoMaxSize;
    public DVMediaType mediaType = DVMediaType.ALL;
    public String fileCachePath;

    public static class Builder {
        private final DVListConfig config = new DVListConfig();

        public Builder videoMaxSize(long kb) { config.videoMaxSize = kb; return this; }
        public Builder multiSelect(boolean multi) { config.multiSelect = multi; return this; }
        public Builder maxNum(int n) { config.maxNum = n; return this; }
        public Builder minNum(int n) { config.minNum = n; return this; }
        public Builder mediaType(DVMediaType type) { config.mediaType = type; return this; }
        public Builder fileCachePath(String path) { config.fileCachePath = path; return this; }
        public Builder checkIconResource(int res) { return this; }
        public Builder unCheckIconResource(int res) { return this; }
        public Builder statusBarColor(int color) { return this; }
        public Builder listSpanCount(int count) { return this; }
        public Builder statusBarLightMode(boolean light) { return this; }
        public Builder rigntTitleText(String text) { return this; }
        public Builder rightTitleTextColor(int color) { return this; }
        public Builder rightTitleVisibility(int visibility) { return this; }
        public Builder title(String title) { return this; }
        public Builder titleTextColor(int color) { return this; }
        public Builder titleBgColor(int color) { return this; }
        public Builder sureBtnText(String text) { return this; }
        public Builder sureBtnTextColor(int color) { return this; }
        public Builder hasPreview(boolean preview) { return this; }

        public DVListConfig build() {
            return config;
        }
    }
}
