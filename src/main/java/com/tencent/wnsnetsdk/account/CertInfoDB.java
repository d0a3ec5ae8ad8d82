/*
 * Keeps an in-memory map from certificate version to DER public-key bytes, used to verify
 * handshakes, and tracks which stored versions are master and backup. initCertInfo and
 * reloadCertInfo rebuild the map from storage through updateCertInfo under the class lock, while
 * queryCertInfo reads it without that lock through the concurrent map. getVersionList and
 * getHandshakeVersionList report the tracked versions. After any update, entry 0 holds
 * NORMAL_VERIFY_KEY and serves as the fallback for versions that are not in the map.
 */
package com.tencent.wnsnetsdk.account;

import android.util.Base64;

import com.tencent.wnsnetsdk.base.util.StrUtils;
import com.tencent.wnsnetsdk.data.CertInfo;
import com.tencent.wnsnetsdk.log.WnsLogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CertInfoDB extends WNSDB {
    public static final String TAG = "CertInfoDB";
    public static final int INIT_CERT_HANDSHAKE_VERSION = 0;

    public static Map<Integer, byte[]> mCertInfoDB = new ConcurrentHashMap();
    // 调试环境校验公钥(DER). Placeholder: the public key of the replacement access server
    // (stubs/java, AccessServer), not of a real server
    public static short DEBUG_VERIFY_KEY[] = {
            48, 89, 48, 19, 6, 7, 42, 134, 72, 206, 61, 2, 1, 6, 8, 42, 134, 72, 206, 61,
            3, 1, 7, 3, 66, 0, 4, 242, 121, 135, 32, 238, 188, 142, 43, 246, 253, 36, 92, 102,
            227, 240, 181, 93, 201, 240, 175, 206, 214, 37, 98, 94, 233, 237, 33, 254, 181, 157, 14, 37,
            95, 25, 66, 19, 166, 200, 62, 182, 84, 106, 11, 12, 169, 11, 73, 236, 31, 1, 221, 47,
            96, 213, 195, 3, 178, 193, 47, 69, 104, 161, 183};
    // 获取证书失败时使用的正式环境校验公钥(DER)，此处为占位值，需填入实际公钥
    public static short NORMAL_VERIFY_KEY[] = {};
    public static int mMasterVersion = 0;
    public static int mBackupVersion = 0;

    /**
     * With useDefaultConfig the result is "[0]". Otherwise master 5 with backup 3 gives "[5,3]",
     * and master 5 with backup 5 or higher gives "[5]".
     */
    public static String getHandshakeVersionList(boolean useDefaultConfig) {
        return useDefaultConfig ? ("[" + INIT_CERT_HANDSHAKE_VERSION + "]") : ((mMasterVersion > mBackupVersion) ? ("[" + mMasterVersion + "," + mBackupVersion + "]") : ("[" + mMasterVersion + "]"));
    }

    //将证书版本化后，返回版本列表
    public static List<Integer> getVersionList() {
        List<Integer> l = new ArrayList<>();
        // Backup is listed only when it is older than master, the same rule
        // getHandshakeVersionList applies.
        if (mMasterVersion > mBackupVersion) {
            l.add(mMasterVersion);
            l.add(mBackupVersion);
        } else {
            l.add(mMasterVersion);
        }
        return l;
    }

    public static void initCertInfo() {
        synchronized (CertInfoDB.class) {
            updateCertInfo(true);
        }
    }

    public static void reloadCertInfo() {
        synchronized (CertInfoDB.class) {
            updateCertInfo(false);
        }
    }

    public static List<CertInfo> queryAllCertInfo() {
        synchronized (CertInfoDB.class) {
            return getStorage().queryAllCertInfo();
        }
    }

    /**
     * The debug key skips the map entirely. Otherwise a version of 0 or below is read as 0. A
     * version absent from the map, say 7 when only 0 and 5 are loaded, falls back to entry 0,
     * which is null if no update has run yet.
     */
    public static byte[] queryCertInfo(int certVersion, boolean useDefaultConfig) {
        if (useDefaultConfig)
            return StrUtils.shortArrayToByteArray(DEBUG_VERIFY_KEY);
        if (certVersion <= 0) {
            certVersion = 0;
        }
        byte[] certInfo = mCertInfoDB.get(certVersion);
        if (certInfo == null) {
            certInfo = mCertInfoDB.get(0);
        }
        return certInfo;
    }

    /**
     * Callers hold the CertInfoDB class lock, as initCertInfo and reloadCertInfo do. The row at
     * index 0 becomes master and the row at index 1 becomes backup, each only if its version is
     * above 0, so storage row order decides which is which. On reload, rows after the second are
     * ignored. On init, later rows older than the backup are deleted from storage. Master and
     * backup keep their earlier values when storage returns no rows.
     */
    public static void updateCertInfo(boolean isInitCertHandshake) {
        if (isInitCertHandshake) {
            // Only init empties the map, so a reload keeps versions loaded earlier even if they
            // are gone from storage.
            mCertInfoDB.clear();
        }
        mCertInfoDB.put(0, StrUtils.shortArrayToByteArray(NORMAL_VERIFY_KEY));
        List<CertInfo> certInfos = getStorage().queryAllCertInfo();
        if (certInfos != null && !certInfos.isEmpty()) {
            for (int i = 0; i < certInfos.size(); i++) {
                CertInfo certInfo = certInfos.get(i);
                int version = certInfo.getVersion();

                if (i == 0 && version > 0) {
                    mCertInfoDB.put(version, Base64.decode(certInfo.getBase64Cert(), Base64.DEFAULT));
                    mMasterVersion = version;
                } else if (i == 1 && version > 0) {
                    mCertInfoDB.put(version, Base64.decode(certInfo.getBase64Cert(), Base64.DEFAULT));
                    mBackupVersion = version;
                } else {
                    if (!isInitCertHandshake && i > 1) {
                        break;
                    }
                    if (isInitCertHandshake && version < mBackupVersion) {
                        //清除比备份版本旧的证书
                        WnsLogUtils.w(TAG, "delete cert version:" + version);
                        getStorage().delCertInfoById(certInfo.getId());
                    }
                }
            }
            WnsLogUtils.d(TAG, "updateCertInfo:isDelete:" + isInitCertHandshake + " masterVersion:" + mMasterVersion + " backupVersion:" + mBackupVersion);
        }
    }

    public static long saveCertInfo(CertInfo certInfo) {
        synchronized (CertInfoDB.class) {
            return getStorage().saveCertInfo(certInfo);
        }
    }

    public static int clearAllCertInfo() {
        synchronized (CertInfoDB.class) {
            return getStorage().clearAllCertInfo();
        }
    }
}
