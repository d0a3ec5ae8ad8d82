/*
 * Looks up the current process name once and caches it, trying /proc cmdline first and falling
 * back to ActivityManager.
 */
package com.tencent.wnsnetsdk.report.common.utils;

import android.content.Context;
import android.os.Process;
import android.text.TextUtils;

public class PlatformUtil {
	public static final String TAG = "PlatformUtil";
	public static String sProcessName = "";
	public static final String KEY_APN_RECORDS = "apnrecords";

	public static String getProcessName(Context context, String processName) {
		if (!TextUtils.isEmpty(sProcessName)) {
			return sProcessName;
		}
		String tmpProcessName = Utils.getProcessName(Process.myPid());
		// A /proc result that does not start with the expected prefix is replaced by the
		// ActivityManager lookup. A null or empty result leaves the cache empty, so the next call
		// looks it up again.
		if (TextUtils.isEmpty(tmpProcessName)||!(tmpProcessName.startsWith(processName))) {
			tmpProcessName = Utils.getProcessName(context, Process.myPid());
		}
		sProcessName = tmpProcessName;
		return tmpProcessName;
	}
}
