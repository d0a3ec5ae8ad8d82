/*
 * Caches the OAID and the old-format QIMEI read from the BeaconReport singleton in static fields.
 * Each getter returns the cached value when it is non-empty; otherwise it asks the SDK again and
 * stores "" on an exception or a null QIMEI, so a failed read is retried on the next call.
 */
package app.beacon;

import android.text.TextUtils;

import com.tencent.beacon.event.open.BeaconReport;
import com.tencent.beacon.qimei.Qimei;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BeaconUtils {

    public static final Logger logger = LoggerFactory.getLogger("BeaconUtils");

    public static String oaid;
    public static String qimei;

    public static String getOaid() {
        if (!TextUtils.isEmpty(oaid)) return oaid;
        try {
            oaid = BeaconReport.getInstance().getOAID();
        } catch (Exception e) {
            oaid = "";
            logger.info("取 OAID 时 出现异常{}", e.getMessage());
        }
        return oaid;
    }

    public static String getQimei2() {
        if (!TextUtils.isEmpty(qimei)) return qimei;
        try {
            Qimei tempQimei = BeaconReport.getInstance().getQimei();
            if (tempQimei != null) {
                qimei = tempQimei.getQimeiOld();
            } else {
                qimei = "";
            }
        } catch (Exception e) {
            qimei = "";
            logger.info("取 QIMEI 时 出现异常{}", e.getMessage());
        }
        return qimei;
    }

}
