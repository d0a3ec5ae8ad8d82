/*
 * Serializable record of one timer: an id, a start and an end time, and a flag saying it should
 * only fire on Wi-Fi. The timer center stores these in a map and persists that map as bytes.
 */
package com.tencent.wnsnetsdk.timer;

import java.io.Serializable;

public final class WnsTimer implements Serializable {
    public static final long serialVersionUID = 1L;

    /**
     * 定时器id
     */
    public String id;

    /**
     * 定时器的开始时间
     */
    public long start;

    /**
     * 定时器的结束时间
     */
    public long end;

    /**
     * 定时器触发时仅在wifi环境下才触发,无wifi环境下等待触发
     */
    public boolean wifiOnly;

    public WnsTimer(String id, long start, long end, boolean wifiOnly) {
        this.id = id;
        this.start = start;
        this.end = end;
        this.wifiOnly = wifiOnly;
    }
}
