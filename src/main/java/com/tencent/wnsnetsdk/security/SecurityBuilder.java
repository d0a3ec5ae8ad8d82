/*
 * Runs one client-side secure session on top of a native crypto library. It either resumes with a
 * stored pre-shared key (0-RTT) or does a full key exchange (1-RTT), then wraps outgoing handshake
 * and application data and unwraps the server's replies. Callers pass outgoing messages to encrypt
 * and incoming ones to decrypt or decryptWithTag, and both dispatch on the volatile state field.
 * Every transition goes through setSecurityState, which notifies the listener and deletes a stored
 * key whose 0-RTT attempt did not complete. The native handle is created in the constructor and
 * closed in finalize, and a session ticket received in a 1-RTT reply is encrypted and saved
 * through SecurityInfoDB so a later builder can resume with it.
 */
package com.tencent.wnsnetsdk.security;

import com.tencent.wnsnetsdk.account.CertInfoDB;
import com.tencent.wnsnetsdk.account.SecurityInfoDB;
import com.tencent.wnsnetsdk.data.SecurityInfo;
import com.tencent.wnsnetsdk.log.WnsLogUtils;
import com.tencent.wnsnetsdk.security.data.HandshakeNativeData;
import com.tencent.wnsnetsdk.security.data.SecurityNativeData;
import com.tencent.wnsnetsdk.security.jce.AppJCEData;
import com.tencent.wnsnetsdk.security.jce.HandshakeJCEData;
import com.tencent.wnsnetsdk.security.jce.SessionTicketJCEData;

public class SecurityBuilder implements ISecurityBuilder
{
    public static final String TAG = "SecurityBuilder";
    /**
     * Native calls report success with this value, and any other return is treated as failure.
     */
    public static final int ERROR_NATIVE_OK = 0;
    /**
     * Cipher level for handshake payloads and tag-mode decryption; stored PSKs are protected under
     * level 10000 instead, and received application data uses the level sent by the server.
     */
    public static final int LEVEL_CIPH = 0;

    /**
     * Handle returned by nativeCreateSecurityHandle and passed as the first argument to every
     * native call; it stays 0 when the library is not loaded, and finalize checks for that before
     * closing.
     */
    public long nativeRef = 0;

    /*
     * 注意这里所有变量都要进行初始化，不进行so加载是不能进行后面的操作的
     */
    public static volatile boolean sIsLoad = false;

    // 当发现debug环境证书验证不一致时（有失败），临时把debug环境当成普通环境使用
    public static volatile boolean sVerifyDebugErrorBefore = false;

    /**
     * Volatile so that canUsePSK and the other readers see the latest state without holding a
     * lock; it is written only in setSecurityState.
     */
    public volatile SecurityState state = SecurityState.STATE_INIT;
    /**
     * Stored key chosen in check0RTTKey when it is valid. It supplies the ticket for the 0-RTT
     * hello and the encrypted PSK for setPSKToNative, and checkIfClearCurrentPSK deletes it from
     * the store when the 0-RTT path is abandoned.
     */
    public SecurityInfo cacheSecurityInfo = null;

    /** 基于0RTT模型去进行协商会话密钥 **/
    public static enum SecurityState {
        STATE_INIT, // 第一次进行连接的时候用户需要基于原有的模式来进行会话密钥协商，获取到sessionTicket，pskPassword之类的安全信息
        STATE_0RTT_Handshake, // 第一步先判断本地是否有之前的会话密钥协商信息，有的情况下说明有可能可以进行psk方式，否则要重走握手流程
        STATE_0RTT_Handshake_Wait, // 如果基于本地的协商信息，0RTT方式加密协商握手消息，在等待server响应情况下，此时需要关注是进行psk解密还是用非psk解密，这个状态就是针对哪种模式后续等待
        STATE_0RTT_Data, // 进行0RTT后，此时得到服务端响应，后续数据都是基于之前的状态来进行处理了
        STATE_1RTT_Handshake, // 本地没有psk，直接使用1RTT的方式进行协商会话密钥，成功后进入客户端可以发数据的情况, 协商成功后直接进行1RTT_Wait状态
        STATE_1RTT_Handshake_Wait, // 发送握手后进入该状态，等待服务端握手回包后，会处理回包，基于会话密钥方式进行接收解密，此时进入STATE_1RTT_Data状态
        STATE_1RTT_Data, // 握手最终成功后，或者进行0RTT的psk解密数据成功后进入此状态
        STATE_End; // 一次会话密钥协商的结束状态
    }

    /**
     * Random bytes from nativeGeneratePubKey, kept from the 1-RTT hello so that processVerifyData
     * can rebuild the signed data from the client's own value.
     */
    public byte[] clientRandom = null;
    public ISecurityStateListener mSecurityStateListener = null;
    /**
     * May be forced to false in the constructor after an earlier debug verification failure. When
     * it is false, certificate lookups use the normal set, and certificate update callbacks only
     * fire when it is false.
     */
    public boolean mIsDebug = false;


    /**
     * Loads the native library and the stored key and certificate data once per process, then
     * creates this session's native handle and picks the starting handshake state.
     */
    public SecurityBuilder(byte[] securityParam, ISecurityStateListener listener, boolean isDebug) {
        // Holding the class lock means only one builder loads the library and runs the one-time
        // database loads; loadLib locks the same monitor and can re-enter it. If loading fails,
        // the next builder tries again.
        synchronized (SecurityBuilder.class) {
            if (!sIsLoad) {
                sIsLoad = loadLib();
                if (sIsLoad) {
                    // 加载so后先进行sessionTicket信息的管理类的加载
                    boolean success = SecurityInfoDB.loadSecurityInfoFromDB();
                    CertInfoDB.initCertInfo();
                    WnsLogUtils.d(TAG, "load securityInfoFromDB:" + success);
                }
            }
        }

        // When the library is unavailable no native handle is created, so nativeRef stays 0 and
        // every public entry point returns an error.
        if (sIsLoad) {
            this.mIsDebug = isDebug;
            if (mIsDebug && sVerifyDebugErrorBefore) {// 针对debug环境，如果出现过一次错误，那么就认为是环境不对，直接使用一阶段环境运行
                WnsLogUtils.d(TAG, "debug env has hit error, just use normal certificates");
                mIsDebug = false;
            }
            // Version 0 asks for the default certificate of the chosen environment;
            // processVerifyData can later swap in a server-announced version.
            byte[] certInfo = CertInfoDB.queryCertInfo(0, mIsDebug);
            nativeRef = nativeCreateSecurityHandle(LEVEL_CIPH , certInfo, securityParam);
            // The listener is set before check0RTTKey so that the first transition, from INIT to a
            // handshake state, is reported to it.
            mSecurityStateListener = listener;
            WnsLogUtils.d(TAG, "init nativeRef:" + nativeRef);
            check0RTTKey();// 初始化后开始进行状态变更
        } else {
            // The listener has not been assigned on this path, so this move to End is not
            // reported.
            setSecurityState(SecurityState.STATE_End);
        }
    }

    /**
     * Native entry points. Each one takes nativeRef, and the decrypt and encrypt results are
     * checked by SecurityUtils before use.
     */
    public native long nativeCreateSecurityHandle(int level, byte[] certInfo, byte[] param);
    public native SecurityNativeData nativeEncrypt(long nativeRef, SecurityNativeData data);
    public native SecurityNativeData nativeDecrypt(long nativeRef, SecurityNativeData data);
    public native HandshakeNativeData nativeGeneratePubKey(long nativeRef);
    public native int nativeOnRecvServerPubKey(long nativeRef, HandshakeNativeData vData);
    public native int nativeVerifyData(long nativeRef, byte[] encryptData, byte[] handshakeInfo);
    public native int nativeUpdateVerifyKey(long nativeRef, byte[] certInfo);
    public native int nativeClose(long nativeRef);
    public native int nativeSetPSK(long nativeRef, byte[] encodePsk, byte[] encodePskIv, byte[] encodePskAdd);

    public native byte[] nativeGetPSK(long nativeRef);
    public native byte[] nativeSignData(long nativeRef, byte[] encryptData, byte[] encodePsk);

    /**
     * Picks 0-RTT only when the stored key passes checkSecurityInfoValid, and caches that key for
     * the later hello and PSK steps. Without a valid stored key, cacheSecurityInfo stays null and
     * the session starts with 1-RTT.
     */
    private void check0RTTKey() {
        SecurityInfo key = SecurityInfoDB.getSecurityInfo();
        SecurityState finalState;
        if(SecurityUtils.checkSecurityInfoValid(key)) {
            // 本地存在有效的key信息，进入0RTT状态
            finalState = SecurityState.STATE_0RTT_Handshake;
            cacheSecurityInfo = key;
        } else {
            finalState = SecurityState.STATE_1RTT_Handshake;// 本地不存在有效的key信息，走1RTT握手
        }
        setSecurityState(finalState);
    }

    /**
     * The listener receives the old and new states before the field changes.
     * checkIfClearCurrentPSK also needs the old value, so the assignment has to come last.
     */
    private void setSecurityState(SecurityState next) {
        WnsLogUtils.d(TAG, "securityState: old:" + state + " -->" + next);
        if (mSecurityStateListener != null) {
            mSecurityStateListener.onChangeSecurityState(state,next);
        }

        checkIfClearCurrentPSK(state, next);

        this.state = next;
    }

    /**
     * 判断需要进行清理PSK操作，加载SecurityInfoDB配置中
     * @param last
     * @param curr
     */
    private void checkIfClearCurrentPSK(SecurityState last, SecurityState curr) {
        // Deletes the cached key whenever 0-RTT does not advance in order. For example,
        // 0RTT_Handshake to 1RTT_Handshake (the PSK could not be set) or 0RTT_Handshake_Wait to
        // End (the server reply failed) both delete it. 0RTT_Handshake to 0RTT_Handshake_Wait, and
        // Wait to 0RTT_Data, keep it.
        boolean isNeedClear = false;
        if (last == SecurityState.STATE_0RTT_Handshake
                && curr != SecurityState.STATE_0RTT_Handshake_Wait) {
            isNeedClear = true;
        }

        if (last == SecurityState.STATE_0RTT_Handshake_Wait
                && curr != SecurityState.STATE_0RTT_Data) {
            isNeedClear = true;
        }

        // cacheSecurityInfo is null on the 1-RTT-only path, so those transitions never touch the
        // store.
        if (isNeedClear && cacheSecurityInfo != null) {
            WnsLogUtils.d(TAG, "clear current psk as 0RTT state not invalid, clear:" + cacheSecurityInfo);
            SecurityInfoDB.delSecurityInfo(cacheSecurityInfo);
        }
    }

    /**
     * Releases the native handle when the object is collected. Any Throwable from logging or
     * nativeClose is swallowed, so finalization does not propagate errors.
     */
    @Override
    public void finalize() {
        try {
            WnsLogUtils.d(TAG, "finalize, nativeRef:" + nativeRef);
            if (nativeRef != 0) {
                nativeClose(nativeRef);
            }
        } catch (Throwable throwable) {
        }
    }

    /**
     * Returns the cached result once loading has succeeded; after a failure, each later call tries
     * System.loadLibrary again.
     */
    public static synchronized boolean loadLib() {
        if (sIsLoad == true) {
            return sIsLoad;
        }
        try {
            System.loadLibrary("wnscrypt");
            sIsLoad = true;
        } catch(UnsatisfiedLinkError error) {
            WnsLogUtils.e(TAG, "System.loadLibrary UnsatisfiedLinkError failed", error);
            sIsLoad = false;
        } catch(Throwable error) {
            WnsLogUtils.e(TAG, "System.loadLibrary failed, throw", error);
            sIsLoad = false;
        }
        return sIsLoad;
    }

    public long getNativeRef() {
        return nativeRef;
    }

    /**
     * Handshake commands go to processSendHandshake whatever the state. Application data is
     * encrypted with the PSK while 0-RTT is waiting or established, without it in 1RTT_Data, and
     * rejected in any other state.
     */
    @Override
    public SecurityNativeData encrypt(SecurityNativeData data) {
        if (!sIsLoad) {
            WnsLogUtils.e(TAG, "fail to call encrypt while not load so");
            return SecurityUtils.createSecurityNativeDataWithErrorCode(709);
        }
        if (!SecurityUtils.checkDataValid(data)) {
            WnsLogUtils.e(TAG, "fail to call encrypt while data == null");
            return SecurityUtils.createSecurityNativeDataWithErrorCode(710);
        }

        // 握手消息处理handshake
        if(data.isConsultCmd) {
            return processSendHandshake(data);
        }

        // In 0RTT_Handshake_Wait the client may already send application data under the PSK before
        // the server has answered the hello; this is what makes the exchange zero round trip.
        if (state == SecurityState.STATE_0RTT_Handshake_Wait) {
            return processEncryptData(data, true);
        } else if (state == SecurityState.STATE_0RTT_Data) {
            return processEncryptData(data, true);
        } else if (state == SecurityState.STATE_1RTT_Data) {
            return processEncryptData(data, false);
        } else {
            WnsLogUtils.e(TAG, "fail to call encrypt while in invalid state:" + state);
            // 当前并不是处于发送应用数据的状态
            // 这种情况下丢弃这次包，让上一层去重连
            return SecurityUtils.createSecurityNativeDataWithErrorCode(701);
        }
    }

    /**
     * The first reply received in a wait state is treated as the server hello, which also carries
     * application data. Later replies are decrypted as plain application data, using the PSK or
     * not according to the data state.
     */
    @Override
    public SecurityNativeData decrypt(SecurityNativeData data) {
        if (!sIsLoad) {
            WnsLogUtils.e(TAG, "fail to call decrypt while not load so");
            return SecurityUtils.createSecurityNativeDataWithErrorCode(709);
        }
        // 解析jce数据出错
        if (!SecurityUtils.checkJceDataValid(data)) {
            WnsLogUtils.e(TAG, "fail to call decrypt while data == null");
            return SecurityUtils.createSecurityNativeDataWithErrorCode(710);
        }
        if (state == SecurityState.STATE_0RTT_Handshake_Wait) {
            return processRecv0RTTHandshake(data);
        } else if (state == SecurityState.STATE_1RTT_Handshake_Wait) {
            return processRecv1RTTHandshake(data);
        } else if (state == SecurityState.STATE_0RTT_Data) {
            return processRecvAppData(data, true);
        } else if (state == SecurityState.STATE_1RTT_Data) {
            return processRecvAppData(data, false);
        } else {
            WnsLogUtils.e(TAG, "fail to call decrypt while in invalid state:" + state);
            // 当前并不是处于接收应用数据的状态
            // 这种情况下丢弃这次包，让上一层去重连
            return SecurityUtils.createSecurityNativeDataWithErrorCode(701);
        }
    }

    /**
     * For 0-RTT, the stored PSK must first be decrypted and loaded into the native handle. If that
     * fails, the state drops to 1RTT_Handshake, which deletes the cached key, and a full key
     * exchange is sent instead in the same call.
     */
    private SecurityNativeData processSendHandshake(SecurityNativeData data) {
        SecurityNativeData nativeData = null;
        switch (state) {
            case STATE_0RTT_Handshake:
                if (setPSKToNative()) {
                    nativeData = processSend0RTTHandshake(data);
                } else {
                    // 进入1RTT状态
                    setSecurityState(SecurityState.STATE_1RTT_Handshake);
                    nativeData = processSend1RTTHandshake(data);
                }
                break;
            case STATE_1RTT_Handshake:
                nativeData = processSend1RTTHandshake(data);
                break;
            default:
                WnsLogUtils.e(TAG, "invalid state[" + state + "] when hit consultCmd");
                nativeData = SecurityUtils.createSecurityNativeDataWithErrorCode(701);
                break;
        }
        return nativeData;
    }

    /**
     * 进行简单的rpc发送, 因为发送和收发数据是耦合在一起的，因此在发送的时候会进入WaitState的状态等待发送
     *
     * @param data
     * @return
     */
    private SecurityNativeData processSend0RTTHandshake(SecurityNativeData data) {
        SecurityInfo securityInfo = cacheSecurityInfo;
        boolean isValid = SecurityUtils.checkSecurityInfoValid(securityInfo);
        if (!isValid) {
            setSecurityState(SecurityState.STATE_End);// 本地准备的时候不合法也去直接进入结束点，算本次连接有问题吧
            return SecurityUtils.createSecurityNativeDataWithErrorCode(708);
        }
        // The handshake payload itself is encrypted under the PSK, and the resulting tag travels
        // inside the ClientHello so the server can check it.
        data.usePSK = true;// 设置即将使用PSK进行数据处理
        data = nativeEncrypt(nativeRef, data);
        boolean valid = SecurityUtils.checkTagValid(data);
        if (!valid) {
            setSecurityState(SecurityState.STATE_End);
            return SecurityUtils.createSecurityNativeDataWithErrorCode(702);// 发送数据出错，算本次连接有问题吧
        }
        // A resume hello carries only the stored ticket and the tag. Random, cipher type, curve
        // and key share are left empty because no key exchange takes place.
        data.jceData = SecurityJCEHelper.makeClientHello(null, 0, 0,
                null, securityInfo.getTicket(), data.getTag(), mIsDebug);// 注意clientRandom为空
        setSecurityState(SecurityState.STATE_0RTT_Handshake_Wait);
        return data;
    }

    /**
     * Asks the native side for a fresh key pair and sends a ClientHello with the random, cipher
     * type, curve group and public key, with no ticket. A null result, a nonzero code, or a
     * missing random or key ends the session.
     */
    private SecurityNativeData processSend1RTTHandshake(SecurityNativeData data) {

        HandshakeNativeData nativeData = nativeGeneratePubKey(nativeRef);
        if (nativeData == null) {
            WnsLogUtils.e(TAG, "process1RTTHandshake#nativeGeneratePubKey handshakeNativeData == null");
            setSecurityState(SecurityState.STATE_End);
            return SecurityUtils.createSecurityNativeDataWithErrorCode(705);// 产生公钥失败，算本次连接有问题吧
        }
        if (nativeData.retCode != 0
                || nativeData.random == null || nativeData.exchangeKey == null) {
            WnsLogUtils.e(TAG, "process1RTTHandshake#nativeGeneratePubKey retCode = " + nativeData.retCode);
            setSecurityState(SecurityState.STATE_End);
            return SecurityUtils.createSecurityNativeDataWithErrorCode(705);// 产生公钥失败，算本次连接有问题吧
        }
        // Kept for processVerifyData, which signs over this value rather than anything taken from
        // the server reply.
        clientRandom = nativeData.random;
        data.setJceData(SecurityJCEHelper.makeClientHello(nativeData.random, nativeData.ciphType, nativeData.cruvGroup,
                nativeData.exchangeKey, null, null, mIsDebug));// 使用1RTT的方式创建一个安全模型, 因为之前没有发送，肯定要带上随机数
        setSecurityState(SecurityState.STATE_1RTT_Handshake_Wait);
        return data;
    }

    /**
     * Decodes the server hello, checks it for 0-RTT, and decrypts the application data carried
     * with it under the PSK. On success the session enters 0RTT_Data, which keeps the stored key;
     * any failure goes to End, which deletes it.
     */
    private SecurityNativeData processRecv0RTTHandshake(SecurityNativeData data) {
        HandshakeJCEData clientJceData = SecurityJCEHelper.decodeServerHello(data.jceData);
        if (clientJceData == null) {
            WnsLogUtils.e(TAG, "fail to processRecv0RTTHandshake, try to reset current session");
            setSecurityState(SecurityState.STATE_End);
            return SecurityUtils.createSecurityNativeDataWithErrorCode(707);
        }

        if (!SecurityUtils.checkHandshakeJCEDataFor0RTTValid(clientJceData)) {
            setSecurityState(SecurityState.STATE_End);
            if (clientJceData.retCode != 0) {
                // A nonzero server retCode is handed back as the error code itself; a zero code
                // with an invalid reply gets the generic handshake error.
                return SecurityUtils.createSecurityNativeDataWithErrorCode(clientJceData.retCode);// 直接返回原始的错误码
            }
            return SecurityUtils.createSecurityNativeDataWithErrorCode(707);// 握手回包有问题，算本次连接有问题吧
        }

        // Entry 4 of the tag list belongs to the application data in the reply; the 1-RTT path
        // reads the same index.
        byte[] tag = clientJceData.encryptTag.get(4);// 取出0RTT下的tag进行解析数据
        data.setUsePSK(true);
        data.setTag(tag);
        SecurityNativeData realAppData = nativeDecrypt(nativeRef, data);
        boolean valid = SecurityUtils.checkDataValid(realAppData);
        if (!valid) {
            WnsLogUtils.e(TAG, "processRecv0RTTHandshake# fail to nativeDecrypt");
            setSecurityState(SecurityState.STATE_End);
            return SecurityUtils.createSecurityNativeDataWithErrorCode(703);// native解密失败 算本次连接有问题吧
        }

        setSecurityState(SecurityState.STATE_0RTT_Data);
        return realAppData;
    }

    /**
     * Full handshake reply. It handles certificate notices, passes the server key share to the
     * native side, verifies the server signature, stores the session ticket, and finally decrypts
     * the bundled application data. Every failing step except the ticket step ends the session.
     */
    private SecurityNativeData processRecv1RTTHandshake(SecurityNativeData data) {
        HandshakeJCEData clientJceData = SecurityJCEHelper.decodeServerHello(data.jceData);
        if (clientJceData == null) {
            WnsLogUtils.e(TAG, "fail to processRecv1RTTHandshake, just reset current session");
            setSecurityState(SecurityState.STATE_End);
            return SecurityUtils.createSecurityNativeDataWithErrorCode(707);// 握手回包为空了，算本次连接有问题吧
        }

        // Runs before the validity check because it rewrites retCode 2821 to 0. If the check then
        // fails, the caller gets the generic error instead of 2821, while 2820 is left in place
        // and would be returned as is.
        parseForCertUpdate(clientJceData);

        if (!SecurityUtils.checkHandshakeJCEDataFor1RTTValid(clientJceData)) {
            WnsLogUtils.e(TAG, "fail to processRecv1RTTHandshake, just reset current session");
            setSecurityState(SecurityState.STATE_End);
            if (clientJceData.retCode != 0) {
                return SecurityUtils.createSecurityNativeDataWithErrorCode(clientJceData.retCode);// 直接返回原始的错误码
            }else {
                return SecurityUtils.createSecurityNativeDataWithErrorCode(707);// 返回服务器状态回包错误
            }
        }

        // The native side is told this is the client end and receives the server's cipher type,
        // curve, key share and random. All the non-PSK decryptions below come after this call.
        HandshakeNativeData ioData = new HandshakeNativeData(
                ERROR_NATIVE_OK, clientJceData.cipherType, clientJceData.cruvGroup,
                clientJceData.keyShare, clientJceData.random, ERROR_NATIVE_OK);
        ioData.isClient = true;
        int nativeCode = nativeOnRecvServerPubKey(nativeRef, ioData);
        if (nativeCode != ERROR_NATIVE_OK) {
            setSecurityState(SecurityState.STATE_End);
            WnsLogUtils.e(TAG, "fail to processRecv1RTTHandshake while call nativeOnRecvServerPubKey ret:" + nativeCode);
            return SecurityUtils.createSecurityNativeDataWithErrorCode(706);// 接收服务的公钥失败，算本次连接有问题吧
        }

        byte[] sKey = clientJceData.keyShare;
        // Tag entry 1 belongs to the encrypted certificate verify block, and the random and key
        // share passed here are the ones from the server hello.
        boolean verifyOk = processVerifyData(clientJceData.encryptCertificateVerify,
                clientJceData.encryptTag.get(1),
                data.getSeq(),
                clientJceData.random,
                sKey, clientJceData.curCertVersion);
        if (!verifyOk) {
            setSecurityState(SecurityState.STATE_End);
            WnsLogUtils.e(TAG, "fail to processRecv1RTTHandshake while not verifyData");
            return SecurityUtils.createSecurityNativeDataWithErrorCode(704);// 校验失败，算本次连接有问题吧
        }
        // A ticket that fails to decrypt or decode is skipped quietly and does not fail the
        // handshake; the next connection simply cannot resume.
        processSessionTicket(clientJceData.encryptSessionTicket,
                clientJceData.encryptTag.get(2),
                data.getSeq());

        SecurityNativeData realAppData = decryptData(data.data,
                clientJceData.encryptTag.get(4),
                LEVEL_CIPH, data.getSeq(), false);
        boolean valid = SecurityUtils.checkDataValid(realAppData);

        if (!valid) {
            setSecurityState(SecurityState.STATE_End);
            WnsLogUtils.e(TAG, "fail to processRecv1RTTHandshake while realAppData is null");
            return SecurityUtils.createSecurityNativeDataWithErrorCode(703);// native解密失败 算本次连接有问题吧
        }
        setSecurityState(SecurityState.STATE_1RTT_Data);
        return realAppData;
    }

    /**
     * Handles the two certificate notices the server can send. Code 2821 (an update is available)
     * is cleared to 0 so it does not count as an error. Code 2820 (a forced update) is left as is.
     * In both cases the listener is told only when the server gives a positive version and the
     * session is not in debug mode.
     */
    private void parseForCertUpdate(HandshakeJCEData data) {
        // 2821: 证书可以更新
        if (2821 == data.retCode) {
            data.retCode = 0;
            WnsLogUtils.d(TAG, "parseForCertUpdate retCode == WNS_CODE_HANDSHAKE_ERROR_CERT_CAN_UPDATE, updateVersion:" + data.updateVersion);

            if (data.updateVersion > 0) {
                if (mSecurityStateListener != null && !mIsDebug) {
                    mSecurityStateListener.onCertNeedUpdate(data.updateVersion,
                            2821);
                }
            }
        }

        // 2820: 证书需要强制更新
        if (2820 == data.retCode) {
            WnsLogUtils.d(TAG, "parseForCertUpdate retCode == WNS_CODE_HANDSHAKE_ERROR_CERT_FORCE_UPDATE,force to updateVersion:" + data.updateVersion);
            if (data.updateVersion > 0) {
                if (mSecurityStateListener != null && !mIsDebug) {
                    mSecurityStateListener.onCertNeedUpdate(data.updateVersion, 2820);
                }
            }
        }
    }

    /**
     * Decrypts the server's signature block and checks it against clientRandom, then the server
     * random, then the server key share. The outcome also sets or clears the process-wide debug
     * fallback flag.
     */
    private boolean processVerifyData(byte[] encryptVerifyData, byte[] verifyTag, int seq, byte[] cRandom, byte[] pubKey, int curCertVersion) {
        SecurityNativeData verifyData = decryptData(encryptVerifyData, verifyTag, LEVEL_CIPH, seq, false);
        boolean valid = SecurityUtils.checkDataValid(verifyData);
        if (!valid) {
            return false;
        }
        byte[] cVerifyData = verifyData.getData();

        // For example, lengths of 32, 32 and 65 give a 129-byte buffer, with the server random at
        // offset 32 and the key share at offset 64.
        byte[] signData = new byte[clientRandom.length + cRandom.length + pubKey.length];
        System.arraycopy(clientRandom, 0, signData, 0, clientRandom.length);// 交换的都是之前保存的明文数据，不是接收的临时数据
        System.arraycopy(cRandom, 0, signData, clientRandom.length, cRandom.length);
        System.arraycopy(pubKey, 0, signData, clientRandom.length + cRandom.length, pubKey.length);

        // 服务器有下发新版本
        if (curCertVersion > 0) {
            // A positive curCertVersion replaces the verify key with that stored certificate
            // before checking. If the replacement fails, the method returns false without touching
            // the debug flag.
            int ret = nativeUpdateVerifyKey(nativeRef, CertInfoDB.queryCertInfo(curCertVersion, mIsDebug));
            if (ret != 0){
                WnsLogUtils.e(TAG, "Fail to call nativeUpdateVerifyKey, ret:" + ret);
                return false;
            }
        }

        int ret = nativeVerifyData(nativeRef, cVerifyData, signData);
        if (ret != 0){
            // A failure while using debug certificates makes later builders fall back to normal
            // certificates; any success clears the flag, so the next debug builder tries debug
            // certificates again.
            if (mIsDebug) {
                WnsLogUtils.w(TAG, "In debug ip, try to fallback verify with normal certificates");
                sVerifyDebugErrorBefore = true;
            }
        } else {
            sVerifyDebugErrorBefore = false;
        }

        return ret == 0;
    }

    /**
     * 处理会话sessionTicket，缓存到本地下次连接方便操作，并且写入到数据库中
     *
     * @param encryptTicket
     * @param nVerifyTag
     * @param seq
     */
    private void processSessionTicket(byte[] encryptTicket, byte[] nVerifyTag, int seq) {
        // Decrypts the ticket with tag entry 2, records its lifetime, and saves the native side's
        // current PSK, encrypted, together with the ticket, IV and additional data. A failure at
        // any step returns without saving.
        SecurityNativeData ticketData = decryptData(encryptTicket, nVerifyTag, LEVEL_CIPH, seq, false);
        boolean valid = SecurityUtils.checkDataValid(ticketData);
        if (!valid) {
            return;
        }
        SessionTicketJCEData sessionTicketJCEData = SecurityJCEHelper.decodeSessionTicket(ticketData.data);
        // 对解析的ticket验证数据合法性后，直接设置到内部，然后设置到数据库
        if (sessionTicketJCEData == null) {
            return;
        }

        long createTime = System.currentTimeMillis();
        // The lifetime is in seconds; for example, a lifeTime of 3600 puts expireTime 3,600,000 ms
        // after createTime.
        long expireTime = createTime + sessionTicketJCEData.lifeTime * 1000;
        WnsLogUtils.d(TAG, "processSessionTicket when expireTime:" + expireTime
                + " lifeTime:" + sessionTicketJCEData.lifeTime);
        // 在进行了处理后设置数据库，如果成功后需要将ticket提取进行写入
        byte[] pskKey = nativeGetPSK(nativeRef);
        if (pskKey == null) {
            return;
        }

        // The seq is createTime truncated to int. decryptPSK later casts the stored long
        // createTime the same way, so both sides use the same value.
        SecurityInfo newKey = encryptPSKKey(pskKey, (int) createTime);

        if (newKey != null) {
            newKey.setCreateTime(createTime);
            newKey.setExpireTime(expireTime);
            newKey.setTicket(sessionTicketJCEData.pskTicket);// 保存ticket信息
            newKey.setPskIv(sessionTicketJCEData.pskIv);
            newKey.setPskAdd(sessionTicketJCEData.pskAdd);
            WnsLogUtils.d(TAG, "processSessionTicket and save securityInfo for id:" + SecurityInfoDB.saveSecurityInfo(newKey));
        }
    }

    /**
     * Reverses encryptPSKKey for the cached entry using level 10000, the PSK flag, the stored tag,
     * and the int-cast creation time as seq. It returns null for entries marked as
     * system-encrypted, for entries that are invalid, or when native decryption fails.
     */
    private byte[] decryptPSK() {
        SecurityInfo securityInfo = cacheSecurityInfo;
        boolean isValid = SecurityUtils.checkSecurityInfoValid(securityInfo);
        if (!isValid) {
            return null;
        }
        if (!securityInfo.isUseSysEncrypt()) {
            SecurityNativeData decryptData = new SecurityNativeData();
            decryptData.level = 10000;
            decryptData.seq = (int) securityInfo.getCreateTime();
            decryptData.usePSK = true;
            decryptData.data = securityInfo.getPskKey();
            decryptData.tag = securityInfo.getEncryptTag();
            decryptData = nativeDecrypt(nativeRef, decryptData);
            if (decryptData == null) {
                WnsLogUtils.e(TAG, "fail to decode psk when decryptData == null");
                return null;
            }

            if (decryptData.retCode == ERROR_NATIVE_OK && decryptData.data != null) {
                return decryptData.data;
            } else {
                WnsLogUtils.e(TAG, "fail to decode psk when ret:" + decryptData.retCode);
            }
        }
        return null;
    }

    /**
     * 将psk用密钥加密后生成安全信息
     *
     * @param psk
     * @return
     */
    private SecurityInfo encryptPSKKey(byte[] psk, int seq) {
        // Encrypts the raw PSK under level 10000 with the PSK flag. The ciphertext and tag become
        // the stored key, and the record is marked as not system-encrypted so that decryptPSK will
        // accept it.
        SecurityNativeData data = new SecurityNativeData();
        data.setUsePSK(true);
        data.setSeq(seq);
        data.setLevel(10000);
        data.setData(psk);
        data = nativeEncrypt(nativeRef, data);

        boolean valid = SecurityUtils.checkDataValid(data);
        if (!valid) {
            return null;
        }
        SecurityInfo newKey = new SecurityInfo();
        newKey.setUseSysEncrypt(false);
        newKey.setEncryptTag(data.getTag());
        newKey.setPskKey(data.getData());
        return newKey;
    }

    /**
     * Builds a native decrypt request from separate parts; callers check the result with
     * SecurityUtils.checkDataValid.
     */
    private SecurityNativeData decryptData(byte[] data, byte[] tag, int level, int seq, boolean usePsk) {
        SecurityNativeData decryptData = new SecurityNativeData();
        decryptData.setUsePSK(usePsk);
        decryptData.setTag(tag);
        decryptData.setData(data);
        decryptData.setLevel(level);
        decryptData.setSeq(seq);
        decryptData = nativeDecrypt(nativeRef, decryptData);
        return decryptData;
    }

    /**
     * After encryption, the ciphertext length, the level and the tag are wrapped in an
     * application-data header. A missing tag ends the session.
     */
    private SecurityNativeData processEncryptData(SecurityNativeData data, boolean usePsk) {
        data.setUsePSK(usePsk);
        SecurityNativeData nativeData = nativeEncrypt(nativeRef, data);
        if (!SecurityUtils.checkTagValid(nativeData)) {
            setSecurityState(SecurityState.STATE_End);
            return SecurityUtils.createSecurityNativeDataWithErrorCode(702);// 发送数据出错，算本次连接有问题吧
        }

        nativeData.jceData = SecurityJCEHelper.makeApplicationData(nativeData.data.length, nativeData.getLevel(), nativeData.getTag());

        return nativeData;
    }

    /**
     * The tag and cipher level come from the JCE header attached to the packet rather than from
     * LEVEL_CIPH. A missing header or tag, or a failed decryption, ends the session.
     */
    private SecurityNativeData processRecvAppData(SecurityNativeData data, boolean usePSK) {
        AppJCEData appJCEData = SecurityJCEHelper.decodeApplicationData(data.getJceData());
        SecurityNativeData decryptData = null;
        if (appJCEData != null && appJCEData.encryptTag != null) {
            decryptData = decryptData(data.getData(), appJCEData.encryptTag, appJCEData.cipherLevel, data.getSeq(), usePSK);
            boolean valid = SecurityUtils.checkDataValid(decryptData);
            if (!valid) {
                setSecurityState(SecurityState.STATE_End);
                decryptData = SecurityUtils.createSecurityNativeDataWithErrorCode(703);// native解密失败 算本次连接有问题吧
            }
        } else {
            WnsLogUtils.e(TAG, "fail to processRecvAppData while jceData == null!!");
            setSecurityState(SecurityState.STATE_End);
            decryptData = SecurityUtils.createSecurityNativeDataWithErrorCode(711);
        }
        return decryptData;
    }

    public SecurityState getSecurityState() {
        return state;
    }

    /**
     * Succeeds only if the stored PSK decrypts and the native side accepts it with the entry's IV
     * and additional data.
     */
    private boolean setPSKToNative() {
        byte[] pskPassword = decryptPSK();
        if (pskPassword == null) {
            return false;
        }
        // decryptPSK returns non-null only after cacheSecurityInfo has passed
        // checkSecurityInfoValid, so the IV and additional data read here come from that same
        // entry.
        int ret = nativeSetPSK(nativeRef, pskPassword, cacheSecurityInfo.getPskIv(), cacheSecurityInfo.getPskAdd());
        if (ret == 0) {
            return true;
        } else {
            WnsLogUtils.e(TAG, "fail to set psk to native as ret:" + ret);
            return false;
        }
    }

    /**
     * The state is copied to a local variable once, so both comparisons test the same value even
     * if another thread changes the field in between.
     */
    @Override
    public boolean canUsePSK() {
        SecurityState state = this.state;
        return  state == SecurityState.STATE_0RTT_Handshake_Wait || state == SecurityState.STATE_0RTT_Data;
    }

    /**
     * For packets whose tag travels with the data rather than in a JCE header; the level is always
     * LEVEL_CIPH. Unlike processRecvAppData, a failed decryption here returns an error without
     * changing the state.
     */
    @Override
    public SecurityNativeData decryptWithTag(SecurityNativeData data) {
        if (!sIsLoad) {
            WnsLogUtils.e(TAG, "fail to call decrypt while not load so");
            return SecurityUtils.createSecurityNativeDataWithErrorCode(709);
        }
        if (state == SecurityState.STATE_0RTT_Data){
            SecurityNativeData realAppData = decryptData(data.getData(),
                    data.getTag(),
                    LEVEL_CIPH, data.getSeq(), true);// 这是针对tag模式的解密
            if (!SecurityUtils.checkDataValid(realAppData)){// 解密失败
                return SecurityUtils.createSecurityNativeDataWithErrorCode(703);
            }
            return realAppData;
        }else if (state == SecurityState.STATE_1RTT_Data){
            SecurityNativeData realAppData = decryptData(data.getData(),
                    data.getTag(),
                    LEVEL_CIPH, data.getSeq(), false);// 这是针对tag模式的解密
            if (!SecurityUtils.checkDataValid(realAppData)){// 解密失败
                return SecurityUtils.createSecurityNativeDataWithErrorCode(703);
            }
            return realAppData;
        }else {
            WnsLogUtils.e(TAG, "fail to call decrypt while in invalid state:" + state);
            // 当前并不是处于接收应用数据的状态
            // 这种情况下丢弃这次包，让上一层去重连
            return SecurityUtils.createSecurityNativeDataWithErrorCode(701);
        }
    }
}
