/*
 * The transfer's caller implements this to receive the request's arguments together with its
 * result.
 */
package com.tencent.wns.api;

import com.tencent.wns.api.data.TransferArgs;
import com.tencent.wns.api.data.TransferResult;

/**
 * The answer to one IWnsClient.transfer.
 */
public interface ITransferCallback {

    void onTransferFinished(TransferArgs args, TransferResult result);
}
