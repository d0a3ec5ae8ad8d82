package com.tencent.mobilebase.android.log;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Map;

/**
 * Levels run 1 (VERBOSE) to 5 (ERROR) in rising severity and are compared numerically, so their
 * order must be kept.
 */
public abstract class Logger {

    /**
     * Log level for verbose output.
     */
    public static final int LOG_LEVEL_VERBOSE = 1;

    /**
     * Log level for debug output.
     */
    public static final int LOG_LEVEL_DEBUG = 2;

    /**
     * Log level for information output.
     */
    public static final int LOG_LEVEL_INFO = 3;

    /**
     * Log level for warning output.
     */
    public static final int LOG_LEVEL_WARN = 4;

    /**
     * Log level for error output.
     */
    public static final int LOG_LEVEL_ERROR = 5;


    public static final String TAG = "MobileBase-Logger";


    public String name;


    public int logLevel = LOG_LEVEL_VERBOSE;

    /**
     * Flag to identify an instance is available.
     */
    public volatile boolean available = false;

    /**
     * Open a log output pipe, will open related resources, or get available of current instance.
     *
     * @return true if success.
     */
    public abstract boolean open();

    /**
     * Close a log output pipe, release related resources, or other post operation await.
     *
     * @return true if success.
     */
    public abstract boolean close();

    /**
     * Flush all buffered data to output.
     *
     * @return true if success.
     */
    public abstract boolean flush();

    /**
     * Write log message.
     *
     * @param logLevel the log level of the message.
     * @param tag      the tag of the message, will as the first part of the final message.
     * @param message  log message.
     * @param params   特殊参数，谨慎使用
     * @return true if write successful.
     */
    public abstract boolean write(int logLevel, String tag, String message, Map<String, String> params);

    /**
     * Write log message, will use default tag of this Logger.
     *
     * @param logLevel the log level of the message.
     * @param message  log message.
     * @return true if write successful.
     */
    public boolean write(int logLevel, String message) {
        // Passes a null tag, so subclasses must either handle null or override this method.
        return write(logLevel, null, message);
    }

    /**
     * Write log message.
     *
     * @param logLevel the log level of the message.
     * @param tag      the tag of the message, will as the first part of the final message.
     * @param message  log message.
     * @return true if write successful.
     */
    public boolean write(int logLevel, String tag, String message) {
        return write(logLevel, tag, message, null);
    }

    /**
     * Write log message, will use default tag of this Logger.
     *
     * @param logLevel the log level of the message.
     * @param message  log message.
     * @param params   特殊参数，谨慎使用
     * @return true if write successful.
     */
    public boolean write(int logLevel, String message, Map<String, String> params) {
        return write(logLevel, null, message, params);
    }

    /**
     * Test log level.
     *
     * @param logLevel a integer log level.
     * @return true if the specified log level is available.
     */
    public boolean shouldLog(int logLevel) {
        // A message passes when its level is at or above the threshold. With WARN (4), only WARN
        // and ERROR pass.
        return logLevel >= this.logLevel;
    }

    /**
     * Check the current instance is actually available.
     *
     * @return true on available.
     */
    public boolean isAvailable() {
        return this.available;
    }

    /**
     * Reset log level.
     *
     * @param level a integer log level.
     */
    public void setLogLevel(int level) {
        // Values of 0 or less fall back to VERBOSE. Values above 5 are kept and suppress every
        // defined level.
        this.logLevel = level > 0 ? level : LOG_LEVEL_VERBOSE;
    }

    /**
     * Get a log level of current instance.
     *
     * @return an integer log level.
     */
    public int getLogLevel() {
        return this.logLevel;
    }

    /**
     * Set name of this logger.
     *
     * @param n a string as name of this logger.
     */
    public void setName(String n) {
        this.name = n;
    }

    /**
     * Get name of this logger.
     *
     * @return a string as name of this logger.
     */
    public String getName() {
        return name;
    }

    /**
     * Simple string formatter.
     *
     * @param pattern the pattern as message template.
     * @param args    arguments of pattern, or new values to replace the placeholders in pattern.
     * @return the formatted string.
     */
    public static String formatLog(String pattern, Object... args) {

        if (pattern == null) {
            return "";
        }

        // Without args the pattern is returned as is, so a literal '%' is safe. With args, a bad
        // pattern is logged and yields "".
        if (args == null || args.length == 0) {
            return pattern;
        }

        try {
            // Locale.US keeps numbers and decimal marks the same whatever the device locale.
            return String.format(Locale.US, pattern, args);
        } catch (Exception e) {
            android.util.Log.e(TAG, "Exception occurred when formatting string.", e);
        }

        return "";
    }

    /**
     * Get a simple date formatter instance, and catch exceptions.
     *
     * @param pattern the pattern for the date format.
     * @return a simple date formatter instance.
     */
    public static SimpleDateFormat getDateFormatter(String pattern) {
        SimpleDateFormat dateFormat = null;
        try {
            // Returns null when the pattern is invalid or null, so callers must check the result.
            dateFormat = new SimpleDateFormat(pattern, Locale.getDefault());
        } catch (Throwable e) {
            android.util.Log.w(TAG, "Exception occurred when getting a date formatter.", e);
        }
        return dateFormat;
    }


    /**
     * Get bytes of a string by "UTF-8" charset, and catch exceptions.
     *
     * @param s the string to get bytes.
     * @return an array of bytes, or null.
     */
    public static byte[] getStringBytes(String s) {
        byte[] bytes = null;
        try {
            // A null input returns null. UTF-8 is always supported, so the catch is not expected
            // to run.
            if (s != null) {
                bytes = s.getBytes("UTF-8");
            }
        } catch (UnsupportedEncodingException e) {
            android.util.Log.e(TAG, "Exception occurred when getting bytes of string.", e);
        }
        return bytes;
    }
}
