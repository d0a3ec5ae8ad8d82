package com.tencent.aisee.callback;

/**
 * Told when a shake has been taken.
 */
public interface OnShakeListener {
    void onShakeFinished();
}
