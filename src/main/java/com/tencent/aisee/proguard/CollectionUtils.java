package com.tencent.aisee.proguard;

import android.content.Context;
import android.net.Uri;

import com.tencent.aisee.global.GlobalConfig;

import java.util.Collection;

/**
 * Small helpers: empty checks, and the common parameters every request and page carries.
 */
public class CollectionUtils {

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    /** The url with appId, userId, appVersion, buildNo, platformId and serviceId appended. */
    public static String addCommonParams(Context context, String url) {
        GlobalConfig config = GlobalConfig.getInstance();
        Uri.Builder builder = Uri.parse(url).buildUpon();
        append(builder, "appId", config.getAppId());
        append(builder, "userId", config.getUserId());
        append(builder, "appVersion", config.getAppVersion());
        append(builder, "buildNo", config.getBuildNo());
        append(builder, "platformId", config.getPlatformId());
        append(builder, "serviceId", config.getServiceId());
        return builder.build().toString();
    }

    private static void append(Uri.Builder builder, String key, String value) {
        builder.appendQueryParameter(key, value == null ? "" : value);
    }
}
