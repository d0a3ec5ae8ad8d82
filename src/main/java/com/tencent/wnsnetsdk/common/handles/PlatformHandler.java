/*
 * Periodically sends one combined JSON request to a dispatch HTTP endpoint and passes the parsed
 * reply to the registered module handlers. startPlatform registers the setting, state and schedule
 * handlers and, when a setting switch allows it, schedules checkTask on the background handler
 * thread; triggerPlatform reschedules the same check. checkTask uses the current network's
 * ApnRecord to decide whether the refresh interval has passed and, if so, hands requestTask to the
 * thread pool. requestTask lets each handler fill the request in executeHttpReq and routes a
 * successful reply through decodeResponse. It then prunes old schedule info and stores the time
 * and result code that drive the next interval.
 */
package com.tencent.wnsnetsdk.common.handles;

import android.os.SystemClock;

import com.tencent.wnsnetsdk.access.AccessCollector;
import com.tencent.wnsnetsdk.access.Statistic;
import com.tencent.wnsnetsdk.account.ScheInfoDB;
import com.tencent.wnsnetsdk.base.os.HandlerThreadEx;
import com.tencent.wnsnetsdk.base.os.WnsThreadPool;
import com.tencent.wnsnetsdk.common.base.ApnInfo;
import com.tencent.wnsnetsdk.common.base.ApnRecord;
import com.tencent.wnsnetsdk.common.base.ApnRecordDB;
import com.tencent.wnsnetsdk.common.http.DirectHttpTask;
import com.tencent.wnsnetsdk.common.http.HttpResponseData;
import com.tencent.wnsnetsdk.common.setting.SettingQuerier;
import com.tencent.wnsnetsdk.log.WnsLogUtils;
import com.tencent.wnsnetsdk.util.TextUtil;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PlatformHandler {
    public static final String TAG = "PlatformHandler";
    public static final String HttpPlatformDomain = "disp-qryapi.dispatch.example";
    public static final String HttpPlatformUrl = "https://disp-qryapi.dispatch.example/trpc.ias.accessDispQuery.DispServiceV2Http/dispatch";
    public static final String HttpTestPlatformDomain = "test-disp-qryapi.dispatch.example";
    public static final String HttpTestPlatformUrl = "https://test-disp-qryapi.dispatch.example/trpc.ias.accessDispQuery.DispServiceV2Http/dispatch";
    public static final boolean isTestPlatform = false;
    /** System property that, when set, replaces the request URL. */
    public static final String URL_PROPERTY = "wns.platform.url";

    /**
     * Created eagerly; isStart is static, so only the first startPlatform call in the process
     * registers handlers.
     */
    public static PlatformHandler sInstance = new PlatformHandler();
    public static volatile boolean isStart = false;
    /**
     * Checked and set under this instance's lock inside requestTask, so at most one request runs
     * at a time; checkTask reads it without the lock, but requestTask checks it again under the
     * lock before sending.
     */
    public boolean isRequesting = false;
    /**
     * Starts true, so the first check after start sends a request whatever the stored last request
     * time is; checkTask resets it once a request is queued.
     */
    public boolean mForceReq = true;

    public static PlatformHandler getInstance() {
        return sInstance;
    }

    /**
     * Keyed by serviceId, so a second handler with the same id replaces the first; the concurrent
     * map lets the pool thread iterate while the map is being written.
     */
    public Map<String, IModuleHandler> handlerMap = new ConcurrentHashMap<String, IModuleHandler>();

    private void addHandler(IModuleHandler handler) {
        handlerMap.put(handler.serviceId(), handler);
    }

    /**
     * Returns false with no side effects when already started; otherwise the handlers are
     * registered before checkTask is posted, so the first request includes all of them.
     */
    public boolean startPlatform(final int appId, String mBuildVersion, String mAppVersion,
            List<String> scheDomain) {
        if (isStart) {
            return false;
        }

        isStart = true;
        addHandler(new SettingHandler());
        addHandler(new StateHandler(appId, mBuildVersion, mAppVersion));
        addHandler(new ScheHandler(appId, scheDomain));

        HandlerThreadEx.getBackgroundHandler().post(new Runnable() {
            @Override
            public void run() {
                // Read on the background thread: with the default 1 the first check runs
                // DELAY_CHECK_TIME after start, and with 0 nothing is checked until
                // triggerPlatform is called.
                int switchUpdateTimer = SettingQuerier
                        .queryInt("http_platform_start_update_on", 0, 1, 1);
                if (switchUpdateTimer == 1) {
                    onDelayCheckPoint(DELAY_CHECK_TIME);
                }
            }
        });

        return true;
    }

    /**
     * Returns true and does nothing when startPlatform has not run, and false once a check is
     * scheduled; passing false leaves an earlier pending force in place, because only checkTask
     * clears the flag.
     */
    public boolean triggerPlatform(boolean forceReq) {
        if (!isStart) {
            WnsLogUtils.w("PlatformHandler", "can't triggerPlatform as startPlatform not call");
            return true;
        }
        if (forceReq) {
            mForceReq = forceReq;
        }
        onDelayCheckPoint(DELAY_CHECK_TIME);

        return false;
    }

    public Runnable checkTask = new Runnable() {
        @Override
        public void run() {
            WnsLogUtils.v(TAG, "checkTask start");
            ApnInfo.updateApn();
            ApnRecord apnRecord = ApnRecordDB.getApnRecord(ApnInfo.getDbApnName());
            long m_nowTime = SystemClock.elapsedRealtime();
            // The interval depends on the last stored result: for example, a last code of -1001
            // selects the fail key with a 60-second default.
            int mUpdateInterval = getUpdateInterval(apnRecord.lastCode);
            // Skips only when the request is not forced, the interval has not passed, and the
            // clock is not below the stored time; since elapsedRealtime restarts at boot, a
            // persisted lastReqTime later than now forces a new request.
            if (!mForceReq && (m_nowTime - apnRecord.lastReqTime <= mUpdateInterval)
                    && m_nowTime >= apnRecord.lastReqTime) {
                return;
            }

            if (!isRequesting) {
                WnsLogUtils.v(TAG, "post requestTask, forceReq:" + mForceReq);
                WnsThreadPool.getInstance().execute(requestTask);
                // Cleared only when a task is queued, so a forced check that finds a request
                // already running keeps the force for the next check.
                mForceReq = false;
            }
        }
    };

    public Runnable requestTask = new Runnable() {
        public void run() {
            // The flag is checked and set atomically, so two queued tasks cannot both send.
            synchronized (PlatformHandler.this) {
                if (isRequesting) {
                    WnsLogUtils.v(TAG, "isRequesting, just ignore..");
                    return;
                }
                isRequesting = true;
            }
            // -287 is the code recorded if executeHttpReq throws, including a JSONException from a
            // reply body that is not JSON.
            int retcode = -287;
            try {
                WnsLogUtils.v(TAG, "requestTask start");
                retcode = executeHttpReq();

                // 定期清理无用的sche信息
                int expire = 60 * 60 * 1000 * SettingQuerier
                        .queryInt("sche_info_expire_time", 0, 72, 12);
                if (expire == 0) {
                    ScheInfoDB.clearAllScheInfo();
                } else {
                    ScheInfoDB.clearScheInfo(expire, 0);
                }
            } catch (Throwable e) {
                e.printStackTrace();
                retcode = -287;
            } finally {
                // Runs even after an exception, so every attempt updates lastReqTime and lastCode,
                // and the next checkTask waits the interval chosen for this result instead of
                // retrying at once.
                ApnRecord apnRecord = ApnRecordDB.getApnRecord(ApnInfo.getDbApnName());
                apnRecord.lastReqTime = SystemClock.elapsedRealtime();
                apnRecord.lastCode = retcode;
                ApnRecordDB.saveApnRecord();
                synchronized (PlatformHandler.this) {
                    isRequesting = false;
                }
            }
        }
    };

    /**
     * Removing before posting merges repeated triggers into one pending check, which runs
     * DELAY_CHECK_TIME after the latest call.
     */
    private void onDelayCheckPoint(long delayTime) {
        // 重置定时器
        HandlerThreadEx.getBackgroundHandler().removeCallbacks(checkTask);
        HandlerThreadEx.getBackgroundHandler().postDelayed(checkTask, delayTime);
    }

    /**
     * Milliseconds, as passed to postDelayed.
     */
    public static final int DELAY_CHECK_TIME = 10;

    /**
     * Returns -320 for an empty body, -1001 when the top-level result is non-zero, and 0 after
     * every handler has received the parsed object; a body that is not JSON throws to the caller.
     */
    private int decodeResponse(byte[] rspData) throws JSONException {
        if (TextUtil.isEmpty(rspData)) {
            return -320;
        }

        String jsonStr = new String(rspData);
        JSONObject json = new JSONObject(jsonStr);

        WnsLogUtils.v(TAG, "HttpPlatform rspData:" + jsonStr);

        int errorResult = json.optInt("result");
        int errorCode = 0;
        if (errorResult == 0) {
            // 请求完成后更新一次apn，防止apn在请求中途变化
            ApnInfo.updateApn();
            // Each handler receives the whole reply object and reads only its own sub-object from
            // it.
            Collection<IModuleHandler> handlers = handlerMap.values();
            for (IModuleHandler handler : handlers) {
                handler.onHttpRsp(json);
            }

        } else {
            WnsLogUtils.e(TAG, "platform rsp retCode is not 0: errorResult:" + errorResult);
            errorCode = -1001;
        }
        return errorCode;
    }

    /**
     * Returns the decodeResponse code on HTTP 200 with no transport error, the HTTP status when
     * the transport succeeded with any other status, or otherwise the transport errorCode; an
     * empty serialized request is not sent and yields -287. A statistic is reported in every case.
     */
    private int executeHttpReq() throws JSONException {
        long reqTime = System.currentTimeMillis();
        long reqSize = 0;
        long rspSize = 0;
        long tcpRecvTime = -1;
        int errCode = -287;
        ApnInfo.updateApn();
        HttpCommonReq req = new HttpCommonReq();
        Collection<IModuleHandler> handlers = handlerMap.values();
        for (IModuleHandler handler : handlers) {
            handler.buildHttpReq(req);
        }

        byte[] requestdata = req.toRequestData();
        if (requestdata != null && requestdata.length > 0) {
            reqSize = requestdata.length;
            WnsLogUtils.v(TAG, "PlatformHandler request:" + new String(requestdata));

            Map<String, String> headers = new HashMap<String, String>();
            headers.put("Content-Type", "application/json");
            String requrl;
            if (isTestPlatform) {
                requrl = HttpTestPlatformUrl;
            } else {
                requrl = HttpPlatformUrl;
            }
            // When the system property is set, it overrides the URL chosen above; the statistic
            // still reports the production domain.
            requrl = System.getProperty(URL_PROPERTY, requrl);
            DirectHttpTask task = new DirectHttpTask(requrl, false,
                    headers, requestdata, 20000);
            task.setReportServiceid("platform");
            WnsLogUtils.v(TAG, "HttpPlatform req url:" + requrl);
            HttpResponseData httpResponseData = task.execute();
            WnsLogUtils.v(TAG, "HttpPlatform rspCode:" + httpResponseData.errorCode
                    + ",httpStatus:" + httpResponseData.httpStatus + ",errorInfo:"
                    + httpResponseData.errorInfo);
            tcpRecvTime = System.currentTimeMillis();
            if (httpResponseData.errorCode == 0 && httpResponseData.httpStatus == 200) {
                if (httpResponseData.body != null) {
                    rspSize = httpResponseData.body.length;
                }
                errCode = decodeResponse(httpResponseData.body);
            } else {
                // For example, a 503 response with transport code 0 gives 503 as the result code.
                if (httpResponseData.errorCode == 0) {
                    errCode = httpResponseData.httpStatus;
                } else {
                    errCode = httpResponseData.errorCode;
                }
            }
        }

        Statistic statistic = AccessCollector.getInstance().create();
        statistic.setValue(Statistic.CommandId, "wns.internal.schereq");
        statistic.setValue(Statistic.ServerIP, HttpPlatformDomain);
        statistic.setValue(Statistic.RequestSize, reqSize);
        statistic.setValue(Statistic.ResponseSize, rspSize);
        statistic.setValue(Statistic.Port, 443);
        statistic.setValue(Statistic.ToUIN, 0);
        // TimeCost ends when the HTTP response arrives, while B71 is measured after decoding and
        // so includes the time spent in the handlers.
        statistic.setValue(Statistic.TimeCost, tcpRecvTime - reqTime);
        statistic.setValue(Statistic.ResultCode_i, errCode);
        statistic.putExtraValue("B71", String.valueOf(System.currentTimeMillis() - reqTime));
        AccessCollector.getInstance().collect(statistic);

        return errCode;

    }

    /**
     * Picks a settings key and default from the last result: 0 uses the success key (30 minutes),
     * -3 or -4 the no-network key (30 seconds), and any other code the fail key (60 seconds); the
     * bounds passed to queryInt are 1 minute and 12 hours.
     */
    private int getUpdateInterval(int lastResult) {
        String timeIntervalKey = null;
        int defaultTimeValue = 0;
        int defaultMinTimeValue = 60 * 1000;
        int defaultMaxTimeValue = 720 * 60 * 1000;
        if (lastResult == 0) {
            timeIntervalKey = "http_platform_update_interval_succ";
            defaultTimeValue = 30 * 60 * 1000;
        } else if (lastResult == -4
                || lastResult == -3) {
            timeIntervalKey = "http_platform_update_interval_nonet";
            defaultTimeValue = 30 * 1000;
        } else {
            timeIntervalKey = "http_platform_update_interval_fail";
            defaultTimeValue = 60 * 1000;
        }
        int timeInterval = SettingQuerier
                .queryInt(timeIntervalKey, defaultMinTimeValue, defaultMaxTimeValue,
                        defaultTimeValue);
        return timeInterval;
    }
}
