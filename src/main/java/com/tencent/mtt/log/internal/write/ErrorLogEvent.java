/*
 * Error event whose payload is an ErrorInfo. Its key joins business and error code, so events with
 * the same pair share one key. Duplicates are folded into the first one, which raises the repeat
 * count and records the duplicate's creation time. The JSON form adds a summary text only after at
 * least one merge.
 */
package com.tencent.mtt.log.internal.write;

import android.text.TextUtils;

import com.tencent.mtt.log.internal.logging.InternalLogger;
import com.tencent.mtt.log.utils.Preconditions;

import org.json.JSONObject;

/**
 * 错误日志
 * @hide
 */

public class ErrorLogEvent extends LogEvent {

    public final String category;

    public ErrorLogEvent(String business, String category, int errCode, String errMsg) {
        super(new ErrorInfo(business, errCode, errMsg));
        this.category = category;
    }

    @Override
    public String getPrefix() {
        return "ErrorLog_";
    }

    @Override
    public String getKey() {
        // Example: business "pay" and code 3 give "ErrorLog_pay_3"; the message text is not part
        // of the key.
        return "ErrorLog_" + ((ErrorInfo) payload).business + "_" + ((ErrorInfo) payload).errorCode;
    }

    @Override
    public String buildLogContent() {
        // The thread id is read when this is formatted, so it is the calling thread, not the
        // thread that created the event.
        return new LogEntryFormatter(((ErrorInfo) payload).createdAt, 5,
                ((ErrorInfo) payload).business, category, Thread.currentThread().getId(), payload,
                ((ErrorInfo) payload).repeatCount).format();
    }

    public void merge(ErrorLogEvent dupLog) {
        ((ErrorInfo) payload).merge((ErrorInfo) dupLog.payload);
    }

    public static boolean isErrorLogType(String type) {
        // Null or empty input returns false.
        return !TextUtils.isEmpty(type) && type.startsWith("ErrorLog_");
    }

    public static class ErrorInfo implements JsonSerializable {

        public final String business;
        public final int errorCode;
        public final String errorMsg;
        public int repeatCount = 1;
        public final long createdAt = System.currentTimeMillis(); //区分被合并的先后顺序
        /**
         * Stays -1 until a merge sets it to the merged event's creation time.
         */
        public long lastTimestamp = -1;

        public ErrorInfo(String business, int errorCode, String errorMsg) {
            this.business = (String) Preconditions.checkNotNull(business);
            this.errorCode = errorCode;
            // A 1500-character message keeps its first 1000 characters, and the warning logs 1500.
            if (errorMsg != null && errorMsg.length() > 1000) {
                this.errorMsg = errorMsg.substring(0, 1000);
                InternalLogger.warn("LOGSDK_ErrorInfo", "ErrorInfo, msg length exceeded! " + errorMsg.length());
            } else {
                this.errorMsg = errorMsg;
            }
        }

        @Override
        public String toJson() {
            // Returned as is if building the JSON throws.
            String result = "BAD_JSON_CONTENT";
            try {
                JSONObject jsonObj = new JSONObject();
                jsonObj.put("business", business);
                jsonObj.put("errorCode", errorCode);
                // Example: createdAt 1000, lastTimestamp 4000 and repeatCount 3 give a note saying
                // 3 occurrences within the last 3000 ms.
                if (repeatCount > 1 && lastTimestamp > 0) {
                    jsonObj.put("ext", "最近" + (lastTimestamp - createdAt) + "毫秒共发生了" + repeatCount + "次该类异常，已将信息合并.");
                }
                jsonObj.put("errorMsg", errorMsg);
                result = jsonObj.toString();
            } catch (Exception e) {
            }
            return result;
        }

        public void merge(ErrorInfo info) {
            // Each of these three cases only logs and leaves the count and timestamp unchanged.
            if (info == null) {
                InternalLogger.error("LOGSDK_ErrorInfo", "reduce, errorInfo cant be null!");
            } else if (!TextUtils.equals(business, info.business)) {
                InternalLogger.error("LOGSDK_ErrorInfo", "reduce, business not match! " + business);
            } else if (errorCode != info.errorCode) {
                InternalLogger.error("LOGSDK_ErrorInfo", "reduce, errorCode not match! " + errorCode);
            } else {
                //合并两个事件, 只累计次数并记录最近发生日志的时间
                repeatCount++;
                // Uses the duplicate's creation time, so lastTimestamp tracks the latest merged
                // event.
                lastTimestamp = info.createdAt;
            }
        }
    }
}
