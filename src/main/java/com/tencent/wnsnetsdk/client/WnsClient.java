package com.tencent.wnsnetsdk.client;

import android.text.TextUtils;

import com.tencent.wnsnetsdk.access.AccessCollector;
import com.tencent.wnsnetsdk.base.data.Convert;
import com.tencent.wnsnetsdk.base.debug.PerfLog;
import com.tencent.wnsnetsdk.data.Client;
import com.tencent.wnsnetsdk.data.Const;
import com.tencent.wnsnetsdk.ipc.RemoteCallback;
import com.tencent.wnsnetsdk.ipc.RemoteData;
import com.tencent.wnsnetsdk.log.WnsLogUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class WnsClient extends WnsServiceHost implements Const.WtLogin {
    public WnsClient() {
    }

    public WnsClient(Client client) {
        super(client);
        // Times the reporter setup for the init-cost log line.
        long currentTimeMillis = System.currentTimeMillis();
        AccessCollector.getInstance().initReporter(client);
        AccessCollector.getInstance().setClient(client);
        PerfLog.w("WnsClient init cost=" + (System.currentTimeMillis() - currentTimeMillis));
    }

    public void setIPv6Forbidden(boolean z) {
        setExtraParams("wns.ipv6.forbidden", String.valueOf(z));
    }

    public void setSuicideTimespan(long j) {
        setExtraParams("suicide.time.startup", String.valueOf(j));
    }

    public void setBackgroundMode(boolean z) {
        setExtraParams("idle.timespan", String.valueOf(z));
        isBackground = z;
    }

    public void setSuicideEnabled(boolean z) {
        setExtraParams("suicide.enabled", String.valueOf(z));
    }

    public void setDebugIp(String str) {
        WnsLogUtils.i("WnsClient", "Set Debug Server => " + str);
        setPrivateServer("wns.debug.ip", str);
        // Without a bound service, only the stored server value changes here.
        if (isServiceAvailable()) {
            setCustomizeServer();
        }
    }

    @Deprecated
    public void setDebugIp(byte[] bArr, int i) {
        setDebugIp(Convert.IPv4ToStr(bArr) + ":" + i);
    }

    /**
     * str must be JSON object text. On a parse error the debug server is left unchanged.
     */
    public void setDebugIp(String str, boolean z) {
        try {
            JSONObject jSONObject = new JSONObject(str);
            jSONObject.put("try_port", z);
            setDebugIp(jSONObject.toString(2));
        } catch (JSONException e) {
            WnsLogUtils.e("WnsClient", "set debug ip fail", e);
        }
    }

    @Override
    public void setDomain(ArrayList<String> arrayList) {
        // More than five domains rejects the whole list, and nothing is forwarded.
        if (arrayList.size() > 5) {
            WnsLogUtils.e("WnsClient", "the number of domain names over the limit. domain size = " + arrayList.size());
            return;
        }
        super.setDomain(arrayList);
    }

    public void setExtraDeviceinfosMem(String str, String str2) {
        setExtraParamsMem(str, str2);
    }

    public void setFeedPicDeviceinfos(String str, String str2) {
        // Sent as a single "key=value" string, e.g. "cpu=8".
        setExtraParams("extra.deviceinfos", str + "=" + str2);
    }

    public boolean checkTimerByPrefix(String str) {
        // A prefix match is written with a trailing '*', e.g. "feed" becomes "feed*".
        return checkTimer(str + "*");
    }

    public void removeTimerByPrefix(String str) {
        removeTimer(str + "*");
    }

    public int getNetType() {
        return getNetModeType();
    }

    public void reportLog(String str, String str2, String str3, long j, long j2, RemoteCallback.ReportLogCallback reportLogCallback) {
        // Delegates with an empty info string.
        reportLog(str, str2, str3, j, j2, "", reportLogCallback);
    }

    public void reportLog(String str, String str2, String str3, long j, long j2, String str4, RemoteCallback.ReportLogCallback reportLogCallback) {
        RemoteData.ReportLogArgs reportLogArgs = new RemoteData.ReportLogArgs();
        reportLogArgs.setUid(str);
        reportLogArgs.setTitle(str2);
        reportLogArgs.setContent(str3);
        reportLogArgs.setStartTime(j);
        reportLogArgs.setInfo(str4);
        // End time is start minus j2, e.g. 1000 and 200 give 800.
        reportLogArgs.setEndTime(j - j2);
        reportLog(reportLogArgs, reportLogCallback);
    }

    /**
     * Same as above, but passes a category and an extra map instead of info.
     */
    public void reportLog(String str, String str2, String str3, long j, long j2, String str4, HashMap<String, String> hashMap, RemoteCallback.ReportLogCallback reportLogCallback) {
        RemoteData.ReportLogArgs reportLogArgs = new RemoteData.ReportLogArgs();
        reportLogArgs.setUid(str);
        reportLogArgs.setTitle(str2);
        reportLogArgs.setContent(str3);
        reportLogArgs.setStartTime(j);
        reportLogArgs.setEndTime(j - j2);
        reportLogArgs.setCategory(str4);
        reportLogArgs.setExternMap(hashMap);
        reportLog(reportLogArgs, reportLogCallback);
    }

    public void uploadFile(String str, String str2, String str3, String str4, String str5, RemoteCallback.ReportLogCallback reportLogCallback) {
        // The category must name a .zip file and info must be non-empty. Otherwise the callback
        // gets onTimeout(null, -1) and nothing is uploaded.
        if (TextUtils.isEmpty(str4) || !str4.endsWith(".zip") || TextUtils.isEmpty(str5)) {
            if (reportLogCallback != null) {
                reportLogCallback.onTimeout(null, -1);
            }
            return;
        }
        RemoteData.ReportLogArgs reportLogArgs = new RemoteData.ReportLogArgs();
        reportLogArgs.setUid(str);
        reportLogArgs.setTitle(str2);
        reportLogArgs.setContent(str3);
        reportLogArgs.setCategory(str4);
        reportLogArgs.setInfo(str5);
        uploadFile(reportLogArgs, reportLogCallback);
    }
}
