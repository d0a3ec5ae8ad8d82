/*
 * Collects per-command access statistics into a buffer and periodically empties it. create()
 * builds a pooled Statistic prefilled with network, time, run mode, client address, DNS and client
 * identity fields; report() adds the command fields and passes it to collect(). collect() runs the
 * optional Filter, hands the record to the WNSReporter if one exists, and adds it to a TwinBuffer.
 * A flush runs when the buffer reaches the count limit, when the repeating SimpleClock timer
 * fires, or on a forced report. Each flush exports every buffered and previously failed Statistic
 * and recycles it into the Statistic pool. The sample rate, count limit and interval are read from
 * Option and reloaded whenever those preferences change.
 */
package com.tencent.wnsnetsdk.access;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.tencent.wnsnetsdk.base.data.TwinBuffer;
import com.tencent.wnsnetsdk.base.os.WnsThreadPool;
import com.tencent.wnsnetsdk.base.os.clock.Clock;
import com.tencent.wnsnetsdk.base.os.clock.OnClockListener;
import com.tencent.wnsnetsdk.base.os.clock.SimpleClock;
import com.tencent.wnsnetsdk.base.os.info.NetworkDash;
import com.tencent.wnsnetsdk.common.setting.SettingQuerier;
import com.tencent.wnsnetsdk.data.Client;
import com.tencent.wnsnetsdk.data.Option;
import com.tencent.wnsnetsdk.log.WnsLogUtils;
import com.tencent.wnsnetsdk.report.WNSReporter;
import com.tencent.wnsnetsdk.report.common.event.UserActionWrapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AccessCollector implements SharedPreferences.OnSharedPreferenceChangeListener {

    public static final String TAG = "AccessCollector";
    public static final boolean KEY_DISABLE_HABO_REPORT = false;

    /**
     * Takes a Statistic from the shared pool, so the caller must eventually recycle it. The
     * identity fields are filled only when a Client has been set; otherwise those slots stay null
     * and Statistic.format skips them.
     */
    public Statistic create() {
        Statistic value = Statistic.obtain();
        value.setValue(Statistic.APN, NetworkDash.isWifi() ? "wifi" : NetworkDash.getApnName());
        // Stored in whole seconds: 12345678 ms becomes 12345.
        value.setValue(Statistic.Timestamp, System.currentTimeMillis() / 1000L);
        value.setValue(Statistic.DType, "0");
        value.setValue(Statistic.ODetails, "");
        value.setValue(Statistic.RunMode, mRunMode);
        value.setValue(Statistic.ClientIP, mClientIP);
        value.setValue(Statistic.LDns, mLDns);
        Client c = this.client;
        if (null != c) {
            value.setValue(Statistic.AppId, c.getAppId());
            value.setValue(Statistic.ReleaseVersion, c.getVersion());
            value.setValue(Statistic.Build, c.getBuild());
            value.setValue(Statistic.Qua, c.getQUA());
        }
        return value;
    }

    /**
     * Always records on the singleton rather than on this instance.
     */
    public void report(String commandId, long touin, int errCode, int lentTimeCost, boolean force) {
        Statistic statistic = AccessCollector.getInstance().create();
        statistic.setValue(Statistic.ToUIN, touin);
        statistic.setValue(Statistic.CommandId, commandId);
        statistic.setValue(Statistic.TimeCost, lentTimeCost);
        statistic.setValue(Statistic.ResultCode_i, errCode);
        AccessCollector.getInstance().collect(statistic);
        // A forced report triggers a flush at once, cancelling the pending timer and re-arming it
        // for a full interval.
        if (force) {
            getInstance().forceDeliver();
            getInstance().flush();
        }
    }

    public static volatile AccessCollector instance;

    /**
     * Double-checked locking: the volatile field makes a fully constructed instance visible to
     * threads that skip the synchronized block.
     */
    public static AccessCollector getInstance() {

        if (null == instance) {
            synchronized (AccessCollector.class) {
                if (null == instance) {
                    instance = new AccessCollector();
                }
            }
        }

        return instance;
    }

    public final Object mReportLock = new Object();

    /**
     * Defaults only; the constructor replaces them with the values loaded from Option.
     */
    public volatile long interval = 600 * 1000; // 10min
    public volatile int countLimit = 50;

    /**
     * Handle of the armed repeating timer, kept so flush() can cancel it before arming a new one.
     */
    public SimpleClock lastFlush;
    public volatile int sampleRate = 10;
    public Client client;
    /**
     * Set for the duration of doFlush so that a second flush started from the pool or the timer
     * returns at once.
     */
    public volatile Boolean flushing = false;

    public volatile int mRunMode = 0;
    public volatile String mClientIP = null;
    public volatile String mLDns = null;

    public Filter mFilter = null;

    /**
     * The timer is armed before the preferences are read, so the first alarm uses the default
     * 10-minute interval. A changed interval takes effect only when the next flush re-arms the
     * timer.
     */
    public AccessCollector() {
        prepareNextFlush();
        onSharedPreferenceChanged(null, null);
        Option.startListen(this);
    }

    /**
     * Every alarm of the repeating clock schedules a flush on the thread pool instead of doing the
     * work on the clock's thread.
     */
    public OnClockListener listener = new OnClockListener() {

        @Override
        public boolean onClockArrived(Clock clockAfterAlarm) {
            doFlushAsync();
            return true;
        }
    };

    /**
     * Receives every Statistic that passes collect(); doFlush drains it with exportAll().
     */
    public TwinBuffer<Statistic> reportBuffer = new TwinBuffer<Statistic>();
    public List<Statistic> lastFailedReports = new ArrayList<Statistic>();

    public WNSReporter mReporter;

    /**
     * Creates the reporter once per collector, under mReportLock. A null client leaves it
     * uncreated, and then collect() skips the reporter and reportEvent() returns at once.
     */
    public void initReporter(Client client) {
        if (null == client) {
            return;
        }
        synchronized (mReportLock) {
            if (null == mReporter) {
                mReporter = new WNSReporter();
                WnsLogUtils.d(TAG, "initWNSReporter, version:5.2.0.26");
            }
        }
    }

    /**
     * The unlocked check of the flag is a fast exit; the check inside the block repeats it for
     * threads that were waiting.
     */
    private void doFlush() {

        if (flushing) {
            return;
        }

        synchronized (flushing) {
            if (flushing) {
                return;
            }

            flushing = true;

            List<Statistic> newestReports;

            // Every exported record and every earlier failed record is recycled into the pool and
            // the lists are emptied, so those Statistic objects must not be used again afterwards.
            newestReports = reportBuffer.exportAll(); // get the newest reports
            for (Statistic node : newestReports) {
                node.recycle();
            }
            newestReports.clear();

            for (Statistic node : lastFailedReports) {
                node.recycle();
            }
            lastFailedReports.clear();

            flushing = false;
            return;
        }
    }

    /**
     * Runs doFlush on a WnsThreadPool worker, so collect() and the timer callback return without
     * waiting for it.
     */
    private void doFlushAsync() {
        WnsThreadPool.getInstance().execute(new Runnable() {

            @Override
            public void run() {
                doFlush();
            }
        });
    }

    /**
     * The filter can replace the record or return null to drop it. A dropped record never reaches
     * the reporter or the buffer.
     */
    public void collect(Statistic stat) {
        if (null == stat) {
            return;
        }

        if (mFilter != null) {
            stat = mFilter.onStatisticCollect(stat);
        }

        if (null == stat) {
            return;
        }

        if (null != mReporter) {
            mReporter.collectReport(stat);
        }

        // Once the value add returns reaches the count limit (50 by default), a flush starts and
        // the timer is re-armed.
        if (reportBuffer.add(stat) >= getCountLimit()) {
            flush();
        }
    }

    /**
     * Cancelling first means a count-triggered flush also restarts the interval, so the next timed
     * flush comes a full interval later.
     */
    public void flush() {
        SimpleClock.cancel(lastFlush);
        doFlushAsync();
        prepareNextFlush();
    }

    public void forceDeliver() {

    }

    public int getCountLimit() {
        return this.countLimit;
    }

    public Client getClient() {
        return this.client;
    }

    public int getFrequency() {
        return sampleRate;
    }

    public int getRunMode() {
        return mRunMode;
    }

    public long getInterval() {
        return this.interval;
    }

    /**
     * The same value is used as the first delay and as the repeat period.
     */
    private void prepareNextFlush() {
        lastFlush = SimpleClock.set(getInterval(), getInterval(), listener);
    }

    public void setClient(Client client) {
        this.client = client;
    }

    public void setClientIP(String ip) {
        this.mClientIP = ip;
    }

    public void setCollectFilter(Filter filter) {
        mFilter = filter;
    }

    public void setCountLimit(int countLimit) {
        this.countLimit = countLimit;
    }

    private void setFrequency(int hz) {
        sampleRate = hz;
    }

    public void setInterval(long interval) {
        this.interval = interval;
    }

    public void setLDns(String ldns) {
        this.mLDns = ldns;
    }

    public void setRunMode(int nRunMode) {
        mRunMode = nRunMode;
    }

    /**
     * A null key reloads all three settings; the constructor uses this to read them initially. Any
     * other key reloads only the matching setting, and unrelated keys change nothing.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sp, String key) {
        if ("access.samplerate".equals(key) || null == key) {
            int freq = Option.getInt("access.samplerate", 10);
            // Sample rates below 1 are raised to 1, so 0 or -5 become 1.
            if (freq < 1) {
                freq = 1;
            }
            setFrequency(freq);
        }

        if ("access.data.count".equals(key) || null == key) {
            int count = Option.getInt("access.data.count", 50);
            // A count below 1 returns to the default: 0 becomes 50.
            if (count < 1) {
                count = 50;
            }
            setCountLimit(count);
        }

        if ("access.time.interval".equals(key) || null == key) {
            long interval = Option.getLong("access.time.interval", 10 * 60 * 1000L);
            // Intervals under one second fall back to ten minutes: 500 becomes 600000 ms.
            if (interval < 1000L) {
                interval = 10 * 60 * 1000L;
            }
            setInterval(interval);
        }
    }

    /**
     * 埋点接口
     */
    public void reportForce(String command, long touin, int errCode, int lentTimeCost) {
        report(command, touin, errCode, lentTimeCost, true);
    }

    /**
     * 事件埋点接口
     *
     * @param eventName 事件名
     * @param canReportType 透传给用户行为上报的数值
     * @param denominatorVal 事件产生分母
     * @param extraMap 附加字段
     */
    public void reportEvent(String eventName, long canReportType, int denominatorVal, Map<String, String> extraMap) {

        if (null == mReporter) {
            return;
        }

        // Only 0 and 1 lead to a report. A negative value returns here, and any other positive
        // value leaves isMatch false and returns below.
        final int reportAllEvents = SettingQuerier.queryInt("report_all_events", -1, 1, 0);
        if (reportAllEvents < 0) {
            return;
        }

        boolean isMatch = false;
        int result = denominatorVal;

        // Value 1 reports every event and passes 1 as the result instead of the caller's
        // denominator.
        if (reportAllEvents == 1) {
            isMatch = true;
            result = 1;
        }
        // Value 0 lets the reporter derive the result from the event name with the "_first"
        // suffix; WNSReporter.canReport then decides whether this event is sent.
        if (reportAllEvents == 0) {
            result = mReporter.obtainDenominatorVal(eventName + "_first", denominatorVal);
            isMatch = WNSReporter.canReport(result);
        }
        if (!isMatch) {
            return;
        }
        // Both calls receive whether the caller's denominator was 0, not whether the derived
        // result was.
        mReporter.fillReportMap(result, extraMap, denominatorVal == 0, denominatorVal);
        UserActionWrapper.onUserAction(eventName, denominatorVal == 0, extraMap, false, true, canReportType);
    }

    public interface Filter {

        /**
         * @return Statistic return null if you do not want to report it
         */
        Statistic onStatisticCollect(Statistic stat);
    }

    /**
     * The "B" keys use the same numbers as the Statistic field indices: B0 for APN, B2 to B5 for
     * the client fields, B19 for run mode and B20 for client IP.
     */
    public Map<String, String> createReportMap() {

        final Map<String, String> map = new HashMap<String, String>();
        map.put("B0", NetworkDash.isWifi() ? "wifi" : NetworkDash.getApnName());
        map.put("B19", String.valueOf(mRunMode));
        // The client IP is included only when it is non-null and non-empty. The client fields are
        // included only when a Client has been set.
        if (!TextUtils.isEmpty(mClientIP)) {
            map.put("B20", mClientIP);
        }

        Client c = getClient();
        if (null != c) {
            map.put("B2", String.valueOf(c.getAppId()));
            map.put("B3", c.getVersion());
            map.put("B4", c.getBuild());
            map.put("B5", c.getQUA());
        }

        return map;
    }
}
