/*
 * Services are registered by name, for example an ILoginService under WNSSDKHelper.SERVICE_LOGIN.
 * transfer sends the arguments and answers through an ITransferCallback.
 */
package com.tencent.wns.api;

import com.tencent.wns.api.data.TransferArgs;

/**
 * The SDK's client API, made by WNSSDKHelper.createWnsClient.
 */
public interface IWnsClient {

    boolean registerService(String name, Object service);

    void setBackgroundMode(boolean isBackground);

    void setDebugIp(String ip);

    void transfer(TransferArgs args, ITransferCallback callback);
}
