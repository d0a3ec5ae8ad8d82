package com.tencent.wnsnetsdk.session;

import com.tencent.wnsnetsdk.common.base.ApnInfo;
import com.tencent.wnsnetsdk.common.setting.SettingQuerier;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashSet;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Session numbers, the first-connect-on-this-network check, and the picture probe that tells a
 * dead network from a dead server after every server failed.
 */
public class SessionConst {
    private static final AtomicInteger sSessionNO = new AtomicInteger(0);
    private static final HashSet<String> sSeenApns = new HashSet<>();

    public static int generateSessionNO() {
        return sSessionNO.incrementAndGet();
    }

    /**
     * True the first time a network is asked about in this process.
     */
    public static boolean isNewApn() {
        String apn = ApnInfo.getDbApnName();
        synchronized (sSeenApns) {
            return sSeenApns.add(apn == null ? "" : apn);
        }
    }

    /**
     * 0 when the picture named by the setting "CdnPicUrl" downloads, 2 when it doesn't; throws when
     * no picture is set.
     */
    public static int canDownloadPic() throws IOException {
        String url = SettingQuerier.queryString("CdnPicUrl", null);
        if (url == null || url.isEmpty()) {
            throw new IOException("no picture to probe");
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(5000);
        conn.setReadTimeout(5000);
        try {
            return conn.getResponseCode() == 200 && conn.getInputStream().read() >= 0 ? 0 : 2;
        } catch (IOException e) {
            return 2;
        } finally {
            conn.disconnect();
        }
    }
}
