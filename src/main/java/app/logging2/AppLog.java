/*
 * Static helpers that add a "[tag]-" prefix to a message and send it to one slf4j logger named
 * "LogUtil". Each helper returns 0.
 */
package app.logging2;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AppLog {

    public static Logger logger;

    static {
        logger = LoggerFactory.getLogger("LogUtil");
    }

    public AppLog() {
    }

    public static String formatMessage(String tag, String format, Object... argv) {
        // Format runs only when arguments are given, so formatMessage("Net", "code %d", 404) gives
        // "[Net]-code 404", while a message with a bare % and no arguments passes through
        // unchanged.
        if (argv != null && argv.length != 0) {
            format = String.format(format, argv);
        }

        return "[" + tag + "]-" + format;
    }


    public static int error(String tag, String msg, Object... argv) {
        logger.error(formatMessage(tag, msg, argv));
        return 0;
    }

    public static int info(String tag, String msg, Object... argv) {
        logger.info(formatMessage(tag, msg, argv));
        return 0;
    }

    public static int logError(String tag, Throwable e) {
        // The tag fills the {} placeholder, and slf4j treats the trailing Throwable as the
        // exception, so its stack trace is logged.
        logger.error("[{}]",tag, e);
        return 0;
    }

    public static int debug(String tag, String msg, Object... argv){
        logger.debug(formatMessage(tag, msg, argv));
        return 0;
    }

    public static int warn(String tag, String msg, Object... argv){
        logger.warn(formatMessage(tag, msg, argv));
        return 0;
    }
}
