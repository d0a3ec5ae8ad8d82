package com.tencent.mobilebase.android.log;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Sends each call to every logger in one set. The set is created lazily from defaultLoggers().
 */
public abstract class LoggerManager {


	/**
	 * 日志Logger集合。
	 */
	public volatile Set<Logger> loggers = null;


	/**
	 * Get default logger(s) of this instance.
	 *
	 * @return logger set.
	 */
	public abstract Set<Logger> defaultLoggers();

	/**
	 * Add a extra logger of global log pipe.
	 *
	 * @param logger extra logger.
	 * @return true if add action successful.
	 */
	public boolean addLogger(Logger logger) {
		if (logger == null) {
			return false;
		}
		// A duplicate, judged by the set's equality, is rejected and returns false.
		return getLoggers().add(logger);
	}

	/**
	 * Open log pipes, will open other resource.
	 *
	 * @return true if all loggers successfully opened.
	 */
	public boolean open() {
		boolean res = true;

		for (Logger logger : getLoggers()) {
			// Every logger is tried; one failure makes the result false.
			res = logger.open() && res;
		}

		return res;
	}

	/**
	 * Close log pipes, will release other resource.
	 *
	 * @return true if all loggers successfully closed.
	 */
	public boolean close() {
		return close(null);
	}

	/**
	 * Close one or all of log pipes with given name, will release other resource.
	 *
	 * @return true if all loggers successfully closed.
	 */
	public boolean close(String loggerName) {
		boolean res = true;

		for (Logger logger : getLoggers()) {
			// A null name matches every logger.
			if (loggerName == null || loggerName.equals(logger.getName())) {
				res = logger.close() && res;
			}
		}

		return res;
	}

	/**
	 * Flush buffered logs to disk or other media.
	 *
	 * @return true if success.
	 */
	public boolean flush() {
		boolean res = true;

		for (Logger logger : getLoggers()) {
			res = logger.flush() && res;
		}

		return res;
	}

	/**
	 * Write and output a log message.
	 *
	 * @param logLevel the level of the log message.
	 * @param message  log message to write.
	 * @return true if all loggers successfully write message.
	 */
	public boolean write(int logLevel, String message) {
		boolean res = true;

		for (Logger logger : getLoggers()) {
			res = logger.write(logLevel, message) && res;
		}

		return res;
	}

	/**
	 * Write and output a log message.
	 *
	 * @param logLevel the level of the log message.
	 * @param tag      tag of the log message, will as the first part of the final message.
	 * @param message  log message to write.
	 * @return true if all loggers successfully write message.
	 */
	public boolean write(int logLevel, String tag, String message) {
		boolean res = true;

		for (Logger logger : getLoggers()) {
			res = logger.write(logLevel, tag, message) && res;
		}

		return res;
	}

	/**
	 * Write and output a log message.
	 *
	 * @param logLevel the level of the log message.
	 * @param message  log message to write.
	 * @param params   特殊参数，谨慎使用
	 * @return true if all loggers successfully write message.
	 */
	public boolean write(int logLevel, String message, Map<String, String> params) {
		boolean res = true;

		for (Logger logger : getLoggers()) {
			res = logger.write(logLevel, message, params) && res;
		}

		return res;
	}

	/**
	 * Write and output a log message.
	 *
	 * @param logLevel the level of the log message.
	 * @param tag      tag of the log message, will as the first part of the final message.
	 * @param message  log message to write.
	 * @param params   特殊参数，谨慎使用
	 * @return true if all loggers successfully write message.
	 */
	public boolean write(int logLevel, String tag, String message, Map<String, String> params) {
		boolean res = true;

		for (Logger logger : getLoggers()) {
			res = logger.write(logLevel, tag, message, params) && res;
		}

		return res;
	}

	/**
	 * Get loggers of this manager.
	 *
	 * @return logger set.
	 */
	public Set<Logger> getLoggers() {
		// Double-checked lazy creation, which relies on the volatile field to publish the set
		// safely. If defaultLoggers() returns null, an empty set is used.
		if (loggers == null) {
			synchronized (this) {
				if (loggers == null) {
					Set<Logger> defaultLoggers = defaultLoggers();
					loggers = defaultLoggers != null ? defaultLoggers : new HashSet<Logger>();
				}
			}
		}
		return loggers;
	}

	/**
	 * Reset log level of every loggers.
	 *
	 * @param level a integer log level.
	 */
	public void setLogLevel(int level) {
		// Unlike the other loops, this one has no early exit, so every logger gets the new level.
		for( Logger logger : getLoggers() ) {
			logger.setLogLevel(level);
		}
	}
}
