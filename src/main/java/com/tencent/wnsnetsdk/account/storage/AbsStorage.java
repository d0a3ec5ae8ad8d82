/*
 * One abstract store behind four kinds of records. Pushes are read and deleted per uin, optionally
 * by time. Certificates and PSK tickets are listed as a whole and deleted by row id. Schedules are
 * keyed by network name and a number: ScheInfoDB passes its appId where these signatures name
 * runVer. Inserts and saves return a long, and bulk deletes return an int.
 */
package com.tencent.wnsnetsdk.account.storage;

import com.tencent.wnsnetsdk.data.CertInfo;
import com.tencent.wnsnetsdk.data.PushData;
import com.tencent.wnsnetsdk.data.SecurityInfo;

import java.util.List;

/**
 * What the SDK keeps on the device: pushes, verify certificates, schedules and PSK tickets.
 */
public abstract class AbsStorage {
    public abstract long addPushData(long uin, PushData pushData, byte pppType);

    public abstract void destroy();

    public abstract int clearAllCertInfo();

    public abstract PushData[] getAllPushData(long uin);

    public abstract List<CertInfo> queryAllCertInfo();

    /**
     * ScheInfoDB passes the app id as runVer and its ttl as timeout.
     */
    public abstract byte[] queryScheInfo(String apnName, int runVer, long timeout);

    public abstract long saveCertInfo(CertInfo certInfo);

    public abstract long saveScheInfo(String apnName, int runVer, byte[] result);

    public abstract int clearAllScheInfo();

    /**
     * exceptAppId is passed through from ScheInfoDB.clearScheInfo unchanged.
     */
    public abstract int clearScheInfo(long timeout, int exceptAppId);

    /**
     * Takes the row id of a stored certificate, as removing a single certificate goes by row.
     */
    public abstract boolean delCertInfoById(long rowId);

    public abstract long insertPSK(SecurityInfo securityInfo);

    public abstract List<SecurityInfo> getAllPSKData();

    public abstract List<SecurityInfo> getPSKDataByTime(long createTime, long validTime);

    public abstract int delAllPSKData();

    public abstract boolean delPSKById(long rowId);

    /**
     * Both times come from the caller. The rule that decides which rows have expired belongs to
     * the implementation.
     */
    public abstract int delExpirePSK(long currentTime, long validTime);

    public abstract PushData[] getPushDataByTime(long uin, long time);

    public abstract int delOldPushDataByTime(long uin, long time);

    public abstract int delExpiredPush(long uin, long time);
}
