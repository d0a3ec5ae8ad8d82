/*
 * Wraps a WnsClient behind the IWnsClient interface. globalInit sets up the shared Global state
 * and records whether this is the main process. createWnsClient, transfer, setBackgroundMode and
 * setDebugIp each check that flag before doing anything. A transfer is built in doTransfer, sent
 * through the WnsClient, and answered in remoteTransferCallback. The callback either hands the
 * result to the caller's ITransferCallback or, when the registered ILoginService accepts wns code
 * 2299, sends the same request once more, using the original args, callback and retry count
 * carried inside the IPC args.
 */
package com.tencent.wns.api;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.wns.api.data.GlobalInitArgs;
import com.tencent.wns.api.data.TokenArgs;
import com.tencent.wns.api.data.TransferArgs;
import com.tencent.wns.api.data.TransferResult;
import com.tencent.wns.api.data.WnsClientConfig;
import com.tencent.wnsnetsdk.base.BaseLibException;
import com.tencent.wnsnetsdk.base.Global;
import com.tencent.wnsnetsdk.base.GlobalInitParam;
import com.tencent.wnsnetsdk.base.util.ProcessUtils;
import com.tencent.wnsnetsdk.client.WnsClient;
import com.tencent.wnsnetsdk.data.Client;
import com.tencent.wnsnetsdk.data.TokenInfo;
import com.tencent.wnsnetsdk.ipc.RemoteCallback;
import com.tencent.wnsnetsdk.ipc.RemoteData;

import java.io.File;
import java.util.Map;

public class WNSSDKHelper implements  IWnsClient{

    /**
     * The only name registerService accepts, and the object must also implement ILoginService.
     */
    public static final String SERVICE_LOGIN = "ILoginService";
    public WnsClient          mWnsClient;
    public ILoginService      mILoginService;
    /**
     * Written only by globalInit, so it stays false until then and every main-process check throws
     * if globalInit has not run first.
     */
    public static boolean     gIsMainProcess = false;

    /**
     * Must run before createWnsClient. The host interface given to Global returns null or 0 for
     * every query and does nothing for every action.
     */
    public static void globalInit(Context context, GlobalInitArgs args){
        GlobalInitParam param = new GlobalInitParam(args.wnsAccDomain);

        Global.init(context, new Global.HostInterface() {
            @Override
            public Global.AbstractZZReport getZZReport() {
                return null;
            }

            @Override
            public File getWnsLogPath() {
                return null;
            }

            @Override
            public int getVersionCode() {
                return 0;
            }

            @Override
            public String getVersionName() {
                return null;
            }

            @Override
            public Map<String, String> getBusiDeviceinfos() {
                return null;
            }

            @Override
            public void setCrashReportUserID(String userId) {

            }

            @Override
            public int getForegroundNotiIcon() {
                return 0;
            }

            @Override
            public void showDialog(final String title, final String content) {

            }

            @Override
            public void mailLog(String subject, String extraContent) {

            }

        }, param);

        gIsMainProcess = ProcessUtils.isMainProcess(context);
    }

    /**
     * Throws BaseLibException outside the main process, and also when globalInit has not been
     * called yet.
     */
    public static IWnsClient createWnsClient(WnsClientConfig config){
        if (!gIsMainProcess) throw new BaseLibException("createWnsClient API can only be access in main process");
        return new WNSSDKHelper(config);
    }

    /**
     * Copies the config into a Client and starts the WnsClient service at once, so the helper can
     * transfer as soon as it is constructed.
     */
    public WNSSDKHelper(WnsClientConfig config) {
        Client client = new Client();
        client.setAppId(config.appId);
        client.setBuild(config.buildNumber);
        client.setQUA(config.qua);
        client.setVersion(config.version);
        client.setRelease(config.releaseVersion);

        mWnsClient = new WnsClient(client);
        mWnsClient.startService();
    }

    @Override
    public boolean registerService(String name, Object service) {
        // An empty or null name and a null service give false rather than an exception.
        if (TextUtils.isEmpty(name)) return false;
        if (service == null) return false;
        // A second successful registration replaces the earlier login service.
        if (name.equals(SERVICE_LOGIN)) {
            if (service instanceof ILoginService){
                mILoginService = (ILoginService)service;
                return true;
            }
            return false;
        }
        return false;
    }

    @Override
    public void setBackgroundMode(boolean isBackground) {
        if (!gIsMainProcess) throw new BaseLibException("setBackgroundMode API can only be access in main process");
        mWnsClient.setBackgroundMode(isBackground);
    }

    @Override
    public void setDebugIp(String ip) {
        if (!gIsMainProcess) throw new BaseLibException("setDebugIp API can only be access in main process");
        mWnsClient.setDebugIp(ip);
    }

    /**
     * extraTimes counts retries already made: 0 from transfer, 1 from the auth-failure retry. It
     * is passed to getLoginToken and stored on the IPC args so the callback can read it back.
     */
    private void doTransfer(final TransferArgs args, final ITransferCallback callback, int extraTimes){
        RemoteData.TransferArgs ipcArgs = new RemoteData.TransferArgs();
        TokenInfo tokenInfo = null;
        // An explicit token on the args wins, and the login service is asked only when none is
        // given. If both are absent, the request goes without a token.
        if (args.getTokenArgs() != null) {
            tokenInfo = new TokenInfo(args.getTokenArgs().getTokenType(), args.getTokenArgs().getToken(), args.getTokenArgs().getOpenId(), false);
        }else{
            if (mILoginService != null){
                TokenArgs tokenArgs = mILoginService.getLoginToken(extraTimes);
                if (tokenArgs != null){
                    tokenInfo = new TokenInfo(tokenArgs.getTokenType(), tokenArgs.getToken(), tokenArgs.getOpenId(), false);
                }
            }
        }
        if (tokenInfo != null){
            ipcArgs.setTokenInfo(tokenInfo);
        }
        if (args.isAnony()){
            // The numeric uid is sent as its decimal string, for example 10001 becomes "10001", in
            // the anonymous id or the uid field depending on isAnony.
            ipcArgs.setAnonymousId("" + args.getUid());
        }else{
            ipcArgs.setUid("" + args.getUid());
        }
        ipcArgs.setCommand(args.getCommand());
        ipcArgs.setNeedCompress(args.isNeedCompress());
        ipcArgs.setTimeout(args.getTimeout());
        ipcArgs.setPriority(args.getPriority());
        ipcArgs.setBusiData(args.getBusiData());
        // A null or empty map is left unset.
        if (args.getExternMap() != null && !args.getExternMap().isEmpty()){
            ipcArgs.setExternMap(args.getExternMap());
        }
        // The callback reads these three values back and casts extra to TransferArgs and extra2 to
        // ITransferCallback, so they must keep these types.
        ipcArgs.setExtra(args);
        ipcArgs.setExtra2(callback);
        ipcArgs.setExtraRetryTime(extraTimes);

        if (args.isAnony()){
            mWnsClient.transferAnonymous(ipcArgs, remoteTransferCallback);
        }else{
            mWnsClient.transfer(ipcArgs, remoteTransferCallback);
        }
    }

    /**
     * One instance serves every transfer on this helper; per-request state comes only from the
     * returned args.
     */
    public RemoteCallback.TransferCallback remoteTransferCallback = new RemoteCallback.TransferCallback() {
        @Override
        public void onTransferFinished(RemoteData.TransferArgs args, RemoteData.TransferResult callbackResult) {
            TransferArgs oriArgs = (TransferArgs) args.getExtra();
            // Trace: the first send has retry time 0, and a 2299 result that onTransferAuthFail
            // accepts calls doTransfer with 1. If that also returns 2299, the retry time is 1, so
            // the result goes to the caller. onTransferAuthFail is still called on that second
            // failure, because it is evaluated before the retry-time check. Explicit tokenArgs on
            // the original args are reused unchanged on the retry.
            if (callbackResult.getWnsCode() == 2299
                    && mILoginService != null && mILoginService.onTransferAuthFail(callbackResult.getBizCode(), args.getExtraRetryTime()) && args.getExtraRetryTime() == 0) {
                // retry once when the login service accepts the auth failure
                ITransferCallback transferCallback = (ITransferCallback) args.getExtra2();
                doTransfer(oriArgs, transferCallback, args.getExtraRetryTime() + 1);
            } else {
                // Only the code, business code, buffer and message are copied into the caller's
                // result.
                TransferResult result = new TransferResult();
                result.setWnsCode(callbackResult.getWnsCode());
                result.setBizCode(callbackResult.getBizCode());
                result.setBizBuffer(callbackResult.getBizBuffer());
                result.setBizMsg(callbackResult.getBizMsg());

                ((ITransferCallback) args.getExtra2()).onTransferFinished(oriArgs, result);
            }
        }
    };

    @Override
    public void transfer(TransferArgs args, ITransferCallback callback){
        // Every request starts with a retry count of 0.
        if (!gIsMainProcess) throw new BaseLibException("transfer API can only be access in main process");
        doTransfer(args, callback, 0);
    }

    /**
     * Reports the flag set by globalInit, which is false before it runs.
     */
    public static boolean isMainProcess(){
        return gIsMainProcess;
    }
}
