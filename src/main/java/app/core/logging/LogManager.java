/*
 * Builds the logback setup behind SLF4J in code. init resets the shared LoggerContext and attaches
 * a rolling file appender, and optionally a logcat appender, to the root logger. addLogger
 * attaches one more appender for each sink. Every appender and encoder is given the context and
 * started before it is used. Because init resets the context, call init first and addLogger after
 * it.
 */
package app.core.logging;

import app.logging2.MessageSink;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.android.LogcatAppender;
import ch.qos.logback.classic.encoder.PatternLayoutEncoder;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.AppenderBase;
import ch.qos.logback.core.rolling.RollingFileAppender;
import ch.qos.logback.core.rolling.TimeBasedRollingPolicy;

import org.slf4j.LoggerFactory;

/**
 * SLF4J through logback-android: a daily rolling file in the given directory, logcat when asked, and
 * every added MessageSink gets each line at its level.
 */
public final class LogManager {

    private LogManager() {
    }

    public static void init(String dir, boolean logcat) {
        LoggerContext context = (LoggerContext) LoggerFactory.getILoggerFactory();
        // Drops all appenders and settings already on the context, including sinks added by
        // earlier addLogger calls.
        context.reset();
        ch.qos.logback.classic.Logger root = context.getLogger(org.slf4j.Logger.ROOT_LOGGER_NAME);
        // Events below DEBUG are dropped at the root, so TRACE reaches no appender unless a logger
        // sets a lower level.
        root.setLevel(Level.DEBUG);

        RollingFileAppender<ILoggingEvent> file = new RollingFileAppender<>();
        file.setContext(context);
        file.setFile(dir + "/app.log");
        TimeBasedRollingPolicy<ILoggingEvent> policy = new TimeBasedRollingPolicy<>();
        policy.setContext(context);
        // The policy needs its parent appender to know which active file it rolls.
        policy.setParent(file);
        policy.setFileNamePattern(dir + "/app.%d{yyyy-MM-dd}.log");
        // The date in the pattern has day precision, so the log rolls daily and rolled files older
        // than seven days are deleted.
        policy.setMaxHistory(7);
        policy.start();
        file.setRollingPolicy(policy);
        file.setEncoder(encoder(context, "%d{HH:mm:ss.SSS} [%thread] %-5level %logger - %msg%n"));
        file.start();
        root.addAppender(file);

        if (logcat) {
            LogcatAppender logcatAppender = new LogcatAppender();
            logcatAppender.setContext(context);
            // Logcat gets only the message text, without the time, thread and level that the file
            // pattern adds.
            logcatAppender.setEncoder(encoder(context, "%msg"));
            logcatAppender.start();
            root.addAppender(logcatAppender);
        }
    }

    public static void addLogger(MessageSink sink) {
        LoggerContext context = (LoggerContext) LoggerFactory.getILoggerFactory();
        AppenderBase<ILoggingEvent> appender = new AppenderBase<ILoggingEvent>() {
            @Override
            protected void append(ILoggingEvent event) {
                String tag = event.getLoggerName();
                String msg = event.getFormattedMessage();
                // Maps logback levels to the sink's methods; TRACE, the only level below DEBUG,
                // falls through to v.
                switch (event.getLevel().toInt()) {
                    case Level.ERROR_INT:
                        sink.e(tag, msg);
                        break;
                    case Level.WARN_INT:
                        sink.w(tag, msg);
                        break;
                    case Level.INFO_INT:
                        sink.i(tag, msg);
                        break;
                    case Level.DEBUG_INT:
                        sink.d(tag, msg);
                        break;
                    default:
                        sink.v(tag, msg);
                        break;
                }
            }
        };
        appender.setContext(context);
        appender.start();
        // On the root logger, the appender receives every event that passes the root's level,
        // whatever logger made it.
        context.getLogger(org.slf4j.Logger.ROOT_LOGGER_NAME).addAppender(appender);
    }

    private static PatternLayoutEncoder encoder(LoggerContext context, String pattern) {
        PatternLayoutEncoder encoder = new PatternLayoutEncoder();
        encoder.setContext(context);
        encoder.setPattern(pattern);
        encoder.start();
        return encoder;
    }
}
