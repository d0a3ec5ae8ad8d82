package com.tencent.aisee.network.response;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * Reads the fields the SDK needs out of a raw reply body in the {@link HttpResult} envelope.
 */
public class ResponseParser {

    /** The envelope as a JSON object, or null when the body is not one. */
    public static JsonObject parse(String body) {
        try {
            JsonElement element = JsonParser.parseString(body);
            return element.isJsonObject() ? element.getAsJsonObject() : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    public static boolean isSuccess(String body) {
        JsonObject o = parse(body);
        return o != null && o.has("code") && o.get("code").getAsInt() == 0;
    }

    /** The "code" of the envelope; -1 when there is none. */
    public static int getErrorCode(String body) {
        JsonObject o = parse(body);
        return o != null && o.has("code") ? o.get("code").getAsInt() : -1;
    }

    public static String getFeedbackId(String body) {
        return dataField(body, "id");
    }

    public static String getImageUrl(String body) {
        return dataField(body, "url");
    }

    public static String getVideoUrl(String body) {
        return dataField(body, "url");
    }

    public static String getVideoFileId(String body) {
        return dataField(body, "fileId");
    }

    private static String dataField(String body, String name) {
        JsonObject o = parse(body);
        if (o == null || !o.has("data") || !o.get("data").isJsonObject()) {
            return null;
        }
        JsonElement value = o.getAsJsonObject("data").get(name);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }
}
