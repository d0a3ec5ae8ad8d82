package com.tencent.aisee.callback;

/**
 * Given the file of a screenshot taken by ScreenShotActivity.
 */
public interface ScreenShotListener {
    void onScreenShot(String path);
}
