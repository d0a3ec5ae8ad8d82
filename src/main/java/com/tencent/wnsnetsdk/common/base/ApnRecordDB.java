/*
 * Caches per-network ApnRecord entries (last code and last request time) in a static map and
 * persists them as one JSON string under KEY_APN_RECORDS through Option. getApnRecord loads stored
 * records lazily when the map is empty, saveApnRecord writes the whole map back, and
 * clearApnRecord empties both; all three lock on apnMap.
 */
package com.tencent.wnsnetsdk.common.base;

import android.text.TextUtils;

import com.tencent.wnsnetsdk.data.Option;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ApnRecordDB {
    public static final String KEY_APN_RECORDS = "KEY_APN_RECORDS";
    public static Map<String, ApnRecord> apnMap = new HashMap<>();

    public static void clearApnRecord() {
        synchronized (apnMap) {
            apnMap.clear();
            // Stores an empty string so the next lazy load skips decoding.
            Option.putString(KEY_APN_RECORDS, "").commit();
        }
    }

    /**
     * Expects an object like {"apn_cmnet":{"lastCode":0,"lastReqTime":123}}; missing fields become
     * 0, entries with an empty key or a non-object value are skipped, and the caller must hold the
     * apnMap lock.
     */
    public static void decodeApnRecordJson(String apnRecordStr) throws JSONException {
        JSONObject apnRecords = new JSONObject(apnRecordStr);
        Iterator<?> iter = apnRecords.keys();
        while (iter.hasNext()) {
            String key = (String) iter.next();
            if (!TextUtils.isEmpty(key)) {
                JSONObject jsonObject = apnRecords.optJSONObject(key);
                if (jsonObject != null) {
                    ApnRecord record = new ApnRecord();
                    record.lastCode = jsonObject.optInt("lastCode");
                    record.lastReqTime = jsonObject.optLong("lastReqTime");
                    apnMap.put(key, record);
                }
            }
        }
    }

    public static ApnRecord getApnRecord(String apnName) {
        ApnRecord record;
        synchronized (apnMap) {
            // Because a miss inserts a new record below, the map is non-empty after the first
            // call, so storage is read at most once until clearApnRecord runs.
            if (apnMap.isEmpty()) {
                try {
                    String apnList = Option.getString(KEY_APN_RECORDS, "");
                    if (!apnList.isEmpty()) {
                        decodeApnRecordJson(apnList);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            record = apnMap.get(apnName);
            if (record == null) {
                // The same instance stays in the map, so changes the caller makes are picked up by
                // saveApnRecord.
                record = new ApnRecord();
                apnMap.put(apnName, record);
            }
        }
        return record;
    }

    public static void saveApnRecord() {
        synchronized (apnMap) {
            // An empty map writes nothing, so the stored value stays as it was.
            if (!apnMap.isEmpty()) {
                JSONObject j = new JSONObject();
                for (Map.Entry<String, ApnRecord> entry : apnMap.entrySet()) {
                    ApnRecord value = entry.getValue();
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("lastCode", value.lastCode);
                        jsonObject.put("lastReqTime", value.lastReqTime);
                        j.put(entry.getKey(), jsonObject);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                Option.putString(KEY_APN_RECORDS, j.toString()).commit();
            }
        }
    }
}
