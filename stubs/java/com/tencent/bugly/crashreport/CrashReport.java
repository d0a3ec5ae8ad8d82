// Stand-in for the Bugly crash SDK (the maker's, not served): keeps the app id, the user id and
// every posted exception in memory, in the order they came.
package com.tencent.bugly.crashreport;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class CrashReport {

    /** One exception as it was posted. */
    public static final class Posted {
        public final int category;
        public final String name;
        public final String message;
        public final String stack;
        public final Map<String, String> extra;
        public final String userId;

        Posted(int category, String name, String message, String stack, Map<String, String> extra, String userId) {
            this.category = category;
            this.name = name;
            this.message = message;
            this.stack = stack;
            this.extra = extra;
            this.userId = userId;
        }
    }

    private static final List<Posted> posted = Collections.synchronizedList(new ArrayList<>());
    private static volatile String appId;
    private static volatile String userId;

    public static void initCrashReport(Context context, String id, boolean debug) {
        appId = id;
    }

    public static void setUserId(String id) {
        userId = id;
    }

    public static void postException(int category, String name, String message, String stack, Map<String, String> extra) {
        posted.add(new Posted(category, name, message, stack, extra, userId));
    }

    /** What was posted so far, oldest first. */
    public static List<Posted> posted() {
        synchronized (posted) {
            return new ArrayList<>(posted);
        }
    }

    public static String appId() {
        return appId;
    }
}
