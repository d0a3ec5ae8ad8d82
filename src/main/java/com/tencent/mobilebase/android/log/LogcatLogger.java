/*
 * Sends log messages to Android Logcat under this logger's tag. The constructor falls back to the
 * default tag, names the logger after it and opens it, so a new instance can write at once. Every
 * write overload ends in the four-argument write, which drops the message when the logger is
 * closed or the level is filtered or unknown.
 */
package com.tencent.mobilebase.android.log;

import java.util.Map;

public class LogcatLogger extends Logger {

    /**
     * 默认日志TAG
     */
    public static final String DEFAULT_LOG_TAG = "MobileBase";

    public String logcatTag;

    public LogcatLogger(String tag) {
        if (tag == null) {
            tag = DEFAULT_LOG_TAG;
        }
        logcatTag = tag;
        // The name is set only here, so a later setLogcatTag does not rename the logger.
        setName("Logcat-" + logcatTag);
        open();
    }

    public String getLogcatTag() {
        return logcatTag;
    }

    public void setLogcatTag(String tag) {
        if (tag != null) {
            logcatTag = tag;
        }
    }

    @Override
    public boolean open() {
        this.available = true;
        return true;
    }

    @Override
    public boolean close() {
        this.available = false;
        return true;
    }

    @Override
    public boolean flush() {
        return true;
    }

    @Override
    public boolean write(int logLevel, String message) {
        // Uses the current tag where the base class would pass null, which the four-argument write
        // rejects.
        return write(logLevel, this.logcatTag, message);
    }

    @Override
    public boolean write(int logLevel, String tag, String message, Map<String, String> params ) {
        // A null tag or message, or a closed logger, returns false.
        if (!this.isAvailable() || message == null || tag == null) {
            return false;
        }

        // Compares against this logger's own level; for example, level 2 with logLevel 4 prints
        // nothing.
        if (!shouldLog(logLevel)) {
            return false;
        }

        switch (logLevel) {
            case LOG_LEVEL_DEBUG:
                android.util.Log.d(tag, message);
                break;
            case LOG_LEVEL_INFO:
                android.util.Log.i(tag, message);
                break;
            case LOG_LEVEL_WARN:
                android.util.Log.w(tag, message);
                break;
            case LOG_LEVEL_VERBOSE:
                android.util.Log.v(tag, message);
                break;
            case LOG_LEVEL_ERROR:
                android.util.Log.e(tag, message);
                break;
            // Levels outside 1 to 5 print nothing and return false.
            default:
                return false;
        }
        return true;
    }

	@Override
	public boolean write(int logLevel, String message, Map<String, String> params) {
		// The params map is accepted but never read.
		return write(logLevel, this.logcatTag, message, params);
	}
}
