package com.tencent.wnsnetsdk.common.base;

/**
 * When the platform request last ran on a network, and its result code.
 */
public class ApnRecord {
    public int lastCode;
    public long lastReqTime;
}
