/*
 * Holds the pushed configuration as one JSON document and answers lookups against its data object.
 * update parses incoming text, adopting it whole the first time and afterwards replacing only the
 * data, version and creation time fields. queryParam, getData and the other getters read from that
 * stored object. Every public method is synchronized on the instance, so a background load and
 * foreground queries see a consistent object. While nothing is held, the getters answer with an
 * empty string or an empty map.
 */
package com.tencent.wnsnetsdk.common.setting;

import android.text.TextUtils;

import com.tencent.wnsnetsdk.log.WnsLogUtils;
import com.tencent.wnsnetsdk.util.TextUtil;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ParamContent
{
    public static final String TAG = "ParamContent";

    public static final String Key_Version    = "confVersion";
    public static final String Key_CreateTime = "createTime";
    public static final String Key_Data       = "data";

    /**
     * Null until the first successful update, and null again after clear.
     */
    public JSONObject paramObj;

    public synchronized void clear()
    {
        paramObj = null;
    }

    public synchronized boolean update(String jsonData)
    {
        WnsLogUtils.i(TAG, "received new json data:" + jsonData);
        WnsLogUtils.i(TAG, "old json data:" + paramObj);
        // Null or empty input is rejected before parsing, so the caller sees false.
        if (TextUtils.isEmpty(jsonData))
        {
            return false;
        }

        try
        {
            JSONObject newParamObj = new JSONObject(jsonData);
            if (this.paramObj == null)
            {
                // The first document is taken whole, even if it has no data or version key.
                this.paramObj = newParamObj;
            }
            else
            {
                JSONObject data = newParamObj.optJSONObject(Key_Data);
                String version  = newParamObj.optString(Key_Version);
                String createTime = newParamObj.optString(Key_CreateTime);
                // A later document replaces the held fields only when it carries a data object and
                // a non-empty version; otherwise the old content stays and true is still returned.
                // createTime is written even when it is absent, because optString then yields an
                // empty string, which putOpt stores.
                if (data != null && !TextUtils.isEmpty(version))
                {
                    paramObj.putOpt(Key_Data, data);
                    paramObj.putOpt(Key_Version, version);
                    paramObj.putOpt(Key_CreateTime, createTime);

                    WnsLogUtils.i(TAG, "updated json data:" + paramObj);
                }
            }

            return true;
        }
        catch (Throwable e)
        {
            // Unparsable text lands here and yields false, which SettingManager treats as a reason
            // to wipe the stored copy.
            WnsLogUtils.w(TAG, "", e);
            return false;
        }
    }

    public synchronized String queryParam(String key)
    {
        if (paramObj != null && !TextUtils.isEmpty(key))
        {
            JSONObject data = paramObj.optJSONObject(Key_Data);
            if (data == null)
            {
                return "";
            }

            // optString turns a number or boolean into text, so a numeric setting comes back as
            // its string form for SettingQuerier to parse.
            String retVal = data.optString(key);
            if (TextUtil.isEmpty(retVal))
            {
                return "";
            }

            return retVal;
        }

        return "";
    }

    /**
     * Every entry of the data object, values as delivered (a nested object or array as its JSON
     * text); empty when there is none.
     */
    public synchronized Map<String, Object> getData()
    {
        Map<String, Object> map = new HashMap<String, Object>();
        JSONObject data = paramObj == null ? null : paramObj.optJSONObject(Key_Data);
        if (data != null)
        {
            for (Iterator<String> keys = data.keys(); keys.hasNext(); )
            {
                String key = keys.next();
                Object value = data.opt(key);
                boolean plain = value instanceof String || value instanceof Number || value instanceof Boolean;
                map.put(key, plain ? value : String.valueOf(value));
            }
        }
        return map;
    }

    public synchronized String getVersion()
    {
        if (paramObj != null)
        {
            return paramObj.optString(Key_Version);
        }

        return "";
    }

    public synchronized String getCreateTime()
    {
        if (paramObj != null)
        {
            return paramObj.optString(Key_CreateTime);
        }

        return "";
    }

    public synchronized String getJsonString()
    {
        if (paramObj != null)
        {
            return paramObj.toString();
        }

        return "";
    }
}
