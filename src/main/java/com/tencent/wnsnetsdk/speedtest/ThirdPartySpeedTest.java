/*
 * Runs an occasional HTTP GET probe against URLs listed in settings and reports their result codes
 * and timings to SessionStatstic. start gates each run: it does nothing while a run is InProgress.
 * Otherwise it asks isAllowTest whether the expiry time is still ahead and enough time has passed
 * since the stored last run. speedTest collects the URLs, records the run time in
 * SharedPreferences through TestBegin, and probes the URLs one by one on WnsThreadPool. TestEnd
 * then marks the state Done and submits the results.
 */
package com.tencent.wnsnetsdk.speedtest;

import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.wnsnetsdk.base.Global;
import com.tencent.wnsnetsdk.base.os.Http;
import com.tencent.wnsnetsdk.base.os.WnsThreadPool;
import com.tencent.wnsnetsdk.base.os.info.NetworkDash;
import com.tencent.wnsnetsdk.common.setting.SettingQuerier;
import com.tencent.wnsnetsdk.log.WnsLogUtils;
import com.tencent.wnsnetsdk.session.SessionStatstic;

import java.util.ArrayList;

public class ThirdPartySpeedTest {
    public static ThirdPartySpeedTest sTest = null;
    public String TAG = ThirdPartySpeedTest.class.getName();
    public String speedTest = "third_party_speed_test";
    public String speedTestDate = "speed_test_date";
    /**
     * Volatile because the pool thread sets it to Done in TestEnd while start reads it on the
     * caller's thread.
     */
    public volatile ThirdPartyTestState mState = ThirdPartyTestState.Done;
    public long ONE_DAY = 86400000;
    /**
     * Loaded from SharedPreferences when the singleton is built, so Global.getContext() must be
     * available by the first getInstance call; it is 0 when no run was ever stored.
     */
    public long theLastTestTime = Global.getContext().getSharedPreferences(speedTest,0).getLong(speedTestDate,0);


    private void TestBegin()
    {
        mState = ThirdPartyTestState.InProgress;
        SharedPreferences.Editor editor =  Global.getContext().getSharedPreferences(speedTest,0).edit();
        theLastTestTime = System.currentTimeMillis();
        editor.putLong(speedTestDate,theLastTestTime);
        // commit writes synchronously, so the time is stored before any probe starts, and a run
        // that later fails still counts toward the interval.
        editor.commit();
    }

    private void TestEnd(ArrayList<SpeedTestResult> listResult)
    {
        mState = ThirdPartyTestState.Done;
        SessionStatstic.Instance().ThridPartySpeedStatisic(listResult);
    }


    private String analysisCMD(String url) {
        if (TextUtils.isEmpty(url)) return url;

        int pos = url.indexOf("?", 1);
        if (pos > 1) {
            return url.substring(0, pos);
        } else {
            return url;
        }

    }

    static public synchronized ThirdPartySpeedTest getInstance() {
        if (sTest == null) {
            sTest = new ThirdPartySpeedTest();
        }
        return sTest;
    }

    /**
     * On WAP networks requests go through the default HTTP proxy; null means a direct connection.
     */
    private Http.HttpProxy getProxyInfo() {
        if (NetworkDash.isWap()) {
            return Http.HttpProxy.Default;
        } else {
            return null;
        }
    }

    private boolean isAllowTest() {
        // The interval is in milliseconds and is raised to at least ONE_DAY (86400000 ms, 24
        // hours), so the setting's lower bound of 1000 has no effect.
        long loginFrequency = SettingQuerier.queryLong("ThirdPartySpeedTestInterval",1000, Integer.MAX_VALUE,ONE_DAY);//默认为1天
        if (loginFrequency < ONE_DAY) {
            loginFrequency = ONE_DAY;
        }
        // Expire is an absolute time in seconds (it is bounded by Integer.MAX_VALUE). With the
        // default of 0 the test never runs.
        long ulExpire = SettingQuerier.queryLong("ThirdPartySpeedTestExpire",0, Integer.MAX_VALUE,0);
        WnsLogUtils.i(TAG, "Expire = " + ulExpire + ",InterVal = " + loginFrequency + ", theLastTestTime = " + theLastTestTime);
        long cur = System.currentTimeMillis();
        if(cur / 1000 >= ulExpire){
            return false;
        }
        // Math.abs makes a clock set backwards count as elapsed time too. Example: with the last
        // run at 1000000 ms and a one-day interval, a test is allowed once the clock differs from
        // that by more than 86400000 ms.
        return Math.abs(cur -  theLastTestTime) > loginFrequency;
    }

    private int testServer(String url) {
        int res;
        WnsLogUtils.d(TAG, "start test url=" + url);
        res = Http.doRequest(url, "GET", "", false, getProxyInfo());
        return res;
    }

    /**
     * Reads up to 1000 URLs from the settings keys ThirdPartySpeedTestUrlUrl0,
     * ThirdPartySpeedTestUrlUrl1 and so on; empty keys are logged and skipped. Unlike start, it
     * does not check mState or isAllowTest.
     */
    public synchronized void speedTest() {
        final ArrayList<String> urlList = new ArrayList<String>();
        Long size = SettingQuerier.queryLong("ThirdPartySpeedTestUrlNum",0,1000,0);
        for (int j = 0; j < size; j++) {
            String pack = SettingQuerier.queryString("ThirdPartySpeedTestUrlUrl" + j,"");
            if (!TextUtils.isEmpty(pack))
                urlList.add(pack);
            else
            {
                WnsLogUtils.e(TAG,String.format("get settings key[%s] is empty","ThirdPartySpeedTestUrlUrl" + j));
            }
        }

        if (urlList.isEmpty()) {
            WnsLogUtils.e(TAG, "urls is empty.");
            mState = ThirdPartyTestState.Done;
            return;
        }
        // The state becomes InProgress before the job is queued, so a start call made while the
        // job runs is turned away.
        TestBegin();
        WnsThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, "third party speed test begin size = " + urlList.size());
                ArrayList<SpeedTestResult> resultList = new ArrayList<SpeedTestResult>();
                for (String url : urlList) {
                    // An exception on one URL skips only that URL, which then adds no result.
                    try{
                        if (TextUtils.isEmpty(url)) {
                            continue;
                        }

                        long result;
                        long timeStar = System.currentTimeMillis();
                        // Whatever Http.doRequest returns is stored as the result, and the time
                        // cost covers the whole request.
                        result = testServer(url);

                        SpeedTestResult res = new SpeedTestResult();
                        res.setUrl(url);
                        res.setCmd(analysisCMD(url));
                        res.setResult((int) result);
                        res.setTimeCost(System.currentTimeMillis() - timeStar);
                        WnsLogUtils.i(TAG, res.toString());
                        resultList.add(res);
                    }
                    catch (Exception e)
                    {
                        WnsLogUtils.d(TAG,"speed test one service fail");
                    }

                }
                // Runs even when every probe failed, so the state returns to Done with a possibly
                // empty list.
                TestEnd(resultList);
                urlList.clear();
            }
        });
    }

    public synchronized void start() {
        if (mState == ThirdPartyTestState.InProgress) {
            WnsLogUtils.i(TAG, "third party speed testing..");
        } else if (!isAllowTest()) {
            mState = ThirdPartyTestState.Done;
            WnsLogUtils.i(TAG, "ignore third party speed test.");
        } else {
            speedTest();
        }

    }

    public enum ThirdPartyTestState {
        Done,
        InProgress;
    }


    /**
     * An inner, non-static class, so each instance is tied to the enclosing object; one is created
     * for each probed URL that does not throw.
     */
    public class SpeedTestResult {
        public int result = 0;
        public long timeCost = 0;
        public String cmd;
        public String url;

        public String getCmd() {
            return cmd;
        }

        public int getResult() {
            return result;
        }

        public long getTimeCost() {
            return timeCost;
        }

        public String getUrl() {
            return url;
        }

        public void setCmd(String cmd) {
            this.cmd = cmd;
        }

        public void setResult(int result) {
            this.result = result;
        }

        public void setTimeCost(long timeCost) {
            this.timeCost = timeCost;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        @Override
        public String toString() {
            return String.format("result = %d, timecost = %d, cmd = %s, url = %s", getResult(), getTimeCost(), getCmd(), getUrl());
        }
    }
}
