/*
 * Bootstraps the Flutter-hosted app process. onCreate sets up file logging, the core stores and
 * the service locator, and caches a Flutter engine. It then starts cloud login, the IM SDK, beacon
 * reporting, Bugly crash reporting and AppsFlyer attribution. Login state comes from
 * FlutterAccount: adapters expose its AccountInfo to the beacon and cloud login managers, and
 * several StatusListeners react to each status change by re-reading loginInfo to update the crash
 * user ID, the beacon UID and the IM offline push binding. Activity lifecycle callbacks track a
 * started-activity count and the currently resumed activity.
 */
package com.example.cupid

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import app.account.FlutterAccount
import app.core.config.AppConfig
import app.logging2.FilePaths
import app.core.logging.LogManager
import app.logging2.MessageSink
import app.core.login.AccountInfo
import app.core.login.LoginType
import app.core.login.StatusListener
import app.core.prefs.PrefsStore
import app.core.request.SessionInfo
import app.core.request.WnsManager
import app.core.locator.ServiceLocator
import app.core.executor.DelayedExecutor
import com.tencent.component.core.multiprocessstorage.MultiProcessStorageCenter
import app.util.BuildInfo
import app.engine.EngineHolder
import app.flutter.channel.AppBadgePlugin
import app.flutter.channel.SharePlugin
import app.crash.CrashHelper
import app.beacon.BeaconManager
import app.beacon.BeaconUtils
import app.beacon.ParamGetter
import app.beacon.QimeiCallback
import app.report.sdk.helper.BeaconHelper
import com.appsflyer.AppsFlyerConversionListener
import com.appsflyer.AppsFlyerLib
import com.google.android.gms.tasks.OnCompleteListener
import com.google.firebase.messaging.FirebaseMessaging
import com.tencent.bugly.crashreport.BuglyLog
import com.tencent.bugly.crashreport.CrashReport
import com.tencent.cupid.im.TimWrapper
import com.tencent.imsdk.v2.V2TIMCallback
import com.tencent.imsdk.v2.V2TIMManager
import com.tencent.imsdk.v2.V2TIMOfflinePushConfig
import io.flutter.app.FlutterApplication
import java.io.File
import org.slf4j.Logger
import org.slf4j.LoggerFactory

internal class CupidApplication : FlutterApplication() {
    /**
     * Assigned only in initLogback, so every path that logs must run after initLogger or the
     * lateinit access throws.
     */
    private lateinit var logger: Logger

    /**
     * Number of activities between onStart and onStop, so a value above zero means at least one
     * activity is started; for example, opening B over A goes 1, then 2 when B starts, then back
     * to 1 once A stops.
     */
    var activityCount = 0

    /**
     * Last non-null map delivered to onConversionDataSuccess, replaced on each later success; it
     * stays null until the first one arrives and can only be written from this class.
     */
    var conversionData: Map<String, Any>? = null
        private set

    /**
     * 设备品牌
     */
    private var brand: String = BuildInfo.getBrand()

    /**
     * Binds IM offline push to this device by fetching the FCM registration token asynchronously,
     * then handing the brand's variant code and that token to the IM push manager; account is used
     * only in the success log.
     */
    private fun registerPush(account: AccountInfo) {
        // Derived from the device brand rather than from Firebase, and passed as the first
        // argument of the push config below.
        val token = BuildInfo.getVariantCode(this.brand)
        this.logger.info("该安卓设备的品牌为: " + this.brand + "， IMSDK_PUSHID：" + token)

        FirebaseMessaging.getInstance().token.addOnCompleteListener(
            OnCompleteListener { task ->
                this.logger.info("imsdk Push getid:{}", task.isSuccessful)
                // A failed fetch skips the bind entirely and ends at the warning below; no retry
                // is made.
                if (task.isSuccessful) {
                    val deviceToken = task.result
                    this.logger.info("imsdk Push token: {}", deviceToken)
                    V2TIMManager.getOfflinePushManager()
                        .setOfflinePushConfig(V2TIMOfflinePushConfig(
                            token,
                            deviceToken
                        ), object : V2TIMCallback {
                            override fun onSuccess() {
                                if (this@CupidApplication.logger.isInfoEnabled) {
                                    this@CupidApplication.logger.info("imsdk Push 绑定成功:" + account.uid.toString())
                                }
                            }

                            override fun onError(code: Int, desc: String?) {
                                if (this@CupidApplication.logger.isInfoEnabled) {
                                    this@CupidApplication.logger.info("imsdk Push 绑定失败: 错误码：" + code + ",错误信息：" + desc + ", deviceToken: " + deviceToken)
                                }
                            }
                        })
                    // Leaves the listener so the failure warning is not logged after a successful
                    // fetch; the bind outcome is reported later through the callback.
                    return@OnCompleteListener
                }
                this@CupidApplication.logger.warn(
                    "Fetching FCM registration token failed{}",
                    task.exception
                )
            })
    }

    /**
     * TokenListener initialises BeaconHelper once the Qimei value is ready, and LoginListener
     * sends the UID to BeaconHelper on every login status change.
     */
    fun initLoginListeners(context: Context?) {
        ServiceLocator.get(BeaconManager::class.java).whenQimeiReady(TokenListener(context))
        ServiceLocator.get(FlutterAccount::class.java).addListener(LoginListener())
    }

    private fun registerActivityCallbacks() {
        this.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityStopped(activity: Activity) {
                --this@CupidApplication.activityCount
            }

            override fun onActivityStarted(activity: Activity) {
                ++this@CupidApplication.activityCount
            }

            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

            override fun onActivityResumed(activity: Activity) {
                // Holds the most recently resumed activity.
                currentActivity = activity
            }

            override fun onActivityPaused(activity: Activity) {
                // Clears the field only when the pausing activity is the stored one, so a pause
                // arriving after another activity has resumed does not wipe the newer one.
                if (currentActivity == activity) {
                    currentActivity = null
                }
            }

            override fun onActivityDestroyed(activity: Activity) {}

            override fun onActivityCreated(activity: Activity, bundle: Bundle?) {}
        })
    }

    private fun initAppsFlyer() {
        // The listener is registered together with the app key from AppConfig, and start is called
        // only after init and the debug flag are set.
        AppsFlyerLib.getInstance().init(
            AppConfig.getAppKey(),
            object : AppsFlyerConversionListener {
                override fun onConversionDataSuccess(map: Map<String, Any>?) {
                    if (map != null) {
                        this@CupidApplication.conversionData = map
                        for ((key, value) in map.entries) {
                            this@CupidApplication.logger.info("conversion_attribute:  $key = $value")
                        }
                    }
                }

                override fun onConversionDataFail(error: String?) {
                    this@CupidApplication.logger.error("error onConversionDataFail :  $error")
                }

                override fun onAppOpenAttribution(map: Map<String, String>?) {
                    if (map != null) {
                        for ((key, value) in map.entries) {
                            this@CupidApplication.logger.info("onAppOpen_attribute: $key = $value")
                        }
                    }
                }

                override fun onAttributionFailure(error: String?) {
                    this@CupidApplication.logger.error("error onAttributionFailure :  $error")
                }
            },
            this.applicationContext
        )

        // Verbose SDK logging is turned on only in the test environment.
        AppsFlyerLib.getInstance().setDebugLog(AppConfig.isTestEnv())

        AppsFlyerLib.getInstance().start(this)
    }

    /**
     * Gives BeaconManager the AccountInfo returned by loginInfo at this moment, wrapped so that
     * only the uid and login type are exposed.
     */
    private fun initAccountSync() {
        val account: AccountInfo =
            ServiceLocator.get(FlutterAccount::class.java).loginInfo
        ServiceLocator.get(BeaconManager::class.java).init(
            AccountInfoAdapter(
                account
            )
        )
    }

    /**
     * Sets up crash reporting, adds Bugly as an extra LogManager sink, and resets the crash user
     * ID to the current UID after each status change, logouts included.
     */
    private fun initBugly() {
        CrashHelper.init(this, true)
        LogManager.addLogger(BuglyLogger())
        ServiceLocator.get(FlutterAccount::class.java)
            .addListener(object : StatusListener {
                override fun onStatusChanged(isLogin: Boolean) {
                    if (this@CupidApplication.logger.isInfoEnabled) {
                        this@CupidApplication.logger.info("onLoginNotify, set uid to bugly")
                    }
                    // Re-reads loginInfo on each call rather than using an account captured at
                    // registration.
                    CrashReport.setUserId(
                        ServiceLocator.get(FlutterAccount::class.java).loginInfo.uid.toString() +
                                ""
                    )
                }

                override fun onCancel() {}
            })
    }

    /**
     * initGlobal runs before init, which gets the test-environment flag and a SessionInfo view of
     * the login info read now.
     */
    private fun initCloudLogin() {
        ServiceLocator.get(WnsManager::class.java).initGlobal()
        ServiceLocator.get(WnsManager::class.java).init(
            AppConfig.isTestEnv(),
            LoginInfoProvider(
                ServiceLocator.get(FlutterAccount::class.java).loginInfo
            )
        )
    }

    /**
     * Must run before any ServiceLocator.get in onCreate, because every later step looks its
     * managers up through it.
     */
    private fun initCoreSdks() {
        ServiceLocator.init(this)
        PrefsStore.init(this)
        DelayedExecutor.init(this)
        MultiProcessStorageCenter.init(this)
        AppConfig.setApplication(this)
    }

    private fun initImSdk() {
        ServiceLocator.get(TimWrapper::class.java).initImSdk(AppConfig.isTestEnv())
    }

    private fun initLogger() {
        initLogback(FilePaths.getLogDirectory(this))
    }

    /**
     * Creates the log directory if it is absent; mkdir makes only the last path element and its
     * result is not checked. LogManager is initialised there before the logger field is created.
     */
    private fun initLogback(path: String) {
        val file = File(path)
        if (!file.exists()) {
            file.mkdir()
        }
        LogManager.init(path, true)
        this.logger = LoggerFactory.getLogger("CupidApplication")
        if (this.logger.isInfoEnabled) {
            this.logger.info("initLogback done")
        }
    }

    /**
     * Order matters: logging comes first because listeners and callbacks registered later log
     * through the lateinit logger, and the core SDKs come next because ServiceLocator must be
     * initialised before any lookup.
     */
    override fun onCreate() {
        super.onCreate()
        this.initLogger()
        this.initCoreSdks()
        EngineHolder().cacheEngine(this)
        this.initCloudLogin()
        this.initImSdk()
        this.initAccountSync()
        this.initBugly()
        this.initLoginListeners(this)
        this.initAccountCallback()
        this.initAppsFlyer()
        this.registerActivityCallbacks()

        SharePlugin.setApplication(this)
        AppBadgePlugin.setApplication(this)
    }

    /**
     * Every status change, login or logout, posts registerPush through DelayedExecutor, so the
     * push binding uses the account current when the task runs.
     */
    private fun initAccountCallback() {
        ServiceLocator.get(FlutterAccount::class.java)
            .addListener(object : StatusListener {
                override fun onCancel() {}
                override fun onStatusChanged(isLogin: Boolean) {
                    DelayedExecutor.post(object : Runnable {
                        override fun run() {
                            registerPush(
                                ServiceLocator.get(FlutterAccount::class.java).loginInfo
                            )
                        }
                    })
                }
            })
    }

    /**
     * ParamGetter view of one AccountInfo for BeaconManager; logging always reports false, and the
     * uid and login type come straight from the wrapped object.
     */
    private class AccountInfoAdapter(private val accountInfo: AccountInfo) : ParamGetter {

        override fun isLogEnabled(): Boolean {
            return false
        }

        override fun getUid(): Long {
            return this.accountInfo.uid
        }

        override fun getLoginType(): Int {
            return this.accountInfo.loginType
        }
    }


    /**
     * Forwards each level to the matching BuglyLog call; every method returns 0 regardless of what
     * BuglyLog does.
     */
    private class BuglyLogger : MessageSink {
        override fun d(tag: String, msg: String): Int {
            BuglyLog.d(tag, msg)
            return 0
        }

        override fun e(tag: String?, msg: String?): Int {
            BuglyLog.e(tag, msg)
            return 0
        }

        override fun i(tag: String?, msg: String?): Int {
            BuglyLog.i(tag, msg)
            return 0
        }

        override fun v(tag: String, msg: String): Int {
            BuglyLog.v(tag, msg)
            return 0
        }

        override fun w(tag: String?, msg: String?): Int {
            BuglyLog.w(tag, msg)
            return 0
        }
    }

    /**
     * SessionInfo view of AccountInfo for WnsManager; null a2, access token and openId values are
     * returned as empty strings.
     */
    private class LoginInfoProvider(private val accountInfo: AccountInfo) :
        SessionInfo {
        override fun getA2(): String {
            return accountInfo.a2 ?: ""
        }

        override fun getAccessToken(): String {
            return this.accountInfo.accessToken ?: ""
        }

        override fun getExpiresAt(): Long {
            return this.accountInfo.expiresAt
        }

        override fun getLoginType(): Int {
            return this.accountInfo.loginType
        }

        override fun getOpenId(): String {
            return this.accountInfo.openId ?: ""
        }

        override fun getRefreshToken(): String {
            return BeaconUtils.getQimei2()
        }

        override fun getUid(): Long {
            return this.accountInfo.uid
        }

        /**
         * True only when the login type equals the ordinal of LoginType.QQ; any other login type
         * reports an invalid session.
         */
        override fun isValid(): Boolean {
            return this.accountInfo.loginType == LoginType.QQ.ordinal
        }
    }

    private class TokenListener(private val context: Context?) : QimeiCallback {
        override fun onQimei(qimei: String?) {
            // Unregisters itself first, so it fires at most once; when qimei is null, BeaconHelper
            // is not initialised from here at all.
            ServiceLocator.get(BeaconManager::class.java).removeCallback(this)
            if (qimei != null) {
                val context = this.context
                DelayedExecutor.post(object : Runnable {
                    override fun run() {
                        BeaconHelper.init(context, qimei, false)
                    }
                })
            }
        }
    }

    /**
     * Runs on every login status change and only posts the shared UidReportTask, keeping the
     * lookup off the notifying thread.
     */
    class LoginListener : StatusListener {
        override fun onCancel() {}
        override fun onStatusChanged(isLogin: Boolean) {
            DelayedExecutor.post(UidReportTask)
        }

        /**
         * Holds no state, so one shared object serves every post; the UID it sends is the one
         * current when it runs, not when it was posted.
         */
        internal object UidReportTask : Runnable {
            override fun run() {
                BeaconHelper.setUid(
                    ServiceLocator.get(FlutterAccount::class.java).loginInfo.uid.toString()
                )
            }
        }
    }
}
