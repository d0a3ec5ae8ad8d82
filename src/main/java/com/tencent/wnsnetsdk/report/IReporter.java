package com.tencent.wnsnetsdk.report;

import android.os.Handler;

/**
 * What the reporter needs from its host: the app, the network and a thread to report on.
 */
public interface IReporter {
    boolean init(IHLAccLog log);

    String getPackageName();

    String getAPPLabel();

    int getNetworkType();

    int getOper();

    String getApnName();

    boolean isNetworkOK();

    Handler getSDKHandler();
}
