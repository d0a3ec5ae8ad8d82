/*
 * Wraps call arguments and results as Android Bundles so they can cross a process boundary: every
 * typed getter and setter reads and writes one string key in the shared data Bundle. A subclass is
 * built empty and filled with setters on the sending side, then rebuilt from a received Bundle
 * through the Bundle constructor, with toBundle giving back the live Bundle. Keys that were never
 * set return Bundle defaults (null, 0 or false), so absent and zero look the same. The retry and
 * extra fields live outside the Bundle and are not carried by toBundle. SerializableMap is a
 * Serializable holder for an integer-keyed byte-array map.
 */
package com.tencent.wnsnetsdk.ipc;

import android.os.Bundle;
import android.text.TextUtils;

import com.tencent.wnsnetsdk.data.TokenInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

/**
 * 函数参数、返回值Bundle化
 */
public abstract class RemoteData {

    /**
     * The single store for every typed field; subclasses read and write it directly by key.
     */
    public Bundle data;

    /**
     * The Bundle is tied to this class's loader so the Parcelable and Serializable values stored
     * here (TokenInfo, SerializableMap) can be rebuilt when it is unparcelled.
     */
    public RemoteData() {
        this.data = new Bundle(getClass().getClassLoader());
    }

    /**
     * Sets the loader on the incoming Bundle before copying, because putAll unparcels it; without
     * this, custom Parcelable values could fail to load. This mutates the caller's Bundle, and a
     * null argument throws NullPointerException.
     */
    public RemoteData(Bundle bd) {
        this();
        bd.setClassLoader(getClass().getClassLoader());
        fromBundle(bd);
    }

    /**
     * Merges into the existing contents: keys already present are overwritten, and keys absent
     * from bd are kept.
     */
    public void fromBundle(Bundle bd) {
        data.putAll(bd);
    }

    /**
     * A single untyped slot under "def.value"; setValue replaces any previous value, and getValue
     * returns null if nothing was stored.
     */
    public Serializable getValue() {
        return data.getSerializable("def.value");
    }

    public void setValue(Serializable value) {
        data.putSerializable("def.value", value);
    }

    /**
     * Returns the backing Bundle itself, not a copy, so later setter calls still change what the
     * receiver of this Bundle sees.
     */
    public Bundle toBundle() {
        return data;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "." + data.toString();
    }

    /**
     * Local-only state: retryTime, extra and extra2 are plain fields, so they are lost when the
     * object is rebuilt from a Bundle on the other side.
     */
    public int retryTime;
    public Object extra;
    public Object extra2;

    public void setExtraRetryTime(int retryTime) {
        this.retryTime = retryTime;
    }

    public int getExtraRetryTime() {
        return retryTime;
    }

    public Object getExtra() {
        return extra;
    }

    public void setExtra(Object extra) {
        this.extra = extra;
    }

    public Object getExtra2() {
        return extra2;
    }

    public void setExtra2(Object extra2) {
        this.extra2 = extra2;
    }

    /**
     * Arguments for a command request. The retry keys (flag, count, package id, init time) travel
     * with the request, so a resend can carry its earlier attempt count and identity.
     */
    public final static class TransferArgs extends RemoteData {

        public static final String T_ANONYMOUSID = "anonymousId";
        public static final String T_BUSIDATA = "busiData";
        public static final String T_COMMAND = "command";
        public static final String T_NEEDCOMPRESS = "needCompress";
        // 超时时间
        public static final String T_TIMEOUT = "timeout";
        public static final String T_TLVFLAG = "tlvFlag";
        public static final String T_UID = "uid";

        //retryCount，retryPkgId, initTime 用于重传情况
        public static final String T_RETRYFLAG = "retryFlag";
        // 当前包之前已经重试的次数
        public static final String T_RETRYCOUNT = "retryCount";
        // 当前包的ID。
        public static final String T_RETRYPKGID = "retryPkgId";
        // 当前包的初始时间。
        public static final String T_INIT_TIME = "initTime";
        public static final String T_PRIORITY = "priority";
        public static final String T_TOKENINFO = "tokeninfo";
        public static final String T_EXTERNMAPKEY = "externMapKey";
        public static final String T_EXTERNMAPVALUE = "externMapValue";
        public static final String T_IS_MONITOR = "isMonitor";

        @SuppressWarnings("unused")
        public TransferArgs() {
            super();
        }

        @SuppressWarnings("unused")
        public TransferArgs(Bundle bd) {
            super(bd);
        }

        public String getAnonymousId() {
            return data.getString(T_ANONYMOUSID);
        }

        public byte[] getBusiData() {
            return data.getByteArray(T_BUSIDATA);
        }

        public String getCommand() {
            return data.getString(T_COMMAND);
        }

        /**
         * Rebuilds the map from two parallel lists stored by setExternMap. It returns an empty map
         * when either list is missing or their sizes differ. With duplicate keys, the later index
         * wins.
         */
        public HashMap<String, String> getExternMap() {
            HashMap<String, String> externMap = new HashMap<>();
            ArrayList<String> keys = data.getStringArrayList(T_EXTERNMAPKEY);
            ArrayList<String> values = data.getStringArrayList(T_EXTERNMAPVALUE);
            if (keys != null && values != null && keys.size() == values.size()) {
                for (int i = 0; i < keys.size(); i++) {
                    externMap.put(keys.get(i), values.get(i));
                }
            }
            return externMap;
        }

        public long getInitTime() {
            return data.getLong(T_INIT_TIME);
        }

        /**
         * Stored as a single byte; reads 0 when never set.
         */
        public byte getPriority() {
            return data.getByte(T_PRIORITY);
        }

        public int getRetryCount() {
            return data.getInt(T_RETRYCOUNT);
        }

        public int getRetryFlag() {
            return data.getInt(T_RETRYFLAG);
        }

        public long getRetryPkgId() {
            return data.getLong(T_RETRYPKGID);
        }

        /**
         * Reads 0 when never set, so callers cannot tell an explicit 0 from a missing timeout.
         */
        public int getTimeout() {
            return data.getInt(T_TIMEOUT);
        }

        /**
         * Depends on the class loader set in the constructors to rebuild the TokenInfo Parcelable.
         */
        public TokenInfo getTokenInfo() {
            return data.getParcelable(T_TOKENINFO);
        }

        public String getUid() {
            return data.getString(T_UID);
        }

        public boolean isMonitor() {
            return data.getBoolean(T_IS_MONITOR);
        }

        public boolean isNeedCompress() {
            return data.getBoolean(T_NEEDCOMPRESS);
        }

        public boolean isTlvFlag() {
            return data.getBoolean(T_TLVFLAG);
        }

        public void setAnonymousId(String anonymousId) {
            data.putString(T_ANONYMOUSID, anonymousId);
        }

        public void setBusiData(byte[] busiData) {
            data.putByteArray(T_BUSIDATA, busiData);
        }

        public void setCommand(String command) {
            data.putString(T_COMMAND, command);
        }

        /**
         * Flattens the map into two index-aligned string lists, because Bundle has no string-map
         * type. Entries with a null or empty key or value are dropped; for example, {a=1, b=""}
         * stores keys [a] and values [1]. List order follows the HashMap's iteration order.
         */
        public void setExternMap(HashMap<String, String> externMap) {
            if (externMap == null || externMap.isEmpty()) {
                return;
            }

            ArrayList<String> keys = new ArrayList<>();
            ArrayList<String> values = new ArrayList<>();
            Iterator<Entry<String, String>> iter = externMap.entrySet().iterator();
            Entry entry;
            String key;
            String value;
            while (iter.hasNext()) {
                entry = iter.next();
                key = (String) entry.getKey();
                value = (String) entry.getValue();
                if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                    keys.add(key);
                    values.add(value);
                }
            }

            // If nothing survives filtering, nothing is written, so any lists from an earlier call
            // stay in place.
            if (!keys.isEmpty() && keys.size() == values.size()) {
                data.putStringArrayList(T_EXTERNMAPKEY, keys);
                data.putStringArrayList(T_EXTERNMAPVALUE, values);
            }
        }

        public void setInitTime(long initTime) {
            data.putLong(T_INIT_TIME, initTime);
        }

        public void setIsMonitor(boolean isMonitor) {
            data.putBoolean(T_IS_MONITOR, isMonitor);
        }

        public void setNeedCompress(boolean needCompress) {
            data.putBoolean(T_NEEDCOMPRESS, needCompress);
        }

        public void setPriority(byte priority) {
            data.putByte(T_PRIORITY, priority);
        }

        public void setRetryCount(int retryCount) {
            data.putInt(T_RETRYCOUNT, retryCount);
        }

        public void setRetryFlag(int retryFlag) {
            data.putInt(T_RETRYFLAG, retryFlag);
        }

        public void setRetryPkgId(long retryPkgId) {
            data.putLong(T_RETRYPKGID, retryPkgId);
        }

        public void setTimeout(int timeout) {
            data.putInt(T_TIMEOUT, timeout);
        }

        public void setTlvFlag(boolean tlvFlag) {
            data.putBoolean(T_TLVFLAG, tlvFlag);
        }

        public void setTokenInfo(TokenInfo tokenInfo) {
            data.putParcelable(T_TOKENINFO, tokenInfo);
        }

        public void setUid(String uid) {
            data.putString(T_UID, uid);
        }

        /**
         * Logs only whether busiData is present, not its bytes, keeping the output short for large
         * payloads.
         */
        @Override
        public String toString() {
            return "TransferArgs [" +
                    "uid=" + getUid() +
                    ", command=" + getCommand() +
                    ", needCompress=" + isNeedCompress() +
                    ", timeout=" + getTimeout() +
                    ", retryFlag=" + getRetryFlag() +
                    ", retryCount=" + getRetryCount() +
                    ", retryPkgId=" + getRetryPkgId() +
                    ", isTlv=" + isTlvFlag() +
                    ",priority=" + getPriority() +
                    ",anonymousId=" + getAnonymousId() +
                    ", bizData=" + (getBusiData() != null) +
                    " ,tokeninfo=" + (getTokenInfo() != null ? getTokenInfo().toString() : "null") +
                    "]" +
                    ", initTime=" + getInitTime() +
                    ",isMonitor:" + isMonitor();
        }
    }

    /**
     * Result of a command request. The tlv and hasNext flags drive the return value of the
     * callbacks' onRemoteCallback; wnsCode also carries timeout codes and the 528 fallback set
     * there.
     */
    public final static class TransferResult extends RemoteData {

        public static final String T_ACC_COST = "accCost";
        public static final String T_BIZBUFFER = "bizBuffer";
        public static final String T_BIZCODE = "bizCode";
        public static final String T_BIZMSG = "bizMsg";
        public static final String T_HASNEXT = "hasNext";
        public static final String T_TLV = "tlv";
        public static final String T_WNSCODE = "wnsCode";
        public static final String T_SVR_IP = "svrIp";
        public static final String T_RUN_MODE = "runMode";

        @SuppressWarnings("unused")
        public TransferResult() {
            super();
        }

        @SuppressWarnings("unused")
        public TransferResult(Bundle bd) {
            super(bd);
        }

        public int getAccCost() {
            return data.getInt(T_ACC_COST);
        }

        public byte[] getBizBuffer() {
            return data.getByteArray(T_BIZBUFFER);
        }

        public int getBizCode() {
            return data.getInt(T_BIZCODE);
        }

        public String getBizMsg() {
            return data.getString(T_BIZMSG);
        }

        public int getRunMode() {
            return data.getInt(T_RUN_MODE);
        }

        public String getSvrIp() {
            return data.getString(T_SVR_IP);
        }

        public int getWnsCode() {
            return data.getInt(T_WNSCODE);
        }

        /**
         * Only consulted by the callbacks when isTlv is true.
         */
        public boolean isHasNext() {
            return data.getBoolean(T_HASNEXT);
        }

        public boolean isTlv() {
            return data.getBoolean(T_TLV);
        }

        public void setAccCost(int accCost) {
            data.putInt(T_ACC_COST, accCost);
        }

        public void setBizBuffer(byte[] bizBuffer) {
            data.putByteArray(T_BIZBUFFER, bizBuffer);
        }

        public void setBizCode(int bizCode) {
            data.putInt(T_BIZCODE, bizCode);
        }

        public void setBizMsg(String bizMsg) {
            data.putString(T_BIZMSG, bizMsg);
        }

        public void setHasNext(boolean hasNext) {
            data.putBoolean(T_HASNEXT, hasNext);
        }

        public void setRunMode(int runMode) {
            data.putInt(T_RUN_MODE, runMode);
        }

        public void setSvrIp(String svrIp) {
            data.putString(T_SVR_IP, svrIp);
        }

        public void setTlv(boolean tlv) {
            data.putBoolean(T_TLV, tlv);
        }

        public void setWnsCode(int wnsCode) {
            data.putInt(T_WNSCODE, wnsCode);
        }

        /**
         * Prints the buffer's length instead of its contents; bufSize stays 0 when the buffer is
         * null.
         */
        @Override
        public String toString() {
            byte[] bufferBytes = getBizBuffer();
            long bufSize = 0;
            if (bufferBytes != null) {
                bufSize = bufferBytes.length;
            }
            return "TransferResult [" +
                    "wnsCode=" + getWnsCode() +
                    ", bizCode=" + getBizCode() +
                    ", bizMsg=" + getBizMsg() +
                    ", bizBuffer=" + (bufferBytes != null) +
                    ", isTlv=" + isTlv() +
                    ", hasNext=" + isHasNext() +
                    ", bizBufferLen=" + bufSize +
                    ", svrIp:" + getSvrIp() +
                    ", accCost:" + getAccCost() +
                    ", runMode:" + getRunMode() +
                    "]";
        }

    }

    /**
     * Arguments for a log report. Its extern map uses the same key names and the same two-list
     * encoding as TransferArgs.
     */
    public final static class ReportLogArgs extends RemoteData {

        public static final String T_CATEGORY = "category";
        public static final String T_CONTENT = "content";
        public static final String T_ENDTIME = "endtime";
        public static final String T_STARTTIME = "starttime";
        public static final String T_EXTERNMAPKEY = "externMapKey";
        public static final String T_EXTERNMAPVALUE = "externMapValue";
        public static final String T_INFO = "info";
        public static final String T_TITLE = "title";
        public static final String T_UID = "uid";

        @SuppressWarnings("unused")
        public ReportLogArgs() {
            super();
        }

        @SuppressWarnings("unused")
        public ReportLogArgs(Bundle bd) {
            super(bd);
        }

        public String getCategory() {
            return data.getString(T_CATEGORY);
        }

        public String getContent() {
            return data.getString(T_CONTENT);
        }

        public long getEndTime() {
            return data.getLong(T_ENDTIME);
        }

        /**
         * Same decoding as TransferArgs.getExternMap: an empty map when the lists are missing or
         * uneven, and the last value wins for a duplicate key.
         */
        public HashMap<String, String> getExternMap() {
            HashMap<String, String> externMap = new HashMap<>();
            ArrayList<String> keys = data.getStringArrayList(T_EXTERNMAPKEY);
            ArrayList<String> values = data.getStringArrayList(T_EXTERNMAPVALUE);
            if (keys != null && values != null && keys.size() == values.size()) {
                for (int i = 0; i < keys.size(); i++) {
                    externMap.put(keys.get(i), values.get(i));
                }
            }
            return externMap;
        }

        public String getInfo() {
            return data.getString(T_INFO);
        }

        public long getStartTime() {
            return data.getLong(T_STARTTIME);
        }

        public String getTitle() {
            return data.getString(T_TITLE);
        }

        public String getUid() {
            return data.getString(T_UID);
        }

        public void setCategory(String category) {
            data.putString(T_CATEGORY, category);
        }

        public void setContent(String content) {
            data.putString(T_CONTENT, content);
        }

        public void setEndTime(long endtime) {
            data.putLong(T_ENDTIME, endtime);
        }

        /**
         * Same filtering as TransferArgs.setExternMap: empty or null keys and values are skipped,
         * and nothing is written when none remain.
         */
        public void setExternMap(HashMap<String, String> externMap) {
            if (externMap == null || externMap.isEmpty()) {
                return;
            }

            ArrayList<String> keys = new ArrayList<>();
            ArrayList<String> values = new ArrayList<>();
            Iterator<Entry<String, String>> iter = externMap.entrySet().iterator();
            Entry entry;
            String key;
            String value;
            while (iter.hasNext()) {
                entry = iter.next();
                key = (String) entry.getKey();
                value = (String) entry.getValue();
                if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                    keys.add(key);
                    values.add(value);
                }
            }

            if (!keys.isEmpty() && keys.size() == values.size()) {
                data.putStringArrayList(T_EXTERNMAPKEY, keys);
                data.putStringArrayList(T_EXTERNMAPVALUE, values);
            }
        }

        public void setInfo(String info) {
            data.putString(T_INFO, info);
        }

        public void setStartTime(long startTime) {
            data.putLong(T_STARTTIME, startTime);
        }

        public void setTitle(String title) {
            data.putString(T_TITLE, title);
        }

        public void setUid(String uid) {
            data.putString(T_UID, uid);
        }

        /**
         * The time fields print as raw longs, and read 0 when unset.
         */
        @Override
        public String toString() {
            return "ReportLogArgs [" +
                    "uid=" + getUid() +
                    ", title=" + getTitle() +
                    ", content=" + getContent() +
                    ", starttime=" + getStartTime() +
                    ", endtime=" + getEndTime() +
                    "]";
        }

    }

    /**
     * Arguments for push registration, holding user identity, scene, enable flag and four
     * separately keyed ID strings.
     */
    public final static class PushRegArgs extends RemoteData {

        public static final String T_DEVICEID = "deviceId";
        public static final String T_ISANONY = "isAnony";
        public static final String T_PushFlag = "pushFlag";
        public static final String T_PushEnable = "pushEnable";
        public static final String T_SCENE = "scene";
        public static final String T_UID = "uid";
        public static final String T_TokenInfo = "tokenInfo";
        public static final String T_VIVOID = "vivoId";
        public static final String T_XIAOMIID = "xiaomiId";
        public static final String T_HUAWEIID = "huaweiId";
        public static final String T_OPPOID = "oppoId";

        @SuppressWarnings("unused")
        public PushRegArgs() {
            super();
        }

        @SuppressWarnings("unused")
        public PushRegArgs(Bundle bd) {
            super(bd);
        }

        public String getDeviceId() {
            return data.getString(T_DEVICEID);
        }

        public String getHuaweiId() {
            return data.getString(T_HUAWEIID);
        }

        public boolean getIsAnony() {
            return data.getBoolean(T_ISANONY);
        }

        public String getOppoId() {
            return data.getString(T_OPPOID);
        }

        public boolean getPushEnable() {
            return data.getBoolean(T_PushEnable);
        }

        public int getPushFlag() {
            return data.getInt(T_PushFlag);
        }

        public int getScene() {
            return data.getInt(T_SCENE);
        }

        /**
         * Reads the TokenInfo stored by setTokenInfo under T_TokenInfo, which is a different key
         * string from the one TransferArgs uses.
         */
        public TokenInfo getTokenArgs() {
            return data.getParcelable(T_TokenInfo);
        }

        public String getUid() {
            return data.getString(T_UID);
        }

        public String getVivoId() {
            return data.getString(T_VIVOID);
        }

        public String getXiaomiId() {
            return data.getString(T_XIAOMIID);
        }

        public void setDeviceId(String deviceId) {
            data.putString(T_DEVICEID, deviceId);
        }

        public void setHuaweiId(String huaweiId) {
            data.putString(T_HUAWEIID, huaweiId);
        }

        public void setIsAnony(boolean isAnony) {
            data.putBoolean(T_ISANONY, isAnony);
        }

        public void setOppoId(String oppoId) {
            data.putString(T_OPPOID, oppoId);
        }

        public void setPushEnable(boolean pushEnable) {
            data.putBoolean(T_PushEnable, pushEnable);
        }

        public void setPushFlag(int pushFlag) {
            data.putInt(T_PushFlag, pushFlag);
        }

        public void setScene(int scene) {
            data.putInt(T_SCENE, scene);
        }

        public void setTokenInfo(TokenInfo tokenArgs) {
            data.putParcelable(T_TokenInfo, tokenArgs);
        }

        public void setUid(String uid) {
            data.putString(T_UID, uid);
        }

        public void setVivoId(String vivoId) {
            data.putString(T_VIVOID, vivoId);
        }

        public void setXiaomiId(String xiaomiId) {
            data.putString(T_XIAOMIID, xiaomiId);
        }

        /**
         * The ID strings and the token are left out of the log text.
         */
        @Override
        public String toString() {
            return "PushReqArgs ["
                    + "uid="
                    + getUid()
                    + " ,isAnony="
                    + getIsAnony()
                    + " ,scene="
                    + getScene()
                    + " pushEnable:"
                    + getPushEnable()
                    + " pushFlag:"
                    + getPushFlag()
                    + " deviceId:"
                    + getDeviceId()
                    + "]";
        }

    }

    /**
     * Push registration result. The wnsCode accessors use the key "resultCode", not "wnsCode" as
     * in TransferResult.
     */
    public final static class PushRegResult extends RemoteData {

        public static final String T_BIZCODE = "bizCode";
        public static final String T_DEVICE_ID = "deviceId";
        public static final String T_RESULTMSG = "resultMsg";
        public static final String T_WNSCODE = "resultCode";

        @SuppressWarnings("unused")
        public PushRegResult() {
            super();
        }

        @SuppressWarnings("unused")
        public PushRegResult(Bundle bd) {
            super(bd);
        }

        /**
         * The stored int is widened to long on return.
         */
        public long getBizCode() {
            return data.getInt(T_BIZCODE);
        }

        public String getDeviceId() {
            return data.getString(T_DEVICE_ID);
        }

        public String getResultMsg() {
            return data.getString(T_RESULTMSG);
        }

        /**
         * Widened to long like getBizCode. PushRegCallback.onTimeout stores its timeout code
         * through setWNSCode.
         */
        public long getWNSCode() {
            return data.getInt(T_WNSCODE);
        }

        public void setBizCode(int bizCode) {
            data.putInt(T_BIZCODE, bizCode);
        }

        public void setDeviceId(String deviceId) {
            data.putString(T_DEVICE_ID, deviceId);
        }

        public void setResultMsg(String resultMsg) {
            data.putString(T_RESULTMSG, resultMsg);
        }

        public void setWNSCode(int wnsCode) {
            data.putInt(T_WNSCODE, wnsCode);
        }

        @Override
        public String toString() {
            return "PushRegResult ["
                    + "wnsCode="
                    + getWNSCode()
                    + " bizCode="
                    + getBizCode()
                    + " ,deviceId:"
                    + getDeviceId()
                    + " ,resultMsg="
                    + getResultMsg()
                    + "]";
        }

    }

    /*
     * 使用了Map<Integer, byte[]>进行IPC通信
     */
    public static class SerializableMap implements Serializable {

        public Map<Integer, byte[]> map;

        public Map<Integer, byte[]> getMap() {
            return map;
        }

        public void setMap(Map<Integer, byte[]> map) {
            this.map = map;
        }

    }

    /**
     * Arguments for a reset request; every flag reads false and the uid reads null when unset.
     */
    public final static class ResetArgs extends RemoteData {

        public static final String T_ISANONY = "isAnony";
        public static final String T_TELLSERVER = "tellServer";
        public static final String T_UID = "uid";
        public static final String T_ISRESET_ALL = "isResetAll";

        public ResetArgs() {
            super();
        }

        public ResetArgs(Bundle bd) {
            super(bd);
        }

        public boolean getIsAnony() {
            return data.getBoolean(T_ISANONY);
        }

        public boolean getIsResetAll() {
            return data.getBoolean(T_ISRESET_ALL);
        }

        public boolean getTellServer() {
            return data.getBoolean(T_TELLSERVER);
        }

        public String getUid() {
            return data.getString(T_UID);
        }

        public void setIsAnony(boolean isAnony) {
            data.putBoolean(T_ISANONY, isAnony);
        }

        public void setIsResetAll(boolean isResetAll) {
            data.putBoolean(T_ISRESET_ALL, isResetAll);
        }

        public void setTellServer(boolean tellServer) {
            data.putBoolean(T_TELLSERVER, tellServer);
        }

        public void setUid(String uid) {
            data.putString(T_UID, uid);
        }

        @Override
        public String toString() {
            return "ResetArgs ["
                    + "uid="
                    + getUid()
                    + ",isAnony:"
                    + getIsAnony()
                    + " ,tellServer:"
                    + getTellServer()
                    + "]";
        }

    }

}
