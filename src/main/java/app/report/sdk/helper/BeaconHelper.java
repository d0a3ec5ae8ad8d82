package app.report.sdk.helper;

import android.content.Context;

/**
 * Keeps the device id (qimei) handed out by the analytics SDK and the logged-in user's id.
 */
public class BeaconHelper {

    public static String qimei;
    public static boolean debug;
    public static String uid;

    public static void init(Context context, String qimei, boolean debug) {
        BeaconHelper.qimei = qimei;
        BeaconHelper.debug = debug;
    }

    public static void setUid(String uid) {
        BeaconHelper.uid = uid;
    }
}
