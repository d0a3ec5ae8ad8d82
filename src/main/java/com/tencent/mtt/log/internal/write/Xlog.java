/*
 * Log appender backed by native methods. open creates the native instance lazily and tracks the
 * outcome in mState: UNTOUCHED, OPEN_SUCCESSED or OPEN_FAILED. log and flush need a positive
 * instance pointer, so they do nothing until open has succeeded. close releases the instance and
 * resets to UNTOUCHED, so a later open tries again. Most native calls are retried once after an
 * UnsatisfiedLinkError.
 */
package com.tencent.mtt.log.internal.write;

import android.text.TextUtils;

import com.tencent.mtt.log.internal.logging.InternalLogger;

/** @hide */
public class Xlog implements LogWriter.LogAppender {

    public static final String TAG = "LOGSDK_Xlog";

    public static final int LEVEL_ALL = 0;
    public static final int LEVEL_VERBOSE = LEVEL_ALL;
    public static final int LEVEL_DEBUG = 1;
    public static final int LEVEL_INFO = 2;
    public static final int LEVEL_WARNING = 3;
    public static final int LEVEL_ERROR = 4;
    public static final int LEVEL_FATAL = 5;
    public static final int LEVEL_NONE = 6;

    public static final int OPEN_SUCCESSED = 1;
    public static final int OPEN_FAILED = -1;
    public static final int UNTOUCHED = 0;

    public final String mLogFileNamePrefix;

    public final Object mXlogAppenderInitLock = new Object();
    public long mXlogInstancePtr = -1;
    /**
     * Volatile because open reads it before taking the lock.
     */
    public volatile int mState = UNTOUCHED;

    public Xlog(String outputPath) {
        mLogFileNamePrefix = outputPath;
    }

    /**
     * Only one retry; a second link error propagates to the caller.
     */
    public static void tryInit(String logPath, String namePrefix, String cachePath,
            long maxFileSize, boolean isNeedPubKey) {
        try {
            init(logPath, namePrefix, cachePath, maxFileSize, isNeedPubKey);
        } catch (UnsatisfiedLinkError e) {
            InternalLogger.exception(TAG, "tryInit, retry: ", e);
            init(logPath, namePrefix, cachePath, maxFileSize, isNeedPubKey);
        }
    }

    // 将SDK的日志等级映射为xlog的等级, 未知等级按INFO处理
    public static int getLevel(int newLevel) {
        // Example: 1 gives VERBOSE (0), 2 gives DEBUG, 4 gives WARNING, 5 gives ERROR; 3 and any
        // other value give INFO.
        int oldLevel = LEVEL_INFO;
        switch (newLevel) {
            case 1:
                oldLevel = LEVEL_VERBOSE;
                break;
            case 2:
                oldLevel = LEVEL_DEBUG;
                break;
            case 4:
                oldLevel = LEVEL_WARNING;
                break;
            case 5:
                oldLevel = LEVEL_ERROR;
                break;
            default:
                break;
        }
        return oldLevel;
    }

    @Override
    public boolean open() {
        boolean result;
        switch (mState) {
            case OPEN_FAILED:
                // A failure sticks until close resets the state.
                result = false; //不再尝试初始化
                break;
            case UNTOUCHED:
                synchronized (mXlogAppenderInitLock) {
                    // Re-checked under the lock so that only one thread creates the native
                    // instance.
                    if (mState == UNTOUCHED) {
                        result = initXlogAppender();
                    } else {
                        result = (mState == OPEN_SUCCESSED);
                    }
                }
                break;
            case OPEN_SUCCESSED: //进行过初始化
                result = true; //无需再初始化
                break;
            default:
                result = false;
                break;
        }
        return result;
    }

    /**
     * Returns true or throws; it never returns false.
     */
    private boolean initXlogAppender() {
        try {
            mXlogInstancePtr = newXlogInstance(mLogFileNamePrefix);
            mState = OPEN_SUCCESSED;
        } catch (UnsatisfiedLinkError e) {
            InternalLogger.exception(TAG, "initXlogAppender", e);
            try {
                mXlogInstancePtr = newXlogInstance(mLogFileNamePrefix);
                mState = OPEN_SUCCESSED;
            } catch (UnsatisfiedLinkError e2) {
                mState = OPEN_FAILED;
                // The state is set before rethrowing, so later open calls return false rather than
                // trying again.
                throw e2;
            }
        } catch (Throwable e) {
            mState = OPEN_FAILED;
            throw e;
        }

        return true;
    }

    @Override
    public void flush(boolean setForceFlush) {
        // A pointer of -1 means open never succeeded or close has reset it.
        if (mXlogInstancePtr <= 0) {
            InternalLogger.error(TAG, "flush, xlogger ptr is invalid: " + mXlogInstancePtr);
            return;
        }
        try {
            appenderFlush(mXlogInstancePtr, setForceFlush);
        } catch (UnsatisfiedLinkError e) {
            InternalLogger.exception(TAG, "flush", e);
            try {
                appenderFlush(mXlogInstancePtr, setForceFlush);
            } catch (UnsatisfiedLinkError e2) {
                // A second failure is swallowed, and the first exception is the one logged.
                InternalLogger.exception(TAG, "flush, failed again, ignore. ", e);
            }
        }
    }

    @Override
    public void log(int priority, String tag, int pid, int threadId,
            long logTime, long maintype, String content) {
        if (mXlogInstancePtr <= 0) {
            InternalLogger.error(TAG, "log, xlogger ptr is invalid: " + mXlogInstancePtr);
            return;
        }
        // Empty content is dropped before any native call.
        if (TextUtils.isEmpty(content)) {
            InternalLogger.warn(TAG, "log, log body is empty!");
            return;
        }
        try {
            logWrite2(mXlogInstancePtr, getLevel(priority), tag, pid, threadId, logTime, maintype, content);
        } catch (UnsatisfiedLinkError e) {
            InternalLogger.exception(TAG, "log", e);
            // Unlike flush, a second failure here propagates to the caller.
            logWrite2(mXlogInstancePtr, getLevel(priority), tag, pid, threadId, logTime, maintype, content);
        }
    }

    public void close() {
        // Release goes by name prefix, not pointer, and is attempted only after a successful open.
        if (mState == OPEN_SUCCESSED) {
            try {
                releaseXlogInstance(mLogFileNamePrefix);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        // Runs even when release throws or the appender was never opened, so open can start fresh.
        reset();
    }

    private void reset() {
        mXlogInstancePtr = -1;
        mState = UNTOUCHED;
    }

    public static native void init(String cachedir, String nameprefix,
            String pubkey, long maxSize, boolean isAutoCollectException);

    public native void setMaxFileSize(long mmapPtr, long maxFileSize);

    public static native long getXlogInstance(String nameprefix);

    public native void appenderFlush(long mmapPtr, boolean isSync);

    public static native void logWrite2(long mmapPtr, int level, String tag,
                                        int pid,
                                        int threadId, long logTime,
                                        long maintype, String log);

    public static native long newXlogInstance(String nameprefix);

    public static native void releaseXlogInstance(String nameprefix);
}
