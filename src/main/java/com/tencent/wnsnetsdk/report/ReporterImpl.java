/*
 * Supplies reporting code with device and app facts through the IReporter interface, reading them
 * from SDKBaseInfo and ApnInfo and handing out the shared background handler. init installs the
 * given logger into HLAccLog, initializes SDKBaseInfo and always returns true.
 */
package com.tencent.wnsnetsdk.report;

import android.os.Handler;

import com.tencent.wnsnetsdk.base.os.HandlerThreadEx;
import com.tencent.wnsnetsdk.common.base.ApnInfo;
import com.tencent.wnsnetsdk.report.common.SDKBaseInfo;
import com.tencent.wnsnetsdk.report.common.utils.HLAccLog;

public class ReporterImpl implements IReporter {
    public static final String TAG = "UploadHLAccImpl";

    /**
     * One shared instance; each WNSReporter constructor calls init on it again with a new logger.
     */
    public static ReporterImpl sInstance = new ReporterImpl();

    public static ReporterImpl getInstance() {
        return sInstance;
    }

    @Override
    public boolean init(IHLAccLog log) {
        HLAccLog.setIHLAccLog(log);

        SDKBaseInfo.initSDKBaseInfo();

        return true;
    }

    @Override
    public String getPackageName() {
        return SDKBaseInfo.getBundle();
    }

    @Override
    public String getAPPLabel() {
        return SDKBaseInfo.appLabelName;
    }

    @Override
    public int getNetworkType() {
        return ApnInfo.getNetType();
    }

    @Override
    public int getOper() {
        return ApnInfo.getOperType();
    }

    @Override
    public String getApnName() {
        return ApnInfo.getDbApnName();
    }

    @Override
    public boolean isNetworkOK() {
        return ApnInfo.isNetworkOk();
    }

    /**
     * collectReport in WNSReporter posts its report building to this handler.
     */
    @Override
    public Handler getSDKHandler() {
        return HandlerThreadEx.getBackgroundHandler();
    }
}
