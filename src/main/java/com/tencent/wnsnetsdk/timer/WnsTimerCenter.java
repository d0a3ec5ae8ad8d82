/*
 * Keeps a map of named time windows and reports them to a listener on demand. The map is saved as
 * a hex string of the serialized map under one Option key. The constructor loads the saved map,
 * and each add or remove that changes the map writes the whole map back at once. Ids ending in '*'
 * act as prefix patterns for checking and removing. triggerTimer reports windows that contain the
 * current time, and reports and then drops windows that have ended; windows that have not started
 * yet are skipped silently.
 */
package com.tencent.wnsnetsdk.timer;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.tencent.wnsnetsdk.base.data.Convert;
import com.tencent.wnsnetsdk.base.util.DataUtils;
import com.tencent.wnsnetsdk.data.Option;
import com.tencent.wnsnetsdk.log.WnsLogUtils;

import java.io.IOException;
import java.util.concurrent.ConcurrentHashMap;

/**
 * <p>
 * 定时器中心,用于管理所有业务对定时器的需求
 * 所有增删查的操作都保存在配置文件中
 * <p/>
 */
public class WnsTimerCenter {
    /**
     * 定时器触发时的监听事件
     */
    public interface TimerListener {
        /**
         * 有定时器触发时回调
         *
         * @param timerId   定时器id
         * @param isExpired 是否已经过期
         * @param wifiOnly  定时器是否仅wifi触发
         */
        void onTime(String timerId, boolean isExpired, boolean wifiOnly);
    }

    public static final String WNS_TIMER_CENTER = "WnsTimerCenter";
    /**
     * Created eagerly when the class loads, so the saved timers are read from Option at that
     * moment.
     */
    public static WnsTimerCenter instance = new WnsTimerCenter();
    public static final String TAG = "WnsTimerCenter";
    /**
     * Keyed by timer id, so a second setTimer with the same id replaces the first; fromStr may
     * replace the whole map object.
     */
    public ConcurrentHashMap<String, WnsTimer> timers = new ConcurrentHashMap<>();

    private boolean checkTimerById(String id) {
        return timers.containsKey(id);
    }

    /**
     * Linear scan over all ids; an empty prefix matches every id, so checkTimer("*") is true
     * whenever at least one timer exists.
     */
    private boolean checkTimerByPrefix(String prefix) {
        for (String tid : timers.keySet()) {
            if (tid.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns null for an empty map or when serialization throws, and save then removes the stored
     * key instead of writing it.
     */
    private String formatStr() {
        if (timers.isEmpty()) {
            return null;
        }
        try {
            byte[] bytes = DataUtils.toBytes(timers);
            if (null != bytes) {
                return Convert.bytesToHexStr(bytes);
            }
        } catch (IOException e) {
            WnsLogUtils.e(TAG, "", e);
        }
        return null;
    }

    private void fromStr(String timersHexStr) {
        try {
            byte[] bytes = Convert.hexStrToBytes(timersHexStr);
            if (null != bytes) {
                ConcurrentHashMap<String, WnsTimer> cinstance = (ConcurrentHashMap<String, WnsTimer>) DataUtils.fromBytes(bytes);
                // A null or empty result keeps the current map and read errors are only logged, so
                // at startup a bad stored value leaves the center empty.
                if (null != cinstance && 0 < cinstance.size()) {
                    this.timers = cinstance;
                }
            }
        } catch (ClassNotFoundException | IOException e) {
            WnsLogUtils.e(TAG, "", e);
        }
    }

    public static WnsTimerCenter getInstance() {
        return instance;
    }

    private void init() {
        String timersStr = Option.getString(WNS_TIMER_CENTER, "");
        if (!TextUtils.isEmpty(timersStr)) {
            fromStr(timersStr);
        }
    }

    private void save() {
        String timersStr = formatStr();
        SharedPreferences.Editor editor = null;
        if (!TextUtils.isEmpty(timersStr)) {
            editor = Option.putString(WNS_TIMER_CENTER, timersStr);
        } else {
            editor = Option.remove(WNS_TIMER_CENTER);
        }
        // commit writes synchronously and is needed on both branches, since each branch returns an
        // editor holding a pending change.
        editor.commit();
    }

    public WnsTimerCenter() {
        init();
    }

    /**
     * 检测定时器是否存在
     *
     * @param timerId 定时器的id会支持*通配符,用于标识由该id开头的定时器是否存在,如果以*号结尾则认为是前缀匹配开始,如 "moment*"则将所有以moment开头的定时器都纳入到计算范围中
     * @return 是否存在
     */
    public synchronized boolean checkTimer(String timerId) {
        if (TextUtils.isEmpty(timerId)) {
            return false;
        }
        // For example "moment*" checks the prefix "moment", while "moment" alone needs an exact
        // id.
        if (timerId.endsWith("*")) {
            return checkTimerByPrefix(timerId.substring(0, timerId.length() - 1));
        } else {
            return checkTimerById(timerId);
        }
    }

    /**
     * 将id对应的定时器删除
     *
     * @param timerId 定时器的id会支持*通配符,用于标识由该id开头的定时器是否移除,如果以*号结尾则认为是前缀匹配开始,如 "moment*"则将所有以moment开头的定时器都移除
     * @return 前缀匹配时返回成功删除的数量; 单个id删除成功返回0, 不存在返回-1
     */
    public synchronized int removeTimer(String timerId) {
        if (TextUtils.isEmpty(timerId)) {
            // An empty id returns 0, the same value as a successful single removal.
            return 0;
        }
        if (timerId.endsWith("*")) {
            // A bare "*" becomes an empty prefix, which removeTimerByPrefix rejects with 0, so
            // nothing is removed.
            return removeTimerByPrefix(timerId.substring(0, timerId.length() - 1));
        } else {
            WnsTimer timer = timers.remove(timerId);
            if (null != timer) {
                // Saving only when something was removed avoids a write for an unknown id.
                save();
            }
            return null == timer ? -1 : 0;
        }
    }

    public synchronized int removeTimerByPrefix(String prefix) {
        if (TextUtils.isEmpty(prefix)) {
            return 0;
        }
        int count = 0;
        // The ConcurrentHashMap key view allows removal during this loop, and counting only
        // non-null removals keeps the count exact.
        for (String tid : timers.keySet()) {
            if (tid.startsWith(prefix)) {
                //如果删除成功了,则更新数量
                if (null != timers.remove(tid)) {
                    ++count;
                }
            }
        }
        if (count > 0) {
            save();
        }
        return count;
    }

    /**
     * 设置新的定时器
     *
     * @param timerId  定时器id,所有id相同的定时器将替换旧数据,可以针对不同业务场景使用同一个定时器
     * @param start    定时器的开始时间
     * @param end      定时器的结束时间
     * @param wifiOnly 是否仅限wifi环境下才触发定时器
     * @return 0表示设置成功, -1表示失败
     */
    public synchronized int setTimer(String timerId, long start, long end, boolean wifiOnly) {
        if (TextUtils.isEmpty(timerId)) {
            return -1;
        }
        // Rejects empty or reversed windows; for example start 100 with end 100 gives -1.
        if (start >= end) {
            return -1;
        }
        //已经过期的定时器不允许设置
        if (end <= System.currentTimeMillis()) {
            return -1;
        }
        // A start in the past is allowed, so a window that is already open is stored and reported
        // on the next trigger.
        WnsTimer timer = new WnsTimer(timerId, start, end, wifiOnly);
        timers.put(timerId, timer);
        save();
        return 0;
    }

    /**
     * 触发定时器任务
     * 该方法会检测当前时间是否在定时器有效期内,并且自动移除已经过期的定时器
     *
     * @param timerListener 定时器的监听函数,有效期内或已过期的定时器都会以回调方式通知
     * @return 需要触发的定时器数量, 小于0失败
     */
    public synchronized int triggerTimer(TimerListener timerListener) {
        if (null == timerListener) {
            return -1;
        }
        long now = System.currentTimeMillis();
        boolean needsSave = false;
        int count = 0;
        for (WnsTimer timer : timers.values()) {
            // Both bounds are inclusive: with start 100 and end 200, now 150 or 200 reports
            // isExpired false and keeps the timer, now 201 reports true and removes it, and now 50
            // is skipped without counting.
            if (now >= timer.start && now <= timer.end) {
                timerListener.onTime(timer.id, false, timer.wifiOnly);
                ++count;
                continue;
            }
            if (now > timer.end) {
                // Removed before the callback, so a listener that calls checkTimer for this id
                // during the callback, which the reentrant lock allows, already sees it gone.
                timers.remove(timer.id);
                timerListener.onTime(timer.id, true, timer.wifiOnly);
                ++count;
                needsSave = true;
            }
        }
        // One save after the loop covers every expired removal.
        if (needsSave) {
            save();
        }
        return count;
    }
}
