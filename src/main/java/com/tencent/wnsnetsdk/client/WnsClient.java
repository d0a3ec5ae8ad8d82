/*
 * Client-side facade that turns typed settings into string key/value pairs for the inherited
 * WnsServiceHost methods. It also builds ReportLogArgs for log reports and file uploads. The
 * constructor that takes a Client also sets up the AccessCollector singleton's reporter and
 * client, and logs how long that took. Several setters only convert their argument with
 * String.valueOf and pass it on under a fixed key.
 */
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
        // Times only the AccessCollector setup; super(client) has already run by this point.
        long startTime = System.currentTimeMillis();
        AccessCollector.getInstance().initReporter(client);
        AccessCollector.getInstance().setClient(client);
        PerfLog.w("WnsClient init cost=" + (System.currentTimeMillis() - startTime));
    }

    public void setIPv6Forbidden(boolean forbidden) {
        setExtraParams("wns.ipv6.forbidden", String.valueOf(forbidden));
    }

    public void setSuicideTimespan(long timespan) {
        setExtraParams("suicide.time.startup", String.valueOf(timespan));
    }

    public void setBackgroundMode(boolean isBackground) {
        // The flag is sent as "true" or "false" under the idle.timespan key, and is also kept in
        // the inherited isBackground field.
        setExtraParams("idle.timespan", String.valueOf(isBackground));
        this.isBackground = isBackground;
    }

    public void setSuicideEnabled(boolean enabled) {
        setExtraParams("suicide.enabled", String.valueOf(enabled));
    }

    public void setDebugIp(String server) {
        WnsLogUtils.i("WnsClient", "Set Debug Server => " + server);
        setPrivateServer("wns.debug.ip", server);
        // Pushes the stored debug server to the service at once when it is available; otherwise
        // setCustomizeServer is not called here.
        if (isServiceAvailable()) {
            setCustomizeServer();
        }
    }

    @Deprecated
    public void setDebugIp(byte[] ip, int port) {
        // Joins the converted address and the port with a colon, then passes the text on.
        setDebugIp(Convert.IPv4ToStr(ip) + ":" + port);
    }

    /**
     * json must be JSON object text. On a parse error the debug server is left unchanged.
     */
    public void setDebugIp(String json, boolean tryPort) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            // Adds try_port to the caller's object, then passes the object on as JSON text
            // indented by two spaces.
            jsonObject.put("try_port", tryPort);
            setDebugIp(jsonObject.toString(2));
        } catch (JSONException e) {
            WnsLogUtils.e("WnsClient", "set debug ip fail", e);
        }
    }

    @Override
    public void setDomain(ArrayList<String> domains) {
        // At most five domains are accepted. A larger list is logged and dropped as a whole, so
        // six names set none of them.
        if (domains.size() > 5) {
            WnsLogUtils.e("WnsClient", "the number of domain names over the limit. domain size = " + domains.size());
            return;
        }
        super.setDomain(domains);
    }

    public void setExtraDeviceinfosMem(String key, String value) {
        setExtraParamsMem(key, value);
    }

    public void setFeedPicDeviceinfos(String key, String value) {
        // Sends the pair as one string, e.g. key model and value x give model=x.
        setExtraParams("extra.deviceinfos", key + "=" + value);
    }

    public boolean checkTimerByPrefix(String prefix) {
        // Appends a trailing asterisk to the prefix, e.g. prefix a becomes a*; removeTimerByPrefix
        // below does the same.
        return checkTimer(prefix + "*");
    }

    public void removeTimerByPrefix(String prefix) {
        removeTimer(prefix + "*");
    }

    public int getNetType() {
        return getNetModeType();
    }

    public void reportLog(String uid, String title, String content, long startTime, long span, RemoteCallback.ReportLogCallback reportLogCallback) {
        // Delegates with an empty info string.
        reportLog(uid, title, content, startTime, span, "", reportLogCallback);
    }

    public void reportLog(String uid, String title, String content, long startTime, long span, String info, RemoteCallback.ReportLogCallback reportLogCallback) {
        RemoteData.ReportLogArgs reportLogArgs = new RemoteData.ReportLogArgs();
        reportLogArgs.setUid(uid);
        reportLogArgs.setTitle(title);
        reportLogArgs.setContent(content);
        reportLogArgs.setStartTime(startTime);
        reportLogArgs.setInfo(info);
        // End time is start minus span, e.g. 1000 and 200 give 800.
        reportLogArgs.setEndTime(startTime - span);
        reportLog(reportLogArgs, reportLogCallback);
    }

    public void reportLog(String uid, String title, String content, long startTime, long span, String category, HashMap<String, String> hashMap, RemoteCallback.ReportLogCallback reportLogCallback) {
        RemoteData.ReportLogArgs reportLogArgs = new RemoteData.ReportLogArgs();
        reportLogArgs.setUid(uid);
        reportLogArgs.setTitle(title);
        reportLogArgs.setContent(content);
        reportLogArgs.setStartTime(startTime);
        // Uses the same start-minus-span end time as the overload above, but sets a category and
        // an extra map instead of info.
        reportLogArgs.setEndTime(startTime - span);
        reportLogArgs.setCategory(category);
        reportLogArgs.setExternMap(hashMap);
        reportLog(reportLogArgs, reportLogCallback);
    }

    public void uploadFile(String uid, String title, String content, String category, String info, RemoteCallback.ReportLogCallback reportLogCallback) {
        // Rejects the upload unless category is non-empty and ends in .zip and info is non-empty.
        // In that case nothing is sent, and the callback, if any, gets onTimeout with null and -1.
        if (TextUtils.isEmpty(category) || !category.endsWith(".zip") || TextUtils.isEmpty(info)) {
            if (reportLogCallback != null) {
                reportLogCallback.onTimeout(null, -1);
            }
            return;
        }
        // Uploads set no start or end time.
        RemoteData.ReportLogArgs reportLogArgs = new RemoteData.ReportLogArgs();
        reportLogArgs.setUid(uid);
        reportLogArgs.setTitle(title);
        reportLogArgs.setContent(content);
        reportLogArgs.setCategory(category);
        reportLogArgs.setInfo(info);
        uploadFile(reportLogArgs, reportLogCallback);
    }
}
