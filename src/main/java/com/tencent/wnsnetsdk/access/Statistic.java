/*
 * Holds one report record as an array of 22 indexed values plus a concurrent string map of extra
 * fields, and turns records into URL-encoded query strings. KEY_MAP gives each index the field
 * name that format() writes. obtain() and recycle() share a singly linked free list of at most 100
 * instances through the next field, guarded by sPoolSync. recycle() clears the record before it
 * can be handed out again. A single record formats as name=value pairs. A list of records formats
 * column by column under one key= header.
 */
package com.tencent.wnsnetsdk.access;

import android.util.SparseArray;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Statistic {

    public static final String KEY_Frequency = "frequency";

    public static final String KEY_Device = "device";
    public static final String KEY_SDKVersion = "sdkversion";
    public static final String KEY_DeviceInfo = "deviceinfo";

    public static final int MAX_POOL_SIZE = 100;

    /**
     * Index-to-name table filled once in the static block. An index with no entry makes getKeyName
     * return null, and format then writes "null" as the name.
     */
    public static final SparseArray<String> KEY_MAP = new SparseArray<String>();

    public static final String getKeyName(int key) {
        return KEY_MAP.get(key);
    }

    static {

        {
            KEY_MAP.put(0, "apn");
            KEY_MAP.put(1, "stime");
            KEY_MAP.put(2, "appid");
            KEY_MAP.put(3, "releaseversion");
            KEY_MAP.put(4, "build");
            KEY_MAP.put(5, "qua");
            KEY_MAP.put(19, "runmode");
            KEY_MAP.put(20, "cipuser");
            KEY_MAP.put(21, "ldns");
        }

        {
            KEY_MAP.put(6, "dtype");
            KEY_MAP.put(7, "odetails");
        }

        {
            KEY_MAP.put(8, "test");
            KEY_MAP.put(9, "touin");
            KEY_MAP.put(10, "commandid");
            KEY_MAP.put(11, "resultcode");
            KEY_MAP.put(12, "tmcost");
        }

        {
            KEY_MAP.put(13, "reqsize");
            KEY_MAP.put(14, "rspsize");
        }

        {
            KEY_MAP.put(15, "serverip");
            KEY_MAP.put(16, "port");
        }

        {
            KEY_MAP.put(17, "detail");
            KEY_MAP.put(18, "seq");
        }
    }

    public static final int APN = 0;

    public static final int Timestamp = 1; // time is in seconds since
    // 1970

    public static final int AppId = 2;

    public static final int ReleaseVersion = 3;

    public static final int Build = 4;

    public static final int Qua = 5;

    public static final int DType = 6;

    public static final int ODetails = 7;

    public static final int Test = 8;

    public static final int ToUIN = 9;

    public static final int CommandId = 10;

    public static final int ResultCode_i = 11;

    public static final int TimeCost = 12;

    public static final int RequestSize = 13;

    public static final int ResponseSize = 14;

    public static final int ServerIP = 15;

    public static final int Port = 16;

    public static final int Detail = 17;

    public static final int Sequence = 18;

    public static final int RunMode = 19;

    public static final int ClientIP = 20;

    public static final int LDns = 21;

    public static final int KEY_COUNTS = 22;

    public Object[] values;
    public Map<String, String> mExtraMap;

    public Statistic() {
        super();
        // Sized by KEY_COUNTS, so only indices 0 to 21 can hold values.
        values = new Object[KEY_COUNTS];
        mExtraMap = new ConcurrentHashMap<String, String>();
    }

    /**
     * Locks the instance so a concurrent clear does not interleave with another clear of the same
     * record.
     */
    private void clearForRecycle() {
        synchronized (this) {
            for (int i = 0; i < values.length; i++) {
                values[i] = null;
            }

            mExtraMap.clear();
        }
    }

    public static String format(Statistic stat) {
        return format(null, stat);
    }

    /**
     * Fields that are null are skipped. When the builder already holds text, '&' is written first
     * so the new pairs continue an existing query.
     */
    public static String format(StringBuilder sb, Statistic stat) {
        if (null == sb) {
            sb = new StringBuilder();
        }

        Object[] v = stat.getValues();

        for (int i = 0, len = v.length; i < len; ++i) {
            final Object o = v[i];
            if (null != o) {
                if (sb.length() > 0) {
                    sb.append('&');
                }

                sb.append(getKeyName(i)).append('=').append(utf8encode(o));
            }
        }

        return sb.toString();
    }

    public static String format(List<Statistic> stat) {
        return format(null, stat);
    }

    /**
     * Example: A with apn=wifi and commandid=x, B with apn=4g gives
     * key=apn,commandid&1_1=wifi&2_1=4g&1_2=x&2_2=&count=2. In each pair name, the first number is
     * the record and the second is the column.
     */
    public static String format(StringBuilder sb, List<Statistic> stat) {
        int len = stat.size();

        // nothing to format
        if (len < 1) {
            // An empty list returns null. A list of one record uses the plain name=value format
            // without header or count.
            return null;
        }

        // only one statistic
        if (len == 1) {
            return format(sb, stat.get(0));
        }

        if (null == sb) {
            sb = new StringBuilder();
        }

        // collect keys that are filled
        List<Integer> keySet = new LinkedList<Integer>();

        // A column is kept if any record fills it. Records that lack it still get an entry, with
        // an empty value.
        for (int i = 0; i < KEY_COUNTS; ++i) {
            for (int j = 0; j < len; ++j) {
                if (null != stat.get(j).getValues()[i]) {
                    keySet.add(i);
                    break;
                }
            }
        }

        final int fillCount = keySet.size();
        if (fillCount < 1) {
            // All records were empty, so there is nothing to write.
            return null;
        }

        // copy to array, for random access
        Integer keys[] = new Integer[fillCount];
        keySet.toArray(keys);

        // first line holds the keys
        if (sb.length() > 0) {
            sb.append('&');
        }
        sb.append("key=");
        for (int i = 0, imax = fillCount - 1; i < imax; ++i) {
            sb.append(getKeyName(keys[i])).append(',');
        }
        sb.append(getKeyName(keys[fillCount - 1]));

        // move the following lines one by one
        for (int i = 0; i < fillCount; ++i) {
            int key = keys[i];

            // Missing values come out empty because getValue encodes null as "".
            for (int j = 0; j < len; ++j) {
                //第几条数据的第几个字段,如1_1
                sb.append('&').append(j + 1).append('_').append(i + 1).append('=')
                        .append(stat.get(j).getValue(key));
            }
        }

        // last line is for count
        sb.append("&count=").append(len);// 上报条数

        // return formated data
        return sb.toString();
    }

    /**
     * Reuses the head of the free list when there is one; otherwise allocates a new instance
     * outside the lock.
     */
    public static Statistic obtain() {
        synchronized (sPoolSync) {
            if (sPool != null) {
                Statistic instance = sPool;
                sPool = sPool.next;
                instance.next = null;
                sPoolSize--;
                return instance;
            }
        }
        return new Statistic();
    }

    /**
     * Null becomes "". URLEncoder turns spaces into '+', so "a b" becomes "a+b". If the charset is
     * rejected, the raw toString text is returned.
     */
    public static String utf8encode(Object o) {
        try {
            return null == o ? "" : URLEncoder.encode(o.toString(), "utf-8");
        } catch (UnsupportedEncodingException e) {
            return o.toString();
        }
    }

    public static final Object sPoolSync = new Object();
    public static Statistic sPool;
    public static int sPoolSize = 0;
    public Statistic next;

    public Map<String, String> getExtraMap() {
        return mExtraMap;
    }

    /**
     * Indices outside 0 to 21 yield an empty string instead of throwing.
     */
    public String getValue(int key) {
        return key >= 0 && key < values.length ? utf8encode(values[key])
                : "";
    }

    public Object[] getValues() {
        return this.values;
    }

    public void putExtraValue(String key, String value) {
        mExtraMap.put(key, value);
    }

    /**
     * Once the pool holds 100 instances, a recycled record is cleared but not kept, and is left to
     * garbage collection.
     */
    public void recycle() {
        clearForRecycle();

        synchronized (sPoolSync) {
            if (sPoolSize < MAX_POOL_SIZE) {
                next = sPool;
                sPool = this;
                sPoolSize++;
            }
        }
    }

    /**
     * Out-of-range keys are ignored without any error.
     */
    public void setValue(int key, Object value) {
        if (key >= 0 && key < values.length) {
            values[key] = value;
        }
    }

    @Override
    public String toString() {
        return "Statistic{" +
                "next=" + next +
                ", values=" + Arrays.toString(values) +
                '}';
    }
}
