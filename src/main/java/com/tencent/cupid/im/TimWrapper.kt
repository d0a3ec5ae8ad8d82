/*
 * Wraps the IM SDK's init, login and logout, and fans its connection and session events out to the
 * app's listeners. onCreate must run first, because initImSdk passes the stored context to the
 * SDK. Three kinds of callers are served. Connect listeners get every connection event.
 * Login-state listeners get login success, kick-offline and signature-expiry events. One-shot
 * callbacks are queued by initImSdk or loginImSdk and drained on the next matching result.
 * currentAppId and currentUserID are only updated from inside SDK callbacks.
 */
package com.tencent.cupid.im

import android.content.Context

import com.tencent.imsdk.v2.V2TIMCallback
import com.tencent.imsdk.v2.V2TIMManager
import com.tencent.imsdk.v2.V2TIMSDKConfig
import com.tencent.imsdk.v2.V2TIMSDKListener

import app.core.component.Component

import org.slf4j.LoggerFactory

class TimWrapper : Component {

    private val logger = LoggerFactory.getLogger("TimHelper")
    /**
     * Set only by onCreate; calling initImSdk before onCreate throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var context: Context

    private val stateChangeListeners: MutableList<LoginStateChangeListener> = mutableListOf()
    private val connectStateChangeListener: MutableList<ConnectStateChangeListener> =
        mutableListOf()
    /**
     * Each login call has its own SDK callback, but the first result to arrive drains the whole
     * set. If two logins overlap, both callers get the first result and the second result finds
     * the set empty. Adding the same callback object twice stores it once.
     */
    private val oneshotLoginCallbacks: HashSet<V2TIMCallback> = hashSetOf()
    /**
     * Left untouched by onConnectFailed and onConnecting, so queued callbacks wait for a later
     * successful connection.
     */
    private var oneshotImInitConnectSuccessCallbacks: HashSet<() -> Unit> = hashSetOf()

    private var initialized = false
    /**
     * Stays 0 until the first onConnectSuccess after an init.
     */
    var currentAppId = 0
        private set

    var currentUserID = ""
        private set

    /**
     * If the SDK is already initialised, it is uninitialised and then initialised again with a new
     * listener. A callback queued here runs on the next connect success, whichever init call
     * produced it.
     */
    fun initImSdk(isTest: Boolean, callback: (() -> Unit)? = null) {
        if (null != callback) {
            oneshotImInitConnectSuccessCallbacks.add(callback)
        }
        val config = V2TIMSDKConfig()
        // 设置config
        config.logLevel = V2TIMSDKConfig.V2TIM_LOG_INFO
        if (initialized) V2TIMManager.getInstance().unInitSDK()
        // The listener captures this appId, so currentAppId records which of the two IDs actually
        // connected.
        val appId: Int = if (isTest) 1400494638 else 1400496341
        V2TIMManager.getInstance()
            .initSDK(context, appId, config, object : V2TIMSDKListener() {
                override fun onConnectFailed(code: Int, error: String) {
                    if (logger.isInfoEnabled) {
                        logger.info("onConnectFailed")
                    }
                    // These loops run over the live list, so a connect listener must not add or
                    // remove connect listeners from inside these callbacks.
                    connectStateChangeListener.forEach { l -> l.onConnectFailed() }
                }

                override fun onConnectSuccess() {
                    if (logger.isInfoEnabled) {
                        logger.info("onConnectSuccess")
                    }
                    currentAppId = appId
                    val callbacks = oneshotImInitConnectSuccessCallbacks.toList()
                    // Cleared before the loop, so a callback that queues another callback here does
                    // not have it run in this same pass.
                    oneshotImInitConnectSuccessCallbacks.clear()
                    callbacks.forEach { l -> l.invoke() }
                    // One-shot init callbacks run before the persistent connect listeners.
                    connectStateChangeListener.forEach { l -> l.onConnectSuccess() }
                }

                override fun onConnecting() {
                    if (logger.isInfoEnabled) {
                        logger.info("onConnecting")
                    }
                    connectStateChangeListener.forEach { l -> l.onConnecting() }
                }

                override fun onKickedOffline() {
                    super.onKickedOffline()
                    if (logger.isInfoEnabled) {
                        logger.info("onKickedOffline")
                    }
                    notifyKickedOffline()
                }

                override fun onUserSigExpired() {
                    super.onUserSigExpired()
                    if (logger.isInfoEnabled) {
                        logger.info("onUserSigExpired")
                    }
                    notifySigExpired()
                }
            })

        initialized = true
    }

    private fun notifyKickedOffline() {
        stateChangeListeners.let {
            // Walking from the last index down lets a listener remove itself during its callback
            // without shifting the indices that are still to be visited.
            for (i in it.size - 1 downTo 0) {
                if (logger.isInfoEnabled) {
                    logger.info("stateChangeListeners[i] onKickedOffline")
                }
                it[i].onKickedOffline()
            }
        }
    }

    private fun notifySigExpired() {
        stateChangeListeners.let {
            for (i in it.size - 1 downTo 0) {
                if (logger.isInfoEnabled) {
                    logger.info("stateChangeListeners[i] onUserSigExpired")
                }
                it[i].onUserSigExpired()
            }
        }
    }

    fun loginImSdk(uid: String, sig: String, callback: TIMCallback?) {
        if (null != callback) oneshotLoginCallbacks.add(callback)
        V2TIMManager.getInstance().login(uid, sig, object : V2TIMCallback {
            override fun onError(code: Int, msg: String?) {
                if (logger.isInfoEnabled) {
                    logger.info("loginImSdk onError, code $code, msg $msg")
                }
                // The pending callbacks are copied and then cleared before any of them is invoked.
                // So a retry started from inside onError queues its callback for the retry's own
                // result.
                val callbacks = oneshotLoginCallbacks.toList()
                oneshotLoginCallbacks.clear()
                callbacks.forEach { it.onError(code, msg) }
            }

            override fun onSuccess() {
                if (logger.isInfoEnabled) {
                    logger.info("loginImSdk onSuccess")
                }
                // A copy is iterated so listeners can add or remove themselves. currentUserID
                // still holds the previous value while listeners run, so they should use the uid
                // argument.
                stateChangeListeners.toList().forEach {
                    it.onLoginSuccess(uid)
                }
                currentUserID = uid
                val callbacks = oneshotLoginCallbacks.toList()
                oneshotLoginCallbacks.clear()
                callbacks.forEach { it.onSuccess() }
            }
        })
    }

    fun logoutImSdk(callback: V2TIMCallback?) {
        // Passes the callback straight to the SDK and changes no state in this wrapper.
        V2TIMManager.getInstance().logout(callback)
    }

    fun addLoginStateChangeListener(listener: LoginStateChangeListener) {
        stateChangeListeners.add(listener)
    }

    fun removeLoginStateChangeListener(listener: LoginStateChangeListener) {
        stateChangeListeners.remove(listener)
    }

    fun addConnectStateChangeListener(listener: ConnectStateChangeListener) {
        connectStateChangeListener.add(listener)
    }

    fun removeConnectStateChangeListener(listener: ConnectStateChangeListener) {
        connectStateChangeListener.remove(listener)
    }

    override fun onCreate(context: Context) {
        this.context = context
    }

    fun onDestroy() {

    }

}
