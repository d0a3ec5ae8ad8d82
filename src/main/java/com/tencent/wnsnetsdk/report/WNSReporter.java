/*
 * Samples request statistics and sends the selected ones as a user-action event. collectReport
 * reads settings to decide whether a Statistic is reported, copies its extra map and value array,
 * and posts doReportMap to the SDK handler. There changeObjToMap turns the values into URL-encoded
 * fields keyed by WNSStat codes, fillReportMap adds app, device and network fields, and
 * UserActionWrapper sends the map. mReporter is set once in the constructor; when it is null,
 * collectReport returns at once.
 */
package com.tencent.wnsnetsdk.report;

import android.text.TextUtils;

import com.tencent.wnsnetsdk.access.Statistic;
import com.tencent.wnsnetsdk.common.base.ApnInfo;
import com.tencent.wnsnetsdk.common.setting.SettingQuerier;
import com.tencent.wnsnetsdk.report.common.event.UserActionWrapper;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

public class WNSReporter {
    public static String TAG = "WNSReporter";
    /**
     * Limit in characters for the details field; longer text keeps only its last 4096 characters.
     */
    public static final int SIZE_REPORT_LIMIT = 4096; // for B17 details;

    /**
     * Null when init returns false.
     */
    public IReporter mReporter;

    public WNSReporter() {
        IReporter reporter = ReporterImpl.getInstance();
        if(!reporter.init(new HLAccLogImpl()))
            reporter = null;
        mReporter = reporter;
    }

    /**
     * Null gives an empty string; anything else is turned into text and URL-encoded, e.g. 12 gives
     * "12" and "a b" gives "a+b".
     */
    public static String changeObjToReportStr(Object obj) {
        if (obj == null) {
            return "";
        } else
            return changeStrToReport(obj.toString());
    }

    /**
     * Copies each value found at a known Statistic index into the map under its WNSStat key,
     * encoded; null or empty values are left out, so their keys stay absent. objArray must reach
     * every index used here.
     */
    private void changeObjToMap(Object[] objArray, Map<String, String> fieldsMap) {
        // WNSParam_Apn
        String apn = changeObjToReportStr(objArray[Statistic.APN]);
        if (!TextUtils.isEmpty(apn)) {
            fieldsMap.put(WNSStat.WNSParam_Apn, apn);
        }

        // WNSParam_APPId
        String appId = changeObjToReportStr(objArray[Statistic.AppId]);
        if (!TextUtils.isEmpty(appId)) {
            fieldsMap.put(WNSStat.WNSParam_APPId, appId);
        }

        // WNSParam_Release_Version
        String releaseVer = changeObjToReportStr(objArray[Statistic.ReleaseVersion]);
        if (!TextUtils.isEmpty(releaseVer)) {
            fieldsMap.put(WNSStat.WNSParam_Release_Version, releaseVer);
        }

        // WNSParam_Build_Num
        String buildNum = changeObjToReportStr(objArray[Statistic.Build]);
        if (!TextUtils.isEmpty(buildNum)) {
            fieldsMap.put(WNSStat.WNSParam_Build_Num, buildNum);
        }

        // WNSParam_Qua
        String qua = changeObjToReportStr(objArray[Statistic.Qua]);
        if (!TextUtils.isEmpty(qua)) {
            fieldsMap.put(WNSStat.WNSParam_Qua, qua);
        }

        // WNSParam_CMD_Id
        String cmdId = changeObjToReportStr(objArray[Statistic.CommandId]);
        if (!TextUtils.isEmpty(cmdId)) {
            fieldsMap.put(WNSStat.WNSParam_CMD_Id, cmdId);
        }

        // WNSParam_Uin
        String uin = changeObjToReportStr(objArray[Statistic.ToUIN]);
        if (!TextUtils.isEmpty(uin)) {
            fieldsMap.put(WNSStat.WNSParam_Uin, uin);
        }

        // WNSParam_Time_Cost
        String timeCost = changeObjToReportStr(objArray[Statistic.TimeCost]);
        if (!TextUtils.isEmpty(timeCost)) {
            fieldsMap.put(WNSStat.WNSParam_Time_Cost, timeCost);
        }

        // WNSParam_Server_IP
        String serverIp = changeObjToReportStr(objArray[Statistic.ServerIP]);
        if (!TextUtils.isEmpty(serverIp)) {
            fieldsMap.put(WNSStat.WNSParam_Server_IP, serverIp);
        }

        // WNSParam_Port
        String port = changeObjToReportStr(objArray[Statistic.Port]);
        if (!TextUtils.isEmpty(port)) {
            fieldsMap.put(WNSStat.WNSParam_Port, port);
        }

        // WNSParam_Req_Size
        String reqSize = changeObjToReportStr(objArray[Statistic.RequestSize]);
        if (!TextUtils.isEmpty(reqSize)) {
            fieldsMap.put(WNSStat.WNSParam_Req_Size, reqSize);
        }

        // WNSParam_Rsp_Size
        String rspSize = changeObjToReportStr(objArray[Statistic.ResponseSize]);
        if (!TextUtils.isEmpty(rspSize)) {
            fieldsMap.put(WNSStat.WNSParam_Rsp_Size, rspSize);
        }

        // WNSParam_Seq
        String seq = changeObjToReportStr(objArray[Statistic.Sequence]);
        if (!TextUtils.isEmpty(seq)) {
            fieldsMap.put(WNSStat.WNSParam_Seq, seq);
        }

        // WNSParam_Details
        String details = changeObjToReportStr(objArray[Statistic.Detail]);
        // Keeps the tail: a 5000-character details string loses its first 904 characters.
        if (!TextUtils.isEmpty(details)) {
            if(details.length() > SIZE_REPORT_LIMIT)
                details = details.substring(details.length() - SIZE_REPORT_LIMIT, details.length());
            fieldsMap.put(WNSStat.WNSParam_Details, details);
        }

        // WNSParam_Client_IP
        String clientIp = changeObjToReportStr(objArray[Statistic.ClientIP]);
        if (!TextUtils.isEmpty(clientIp)) {
            fieldsMap.put(WNSStat.WNSParam_Client_IP, clientIp);
        }

        // WNSParam_Runmode, offset by K_RUNMODE_ENTER_BACK_ADD_NUM when B100 is present
        String hasEnterBkReportStr;
        int runmodeValue;
        String runModeStr = changeObjToReportStr(objArray[Statistic.RunMode]);
        if (!TextUtils.isEmpty(runModeStr)) {
            // B100 can only be present here if it came in with the monitor map copied in before
            // this call; a run mode of 2 then becomes 12.
            if (fieldsMap.containsKey(WNSStat.WNSParam_Has_EnterBackground)) {
                // parseInt throws on non-numeric text; the posted runnable catches it and the
                // whole report is dropped.
                runmodeValue = Integer.parseInt(runModeStr) + WNSStat.K_RUNMODE_ENTER_BACK_ADD_NUM;
                hasEnterBkReportStr = runmodeValue + "";
                fieldsMap.put(WNSStat.WNSParam_Runmode, hasEnterBkReportStr);
            } else {
                fieldsMap.put(WNSStat.WNSParam_Runmode, runModeStr);
            }
        } else {
            // No run mode but B100 present: the run mode field holds just the offset, 10.
            if (fieldsMap.containsKey(WNSStat.WNSParam_Has_EnterBackground)) {
                hasEnterBkReportStr = WNSStat.K_RUNMODE_ENTER_BACK_ADD_NUM + "";
                fieldsMap.put(WNSStat.WNSParam_Runmode, hasEnterBkReportStr);
            }
        }
    }

    /**
     * Null or empty input gives an empty string, and an encoding failure gives an empty string
     * too, not the raw text.
     */
    public static String changeStrToReport(String str) {
        if (TextUtils.isEmpty(str)) {
            return "";
        }
        String ret = "";
        try {
            ret = URLEncoder.encode(str, "UTF-8");
        } catch (Throwable e) {
            return "";
        }
        return ret;
    }

    /**
     * Sampling check that passes about one time in val: val 1 always passes, val 100 passes about
     * one call in a hundred, and zero or below never passes.
     */
    public static boolean canReport(int val) {
        if (val > 0) {
            Random rand = new Random();
            return rand.nextInt(val) == 0;
        } else {
            return false;
        }
    }

    /**
     * Runs on the SDK handler. The monitor extras go in first and the statistic fields after them,
     * so a statistic field replaces an extra that has the same key.
     */
    private void doReportMap(final Map<String, String> monitorMap, final Object[] values, final int val, final long startTime) {
        Map<String, String> reportMap = new HashMap<>();
        if (!monitorMap.isEmpty())
            reportMap.putAll(monitorMap);
        // change values
        changeObjToMap(values, reportMap);

        boolean isSuccess = false;
        int resultCode = 0;
        // The result code is handled here, not in changeObjToMap, because it also decides success:
        // only a numeric 0 counts, and a non-numeric code stays in the map while the event counts
        // as a failure.
        String resultCodeStr = changeObjToReportStr(values[Statistic.ResultCode_i]);// WNSParam_Result_Code
        if (!TextUtils.isEmpty(resultCodeStr)) {
            reportMap.put(WNSStat.WNSParam_Result_Code, resultCodeStr);
            // calul isSuccess
            try {
                resultCode = Integer.parseInt(resultCodeStr);
                isSuccess = (resultCode == 0);
            } catch (Exception e) {
                // ignore exp for resultCode int convert
            }
        }
        // prepare default value
        fillReportMap(val, reportMap, isSuccess, resultCode);

        if(mReporter == null)
            return;
        // startTime was taken when collectReport was entered, not when this task runs.
        UserActionWrapper.onUserAction(WNSStat.K_WNSReportEvent, isSuccess, reportMap, false, true, startTime);
    }

    /**
     * Calls mReporter's getters directly, so mReporter must be non-null. B30 records the sampling
     * denominator, e.g. 100.
     */
    public void fillReportMap(final int val, final Map<String, String> reportMap, final boolean isSuccess,
                              final int resultCode) {
        // WNSParam_DenominatorVal
        reportMap.put(WNSStat.WNSParam_DenominatorVal, val + "");

        // WNSParam_Platform_OS
        reportMap.put(WNSStat.WNSParam_Platform_OS, WNSStat.K_Platform_OS + "");

        // WNSParam_SDKVersion
        reportMap.put(WNSStat.WNSParam_SDKVersion, changeStrToReport("5.2.0.26"));

        // WNSParam_Package_Name
        reportMap.put(WNSStat.WNSParam_Package_Name, changeStrToReport(mReporter.getPackageName()));

        // WNSParam_APP_Label
        reportMap.put(WNSStat.WNSParam_APP_Label, changeStrToReport(mReporter.getAPPLabel()));

        // WNSParam_Net_Type
        reportMap.put(WNSStat.WNSParam_Net_Type, mReporter.getNetworkType() + "");

        // WNSParam_Oper_Type
        reportMap.put(WNSStat.WNSParam_Oper_Type, mReporter.getOper() + "");


        // WNSParam_APN_Name
        reportMap.put(WNSStat.WNSParam_APN_Name, changeStrToReport(mReporter.getApnName()));

        // Band and signal level are added only when the network type is 1; a band is written only
        // if one of the two checks matches, and an RSSI of -127 leaves out the signal level.
        if (mReporter.getNetworkType() == 1) {
            if(ApnInfo.is5GHzWifi()) {
                reportMap.put(WNSStat.WNSParam_WifiType, WNSStat.K_Wifi_5GHz);
            } else if(ApnInfo.is24GHzWifi()) {
                reportMap.put(WNSStat.WNSParam_WifiType, WNSStat.K_Wifi_24GHz);
            }

            // record wifi signal
            if(ApnInfo.getWifiRssid() != -127) {
                reportMap.put(WNSStat.WNSParam_Wifi_Signal_Level, String.valueOf(ApnInfo.getWifiSignal()));
            }
        }

        // A failure with code 519 or with no network is marked B38 = 1; other failures check
        // client state. In every branch the client state is added once more below.
        if (!isSuccess) {
            // WNSParam_Is_NoNet
            if (resultCode != 519 && mReporter.isNetworkOK()) {
                checkClientState(reportMap);
            } else {
                reportMap.put(WNSStat.WNSParam_Is_NoNet, "1");
            }
        }
        checkClientState(reportMap);
    }

    /**
     * Writes B72, B73 and B74 as "1" only when doze mode, power save or screen-off holds;
     * otherwise the key is absent, not "0".
     */
    private void checkClientState(Map<String, String> reportMap) {
        if (ApnInfo.isDozeMode()) {
            reportMap.put(WNSStat.WNSParam_Is_DozeMode, "1");
        }

        if (ApnInfo.isPowerSaveMode()) {
            reportMap.put(WNSStat.WNSParam_Is_PowerSave, "1");
        }

        // 屏幕状态
        if (!ApnInfo.isInteractive()) {
            reportMap.put(WNSStat.WNSParam_Is_ScreenOff, "1");
        }
    }

    /**
     * Chooses the setting key and default for the sampling denominator from outcome and command.
     * Examples: success of wns.test reads report_succ_wns.test, default 10000; success of
     * wns.test_first defaults to 100; failure of wns.test_first with network reads
     * report_fail_wns.test_first, default 1; failure with code 519 or no network reads
     * report_nonet_, default 10000.
     */
    public int obtainDenominatorVal(final String cmdIdValue, int resultCode) {
        String key = null;
        int defVal = 10000;
        if (resultCode == 0) {
            key = "report_succ_" + cmdIdValue;
            if (cmdIdValue.endsWith("_first"))
                defVal = 100;
        } else {
            key = "report_fail_" + cmdIdValue;
            int failVal = cmdIdValue.endsWith("_first") ? 1 : 100;
            if (resultCode != 519 && mReporter.isNetworkOK()) {
                defVal = failVal;
            } else {
                key = "report_nonet_" + cmdIdValue;
            }
        }
        return SettingQuerier.queryInt(key, 0, Integer.MAX_VALUE, defVal);
    }

    /**
     * Runs on the caller's thread and only decides and copies data; the report map is built later
     * on the SDK handler.
     */
    public void collectReport(final Statistic statistic) {
        final long startTime = System.currentTimeMillis();
        if (mReporter == null || mReporter.getSDKHandler() == null)
            return;

        boolean needReport = false;
        int denominator = 0x01;// 控制上报频道，默认为每1/1上报
        // Setting -1 turns reporting off, 1 reports every event, and 0 samples by command and
        // result.
        final int reportAllEvents = SettingQuerier.queryInt("report_all_events", -1, 1, 0);
        if (reportAllEvents < 0)
            return;
        else if (reportAllEvents == 1) {
            needReport = true;
        }
        if (reportAllEvents == 0) {
            String cmdIdValue = statistic.getValue(Statistic.CommandId);
            if (TextUtils.isEmpty(cmdIdValue))
                cmdIdValue = "unknown.commandid";
            else
                cmdIdValue = cmdIdValue.toLowerCase();

            if (statistic.getExtraMap().containsKey(WNSStat.WNSParam_Is_Monitor)) {
                cmdIdValue += "_first"; // 给拨测的CMD分配不同的统计上报阀值，如：wns.test => wns.test_first，单独统计
            }

            // 998 is used when the result code is missing or not numeric, so such events are
            // sampled as failures.
            int resultCode = 998;
            String resultCodeText = statistic.getValue(Statistic.ResultCode_i);
            try {
                resultCode = Integer.parseInt(resultCodeText);
            } catch (Exception e) {
                // ignore exp for resultCode int convert
            }

            denominator = obtainDenominatorVal(cmdIdValue, resultCode);// 控制上报频率

            if (canReport(denominator)) {
                needReport = true;
            }
        }

        if (!needReport)
            return;


        // 在sdk线程中执行 ，doReportMap（）
        final Map<String, String> monitorMap = new ConcurrentHashMap<String, String>();
        monitorMap.putAll(statistic.getExtraMap());
        final Object[] values = new Object[Statistic.KEY_COUNTS];
        Object[] rsValues = statistic.getValues();
        // Shallow copy of KEY_COUNTS entries; getValues must return at least that many.
        for (int i = 0; i < values.length; i++) {
            values[i] = rsValues[i];
        }
        final int finalVal = denominator;
        mReporter.getSDKHandler().post(new Runnable() {
            @Override
            public void run() {
                try {
                    // Any throwable is swallowed, so a failing report is dropped without a trace.
                    doReportMap(monitorMap, values, finalVal, startTime);
                } catch (Throwable t) {
                }
            }
        });

    }
}
