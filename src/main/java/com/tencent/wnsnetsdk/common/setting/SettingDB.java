/*
 * Persists the raw settings text in Option under one key and reads it back, so the configuration
 * survives restarts.
 */
package com.tencent.wnsnetsdk.common.setting;

import android.text.TextUtils;

import com.tencent.wnsnetsdk.data.Option;

public class SettingDB
{
    /*
     * The WNS setting is stored as raw text in Option.
     */
    public static final String KEY_SETTING        = "KEY_WNS_SETTING";
    /**
     * Resolves to "KEY_RAW_KEY_WNS_SETTING".
     */
    public static final String KEY_RAW_SETTING    = "KEY_RAW_" + KEY_SETTING;
    public static final String ENCODE_TYPE        = "ISO-8859-1";

    public static void saveSetting(String data)
    {
        // Null is ignored, while an empty string is written and so overwrites what was stored.
        if (data == null)
        {
        	return;
        }
        
        Option.putString(KEY_RAW_SETTING, data).commit();
    }

    public static String loadSetting()
    {
        String result = Option.getString(KEY_RAW_SETTING, "");
        if (TextUtils.isEmpty(result))
        {
            return "";
        }

        return result;
    }

}
