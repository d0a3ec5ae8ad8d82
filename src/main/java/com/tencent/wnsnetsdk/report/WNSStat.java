/*
 * Constants for the report map: field keys written as short codes from B0 to B100, the run-mode
 * offset, the report event names, and the platform and Wi-Fi band values written into reports.
 * WNSReporter fills a map keyed by these codes and hands it to UserActionWrapper.
 */
package com.tencent.wnsnetsdk.report;

public class WNSStat {

    /**
     * 请求响应进度
     */

    public final static String WNSParam_NetProcess_Start = "B50";
    public final static String WNSParam_NetProcess_End = "B51";
    /**
     * 会话进度
     */
    public final static String WNSParam_Session_Run_Start = "B52";
    public final static String WNSParam_Session_Connect_Start = "B54";
    public final static String WNSParam_Session_Connected = "B55";
    public final static String WNSParam_Session_Handshaked = "B56";
    public final static String WNSParam_Req_Main_In = "B57";
    public final static String WNSParam_Req_NetService_In = "B58";
    public final static String WNSParam_Req_Send_To_Net = "B59";
    public final static String WNSParam_Req_Recv = "B60";
    public final static String WNSParam_Req_Main_Callback = "B61";
    public final static String WNSParam_Req_Main_Callback_Done = "B62";
    public final static String WNSParam_Req_Ping_Send = "B63";
    public final static String WNSParam_Req_Ping_Recv = "B64";
    public final static String WNSParam_Extra_Acc_Cost = "B40";
    public final static String WNSParam_Extra_Trace_Id = "B41";

    /**
     * 特殊字段：拨测标识
     */
    public static final String WNSParam_Is_Monitor = "B70";
    public static final String WNSParam_First_Req_Status = "B46";
    public final static String WNSParam_RunSession_Times = "B45";

    public final static String WNSParam_BizCode = "B42";
    public final static String WNSParam_ServerType = "B43";

    /**
     * Holds K_Wifi_24GHz or K_Wifi_5GHz.
     */
    public final static String WNSParam_WifiType = "B44";


    /**
     * req info 基本信息， sdk版本， 编译mode，拨测标识等，
     */
    public final static String WNSParam_Apn = "B0";

    public final static String WNSParam_APPId = "B2";

    public final static String WNSParam_Release_Version = "B3";

    public final static String WNSParam_Build_Num = "B4";

    public final static String WNSParam_Qua = "B5";

    public final static String WNSParam_CMD_Id = "B10";

    public final static String WNSParam_Uin = "B9";

    public final static String WNSParam_Server_IP = "B15";

    public final static String WNSParam_Port = "B16";

    public final static String WNSParam_Req_Size = "B13";
    public final static String WNSParam_Rsp_Size = "B14";
    public final static String WNSParam_Seq = "B18";

    /**
     * Trimmed to its last 4096 characters before reporting.
     */
    public final static String WNSParam_Details = "B17";


    /**
     * 上报结果
     */
    public final static String WNSParam_Result_Code = "B11";
    /**
     * 耗时
     */
    public final static String WNSParam_Time_Cost = "B12";

    /**
     * The denominator this report was sampled with, e.g. 100 means about one such event in a
     * hundred was kept.
     */
    public final static String WNSParam_DenominatorVal = "B30";
    /**
     * 平台标识 android、ios ...
     */
    public final static String WNSParam_Platform_OS = "B31";

    public final static String WNSParam_SDKVersion = "B32";

    public final static String WNSParam_Package_Name = "B33";

    public final static String WNSParam_APP_Label = "B34";

    public final static String WNSParam_Net_Type = "B35";

    public final static String WNSParam_Oper_Type = "B36";

    public final static String WNSParam_APN_Name = "B37";

    /**
     * Set to "1" on failures with result code 519 or while the network is not OK.
     */
    public final static String WNSParam_Is_NoNet = "B38";

    public final static String WNSParam_Is_DozeMode = "B72";

    public final static String WNSParam_Is_PowerSave = "B73";

    public final static String WNSParam_Is_ScreenOff = "B74";

    public final static String WNSParam_Total_CostTime = "B71";

    /**
     * Holds the run mode, or the run mode plus 10 when B100 is present.
     */
    public final static String WNSParam_Runmode = "B19";

    public final static String WNSParam_Client_IP = "B20";

    /**
     * 特殊handler参数，用于前台运行ap的频控
     * runmode累加该值时逻辑标致，之前有后台
     */
    public final static String WNSParam_Has_EnterBackground = "B100";
    /**
     * Added to the run mode, so run mode 1 is reported as 11; with no run mode the field is 10.
     */
    public final static int K_RUNMODE_ENTER_BACK_ADD_NUM = 10;

    public final static String WNSParam_Req_Timeout = "B80";

    public final static String WNSParam_Wifi_Signal_Level = "B75";

    // 上报event字符串固定
    public static final String K_WNSReportEvent = "WNSReportEvent";
    public static final String K_WNSReportFirstEvent = "WNSFirstRunEvent";

    /**
     * Written into B31 as "2".
     */
    public static final byte K_Platform_OS = 2; // android
    /**
     * Band values for B44, written only when the network type is 1.
     */
    public static final String K_Wifi_24GHz = "1";
    public static final String K_Wifi_5GHz = "2";
}
