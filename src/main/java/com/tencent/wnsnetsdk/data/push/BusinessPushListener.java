package com.tencent.wnsnetsdk.data.push;

import com.tencent.wnsnetsdk.jce.PUSHAPI.STMsg;

import java.util.ArrayList;

/**
 * Receives the new messages of a business push; returns whether they were taken.
 */
public interface BusinessPushListener {
    boolean notifyListener(long uin, ArrayList<STMsg> msgs, byte src);
}
