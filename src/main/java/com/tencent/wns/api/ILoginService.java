package com.tencent.wns.api;

import com.tencent.wns.api.data.TokenArgs;

/**
 * The app's login service, registered on an IWnsClient under WNSSDKHelper.SERVICE_LOGIN.
 */
public interface ILoginService {

    /** The token for a transfer; retryTime is 0 for the first attempt, 1 for the retry. */
    TokenArgs getLoginToken(int retryTime);

    /** Told of an auth failure (wnsCode 2299); true asks for one retry. */
    boolean onTransferAuthFail(int bizCode, int retryTime);
}
