package com.tencent.mobilebase.android.log;

import java.util.HashSet;
import java.util.Set;

/**
 * Static facade over one shared LoggerManager. Messages are filtered twice: first by the global
 * logLevel in printLog, then by each logger's own level in shouldLog.
 */
public class Log extends LoggerManager {

	/**
	 * 默认的Logcat 日志Tag名：MobileBase.
	 */
	public final static String DEFAULT_LOG_TAG = "MobileBase";

	/**
	 * 默认的Logcat日志输出Logger。
	 */
	public final static LogcatLogger DEFAULT_LOGGER = new LogcatLogger(DEFAULT_LOG_TAG);

	public static Log instance = new Log();

	public static String defaultLogTag = DEFAULT_LOG_TAG;

	/**
	 * 全局日志等级。
	 */
	public static int logLevel = Logger.LOG_LEVEL_VERBOSE;

	/**
	 * 添加新的日志输出Logger。
	 *
	 * @param logger the new logger to add.
	 * @return true if add successful.
	 */
	public static boolean addExtraLogger(Logger logger) {
		if (logger == null) {
			return false;
		}
		// Returns false when the same logger is already present, because the set rejects
		// duplicates.
		return instance.addLogger(logger);
	}

	/**
	 * 设置默认Logcat日志总开关，默认打开。
	 * 默认情况下，默认Logcat日志输出始终是打开的，可以使用此开关关闭；另外，日志有等级概念，
	 * 如果日志等级小于默认设置或reset参数的值时，日志不会输出。
	 *
	 * @param enabled true to enable Logcat log.
	 */
	public static void enable(boolean enabled) {
		// Opens or closes every registered logger, not only the default Logcat one.
		if (enabled) {
			instance.open();
		} else {
			instance.close();
		}
	}

	/**
	 * 获取Log全局实例。
	 * 默认情况下，日志输出是直接到Logcat。
	 *
	 * @return a instance representing this Log global setting.
	 */
	public static Log getInstance() {
		return instance;
	}

	/**
	 * 设置日志Logcat Tag。默认Logcat Tag为 “MobileBase”。
	 *
	 * @param tag the new tag to used.
	 */
	public static void setDefaultLogTag(String tag) {
		if (tag == null) {
			return;
		}
		defaultLogTag = tag;
		// Only the Logcat tag changes. The logger's name stays "Logcat-" plus the tag given at
		// construction, so close(name) must still use the old name.
		DEFAULT_LOGGER.setLogcatTag(tag);
	}

	/**
	 * 输出日志。
	 *
	 * @param logLevel the level of the log message.
	 * @param tag      tag of the log message, will as the first part of the final message.
	 * @param message  log message to write.
	 */
	public static void printLog(int logLevel, String tag, String message, Object... args) {
		// 如果在Log全局日志等级之下，直接忽略
		if (logLevel < Log.logLevel) {
			return;
		}

		if (tag == null) {
			tag = defaultLogTag;
		}
		// The tag is never null past this point, so loggers that reject a null tag still write.
		// formatLog turns a null message or a failed format into "", so loggers get "" rather than
		// null.
		instance.write(logLevel, tag, Logger.formatLog(message, args));
	}

	/**
	 * 重置日志全局Logcat日志等级。
	 *
	 * @param level the new global log level.
	 */
	public static void setLevel(int level) {
		// Both levels must be set. A value of 0 or less is kept here but becomes VERBOSE in each
		// logger. For example, setLevel(0) stores 0 globally and 1 in the loggers.
		logLevel = level;
		instance.setLogLevel(level);
	}

	public static void debug(String message) {
		debug(null, message);
	}

	public static void debug(String tag, String message) {
		printLog(Logger.LOG_LEVEL_DEBUG, tag, message);
	}

	public static void info(String message) {
		info(null, message);
	}

	public static void info(String tag, String message) {
		printLog(Logger.LOG_LEVEL_INFO, tag, message);
	}

	/**
	 * 输出警告信息。LOG_LEVEL_WARN 等级。
	 *
	 * @param message log message.
	 */
	public static void warn(String message) {
		warn(null, message);
	}

	/**
	 * 输出警告信息。LOG_LEVEL_WARN 等级。
	 *
	 * @param message log message.
	 * @param tag     log tag.
	 */
	public static void warn(String tag, String message) {
		printLog(Logger.LOG_LEVEL_WARN, tag, message);
	}

	/**
	 * 输出警告信息。LOG_LEVEL_WARN 等级。
	 *
	 * @param tag     log tag.
	 * @param tr      throwable instance.
	 * @param message log message.
	 * @param args    arguments of message pattern, or new values to replace the placeholders in pattern.
	 */
	public static void warn(String tag, Throwable tr, String message, Object... args) {
		// The stack trace is joined after formatting, so it never becomes part of the pattern.
		// A null message yields text starting with an empty line.
		message = Logger.formatLog(message, args) + "\n" + android.util.Log.getStackTraceString(tr);
		printLog(Logger.LOG_LEVEL_WARN, tag, "%s", message);
	}

	/**
	 * 输出警告信息。LOG_LEVEL_WARN 等级。
	 *
	 * @param tr      throwable instance.
	 * @param message log message.
	 * @param args    arguments of message pattern, or new values to replace the placeholders in pattern.
	 */
	public static void warn(Throwable tr, String message, Object... args) {
		warn(null, tr, message, args);
	}

	/**
	 * 输出错误信息。LOG_LEVEL_ERROR 等级。
	 *
	 * @param message error message.
	 */
	public static void error(String message) {
		error(null, message);
	}

	/**
	 * 输出错误信息。LOG_LEVEL_ERROR 等级。
	 *
	 * @param message error message.
	 * @param tag     log tag.
	 */
	public static void error(String tag, String message) {
		printLog(Logger.LOG_LEVEL_ERROR, tag, message);
	}

	/**
	 * 输出错误信息。LOG_LEVEL_ERROR 等级。
	 *
	 * @param tag     log tag.
	 * @param tr      throwable instance.
	 * @param message log message.
	 * @param args    arguments of message pattern, or new values to replace the placeholders in pattern.
	 */
	public static void error(String tag, Throwable tr, String message, Object... args) {
		message = Logger.formatLog(message, args) + "\n" + android.util.Log.getStackTraceString(tr);
		printLog(Logger.LOG_LEVEL_ERROR, tag, "%s", message);
	}

	/**
	 * 输出错误信息。LOG_LEVEL_ERROR 等级。
	 *
	 * @param tr      throwable instance.
	 * @param message log message.
	 * @param args    arguments of message pattern, or new values to replace the placeholders in pattern.
	 */
	public static void error(Throwable tr, String message, Object... args) {
		error(null, tr, message, args);
	}

	/**
	 * 重置日志Logger集合。
	 *
	 * @param loggers new logger set.
	 */
	public static void setLoggers(Set<Logger> loggers) {
		if (loggers != null) {
			// Replaces the whole set, including the default Logcat logger. Later addExtraLogger
			// calls add into the caller's own set object.
			instance.loggers = loggers;
		}
	}

	@Override
	public Set<Logger> defaultLoggers() {
		// A new mutable set, so addLogger can add to it.
		Set<Logger> logger = new HashSet<>();
		logger.add(DEFAULT_LOGGER);
		return logger;
	}

}
