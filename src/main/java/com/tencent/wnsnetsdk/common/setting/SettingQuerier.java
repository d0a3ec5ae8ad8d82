/*
 * Names the setting keys read by the SDK and offers typed lookups over SettingManager's current
 * settings. Each lookup fetches the raw string for a key and turns an empty result, a parse
 * failure or any thrown error into the caller's default. Numeric lookups then apply LimitValue or
 * LimitLongValue to keep the result inside the given bounds. Any lookup first builds the
 * SettingManager singleton if it does not exist yet, which can block for up to 500 ms.
 */
package com.tencent.wnsnetsdk.common.setting;

import android.text.TextUtils;

public class SettingQuerier
{
    /**----------------------------------------------------------------------------------
     *                                  >>>协议定义<<<
	 --------------------------------------------------------------------------------------*/
	public static final String K_wns_default_judge_command_id            = "unknown.commandid";   //wns 统一 业务 id

    /**
     * IPC 请求超时
     */
    public static final String K_ipc_async_timeout                       = "ipc_request_timeout";

    public static final String K_ipc_transfer_request_timeout_ext        = "ipc_transfer_request_timeout_ext";

    /**
     * 网络追踪，离散采样值
     */
    public static final String K_linktrack_wns_busi_command_denominator  = "linktrack_wns_busi_command_denominator";

    /**
     * 过滤器采样值
     */
    public static final String K_linktrack_wns_filter_command_denominator  = "linktrack_wns_filter_command_denominator";

    /**
     * 网络追踪，集中采样频率
     */
    public static final String K_linktrack_wns_hit_frequency_limit        = "linktrack_wns_hit_frequency_limit";

    /**
     * Handshake 时是否忽略重定向
     */
    public static final String K_handshake_ignore_redirect        		 = "handshake_ignore_redirect";

    /**
     * WNS进行请求上报时的前缀： 请求失败 前缀
     */
    public static final String K_report_wns_fail_prefix                  = "report_fail_";

    /**
     * WNS进行请求上报时的前缀： 请求无网络 前缀
     */
    public static final String K_report_wns_nonet_prefix                 = "report_nonet_";

    /**
     * WNS进行请求上报时的前缀： 请求成功 前缀
     */
    public static final String K_report_wns_succ_prefix                  = "report_succ_";

    /**
     * WNS进行请求上报时的首次访问的后缀
     */
    public static final String K_report_wns_first_req_tail               = "_first";

    /**
     * 本机是否上报全量事件
     */
    public static final String K_report_all_events                       = "report_all_events";

    /**
     * 上报时的时间间隔限制
     */
    public static final String K_report_interval_forbid_limit            = "report_interval_forbid_limit";

    /**
     * 最大上报次数设置
     */
    public static final String K_report_max_report_count                 = "report_max_report_count";

    /**
     * APP接收到的最大包大小
     */
    public static final String K_app_receive_pack_size                   = "app_receive_pack_size";

    /**
     * APN 保留个数
     */
    public static final String K_apn_cache_num                           = "apn_cache_num";

    /**
     * 上报的最大数量
     */
    public static final String K_report_new_record_num                   = "report_new_record_num";

    /**
     * 实时上报的时间间隔
     */
    public static final String K_report_real_timer_interval              = "report_real_timer_interval";

    /**
     * 定时上报的时间间隔
     */
    public static final String K_report_timer_interval                   = "report_timer_interval";

    /**
     * 新插入上报记录数的阈值
     */
    public static final String K_report_insert_new_record_num_limit      = "report_insert_new_record_num_limit";

    /**
     * DB中的上报数据个数阈值
     */
    public static final String K_report_clear_db_num                      = "report_clear_db_num";

    /**
     * 域名解析失败后是否使用最近一次的IP
     */
    public static final String K_domain_fail_use_recent_ip                   = "domain_fail_use_recent_ip";

    /**
     * HTTP 平台更新配置
     */
    public static final String K_http_platform_start_update_on               = "http_platform_start_update_on";
    public static final String K_http_platform_update_interval_succ          = "http_platform_update_interval_succ";
    public static final String K_http_platform_update_interval_fail          = "http_platform_update_interval_fail";
    public static final String K_http_platform_update_interval_nonet         = "http_platform_update_interval_nonet";

    /**
     * 调度信息过期时间
     */
    public static final String K_sche_info_expire_time                  = "sche_info_expire_time";

    /**
     * 最近一次可用 IP 过期时间
     */
    public static final String K_sche_recentip_expire_time                  = "sche_recentip_expire_time";

    /**----------------------------------------------------------------------------------
     *                                  >>>数据查询接口<<<
 	 --------------------------------------------------------------------------------------*/

    public final static String queryString(String key, String defValue)
    {
        // Any failure, including one while building the singleton, leaves buf at defValue.
        String buf = defValue;
        try {
           buf = SettingManager.getInstance().querySetting(key);
        }catch (Throwable ignore) {
        }
         // The stored lookup answers an empty string for a missing key, which LimitStr maps back
         // to defValue.
         return LimitStr(buf, defValue);
    }

    public final static String queryString(String key, String defValue, boolean needSet)
    {
        String buf = defValue;
        try {
            // With needSet true the settings are not consulted, so defValue always comes back.
            if (!needSet) {
                buf = queryString(key, defValue);
            }
        } catch (Throwable ignore) {
        }
        return LimitStr(buf, defValue);
    }

    /**
     * min and max are inclusive bounds. defValue is used both when nothing parses and as the
     * substitute for an out-of-range stored value.
     */
    public static int queryInt(String key, int min, int max, int defValue)
    {
        int retVal = defValue;
        try
        {
            String buf = SettingManager.getInstance().querySetting(key);
            // A missing key yields an empty string, which parseInt rejects, so retVal stays at
            // defValue. Text such as "1.5", or a number beyond int range, is rejected the same
            // way.
            retVal = Integer.parseInt(buf);
        }
        catch (Throwable ignore)
        {
        }

        retVal = LimitValue(retVal, min, max, defValue);

        return retVal;
    }

    public static long queryLong(String key, long min, long max, long defLongVal)
    {
        long retVal = defLongVal;
        try
        {
            String buf = SettingManager.getInstance().querySetting(key);
            // Parsing follows queryInt: any unparsable or out-of-range text keeps defLongVal.
            retVal = Long.parseLong(buf);
        }
        catch (Throwable ignore)
        {
        }

        // A stored value outside the bounds falls back to defLongVal when that lies in range;
        // otherwise it is clamped.
        retVal = LimitLongValue(retVal, min, max, defLongVal);

        return retVal;
    }

    /**----------------------------------------------------------------------------------
     *                                  >>>内部处理<<<
	 --------------------------------------------------------------------------------------*/
    public static String LimitStr(String str, String defStr)
    {
        // Null and empty both count as absent.
        if(TextUtils.isEmpty(str))
        {
            return defStr;
        }

        return str;
    }

    public static int LimitValue(int val, int min, int max, int defValue)
    {
        // An in-range val is returned as is. An out-of-range val is replaced by defValue when
        // defValue itself lies within bounds, and is clamped otherwise. With min 1, max 10 and
        // defValue 5: val 7 gives 7, and val 20 gives 5. With defValue 0 instead, val 20 clamps to
        // 10, and a missing setting (val 0) clamps to 1.
        if ((val >= min && val <= max) || (defValue < min || defValue > max))
        {
            return LimitValue(val, min, max);
        }
        else
        {
            return defValue;
        }
    }

    public static int LimitValue(int val, int min, int max)
    {
        // When min exceeds max the outer Math.min wins, so max is returned for every val.
        return Math.min(Math.max(val, min), max);
    }

    public static long LimitLongValue(long val, long min, long max, long defValue)
    {
        // Same rule as the int LimitValue, applied to the long values read by queryLong.
        if ((val >= min && val <= max) || (defValue < min || defValue > max))
        {
            return LimitLongValue(val, min, max);
        }
        else
        {
            return defValue;
        }
    }

    public static long LimitLongValue(long val, long min, long max)
    {
        // Clamps into [min, max]; for example, val -3 with bounds 0 to 100 gives 0.
        return Math.min(Math.max(val, min), max);
    }
}
