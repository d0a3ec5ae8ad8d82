package com.tencent.mtt.log.plugin.loginterceptor;

import com.tencent.mtt.hookplugin.ILogger;
import com.tencent.mtt.log.access.LogSdkExt;
import com.tencent.mtt.log.internal.logging.InternalLogger;
import com.tencent.mtt.log.utils.Preconditions;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Receives intercepted method data as JSON and writes it to the SDK's reserved log under the fixed
 * tag. The first two entries of the JSON's "parameters" array become the sub-tag and the message.
 */
public class InterceptorLogger implements ILogger {
    public final String tag;

    public InterceptorLogger(String tag) {
        this.tag = (String) Preconditions.checkNotNull(tag);
    }

    @Override
    public void logData(String methodSignature, JSONObject json) {
        if (json == null) {
            InternalLogger.error("LOGSDK_InterceptorLoggerImpl", "logData, jsonObject cant be null");
            return;
        }

        try {
            // parameters[0] 为 tag, parameters[1] 为日志内容
            JSONArray param = json.optJSONArray("parameters");
            printLog((String) param.get(0), (String) param.get(1));
        } catch (Exception e) {
            printLog("LOGSDK_InterceptorLoggerImpl", "logData error: " + e.getMessage());
        }
    }

    @Override
    public void logRunningInfo(String methodSignature, String string) {
    }

    private void printLog(String subTag, String log) {
        LogSdkExt.printReservedLog(subTag, tag, log);
    }
}
