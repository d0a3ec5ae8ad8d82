/*
 * Starts crash reporting with the release or debug app id, turning on debug mode only for
 * non-release builds.
 */
package app.crash;

import android.content.Context;

import com.tencent.bugly.crashreport.CrashReport;

public final class CrashHelper {
    
    public static final void init(Context context, boolean release) {
        CrashReport.initCrashReport(context, release 
                ? "BUGLY_RELEASE_APP_ID" 
                : "BUGLY_DEBUG_APP_ID", !release);
    }

}
