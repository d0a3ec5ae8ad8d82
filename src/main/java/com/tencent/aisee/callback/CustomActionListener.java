package com.tencent.aisee.callback;

/**
 * Told when the user picks one of the custom actions of the shake menu.
 */
public interface CustomActionListener {
    void onAction(String key, String value);
}
