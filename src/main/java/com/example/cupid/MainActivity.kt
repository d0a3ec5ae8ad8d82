package com.example.cupid

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils

import com.tordarel.oversea.R

import androidx.core.app.NotificationManagerCompat

import app.engine.BootType
import app.zenviro.IMMethodChannel
import app.main.MainActivity2

import io.flutter.embedding.android.FlutterActivityLaunchConfigs
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

import org.slf4j.LoggerFactory

class MainActivity: MainActivity2() {
    val logger = LoggerFactory.getLogger("FunGoMainActivity")
    /**
     * Built by enterRoom and reused by exitRoom so that the same service is stopped; it is null
     * until either of them has run.
     */
    var serviceIntent: Intent? = null

    // Flutter 端调用 INTENT_PENETRATE 后为 true，之后推送数据直接下发给 Flutter
    var intentPenetrate: Boolean = false

    // 推送数据等待 Flutter 就绪时的重试间隔
    val delayMillis: Long = 500
    /**
     * The handlers are registered before the launching intent is replayed, because the replay
     * waits on intentPenetrate, which only the push handler sets.
     */
    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        super.configureFlutterEngine(flutterEngine)

        MethodChannel(flutterEngine.dartExecutor.binaryMessenger, pushChannelName).setMethodCallHandler { call, result ->
            when (call.method) {
                "INTENT_PENETRATE" -> {
                    // From here on, handleIntent sends server pushes straight to Dart instead of
                    // rescheduling itself.
                    intentPenetrate = true
                    result.success("Hello, " + call.arguments)
                }
                else -> {
                    result.notImplemented()
                }
            }
        }

        MethodChannel(flutterEngine.dartExecutor.binaryMessenger, roomChannelName).setMethodCallHandler { call, result ->
            when (call.method) {
                "enter_room" -> {
                    enterRoom(call)
                    result.success(null)
                }

                "exit_room" -> {
                    exitRoom()
                    result.success(null)
                }
                else -> {
                    result.notImplemented()
                }
            }
        }

        MethodChannel(flutterEngine.dartExecutor.binaryMessenger, pseudoChannelName).setMethodCallHandler { call, result ->
            when (call.method) {
                "parse_listener_init" -> {
                    logger.info("native 收到初始化成功调用 {}", pseudoData)
                    result.success(null)
                    // When no link was stored during a cold start, nothing is sent.
                    if (TextUtils.isEmpty(pseudoData)) {
                        return@setMethodCallHandler
                    }
                    // A deep link stored during cold start is sent only after Flutter reports its
                    // listener ready.
                    MethodChannel(engine.dartExecutor.binaryMessenger, pseudoChannelName).invokeMethod("open_pseudo", pseudoData)
                }
                "app_launch_mode" -> {
                    // Dart receives 1 when launchMode is ColdBoot and 2 otherwise, so after
                    // onNewIntent handles an intent without pseudo_enter_room, this answers 2.
                    result.success(if (launchMode == BootType.ColdBoot) 1 else 2)
                }
                else -> {
                    result.notImplemented()
                }
            }
        }

        // Replays the launching intent with retry count 0, so a notification that started the
        // activity is delivered once Dart is ready.
        handleIntent(intent, 0)
    }

    /**
     * Asks Flutter for its transparent background mode instead of the default opaque one.
     */
    override fun getBackgroundMode(): FlutterActivityLaunchConfigs.BackgroundMode {
        return FlutterActivityLaunchConfigs.BackgroundMode.transparent
    }

    private fun exitRoom() {
        logger.info("退房关闭前台服务.")
        // exitRoom can run without an earlier enterRoom in this instance, so a fresh intent naming
        // ForegroundService is built for stopService to target.
        if (serviceIntent == null) {
            logger.info("关闭服务时,foregroundService 为空.")
            serviceIntent = Intent(this, ForegroundService::class.java)
        }
        ForegroundService.RoomParams.clear()
        stopService(serviceIntent!!)
    }

    private fun createNotificationChannel() {
        // Notification channels exist only from API 26, so on older versions nothing is created.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val name: CharSequence = getString(R.string.channel_name)
            val description = getString(R.string.channel_description)
            val importance = NotificationManager.IMPORTANCE_HIGH
            val channel = NotificationChannel("NOTIFICATION", name, importance)
            channel.description = description

            val notificationManager =
                getSystemService(NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.createNotificationChannel(channel)
        }
    }

    /**
     * Two kinds of intent carry push data: a server push with an ext extra, and a local
     * notification with a non-zero int type extra. Both cancel all shown notifications and send
     * the encoded extras to Dart as INTENT_PENETRATE on the push channel.
     */
    private fun handleIntent(intent: Intent?, retryCount: Int) {
        val extras = intent?.extras
        val map = mutableMapOf<String, Any>()
        try {
            // A failure while reading the extra is only logged, which leaves map empty so that the
            // local-notification branch runs.
            if (extras?.get("ext") != null) {
                map["ext"] = extras.get("ext")!!
            }
        } catch (e: Exception) {
            logger.info("PUSH ERROR: $e")
        }
        if (map.isNotEmpty() && map["ext"] != null) {
            NotificationManagerCompat.from(this).cancelAll()
            val binaryMessenger = engine.dartExecutor.binaryMessenger
            logger.info("INTENT ATTACHED$binaryMessenger")
            // Server pushes are tagged before encoding, for example {ext=...} becomes {ext=...,
            // offline=1, type=2}.
            if (intentPenetrate) {
                map["offline"] = 1
                map["type"] = 2
                logger.info("MAIN PUSH FROM SERVER: $map")
                MethodChannel(
                    engine.dartExecutor.binaryMessenger,
                    pushChannelName
                ).invokeMethod("INTENT_PENETRATE", IMMethodChannel.getInstance().encodeMap(map))
            } else {
                // Until Dart has called INTENT_PENETRATE, the same intent is handled again on the
                // main thread every delayMillis (500 ms), so a push that arrives at cold start
                // waits for Flutter instead of being lost.
                Handler(Looper.getMainLooper()).postDelayed({
                    handleIntent(intent, retryCount + 1)
                }, delayMillis)
            }
        } else {
            // typeInt stays 0 when the intent is null or has no type extra, and 0 means no push,
            // so nothing is sent.
            var typeInt: Int = 0
            try {
                typeInt = intent!!.getIntExtra("type", 0)
            } catch (e: java.lang.Exception) {
                logger.info("get type Exception : $e")
            }
            if (typeInt != 0) {
                NotificationManagerCompat.from(this).cancelAll()
                (getSystemService(NOTIFICATION_SERVICE) as NotificationManager).cancelAll()
                val map = mutableMapOf<String, Any?>()
                // Every extra is copied under its own key for IMMethodChannel to encode.
                for (key in extras!!.keySet()) {
                    map[key] = extras.getSerializable(key)
                }
                logger.info("MAIN PUSH FROM LOCAL: $map")
                MethodChannel(
                    engine.dartExecutor.binaryMessenger,
                    pushChannelName
                ).invokeMethod("INTENT_PENETRATE", IMMethodChannel.getInstance().encodeMap(map))
            }
        }
    }

    /**
     * The room id, name and type arguments are stored in ForegroundService.RoomParams, and the
     * service is started only when hasRoomInfo accepts them and the service is not already
     * running.
     */
    private fun enterRoom(call: MethodCall) {
        logger.info(
            "进房展示前台服务.roomId: {}, roomName: {}, type: {}",
            call.argument<String>("room_id"),
            call.argument<String>("room_name"),
            call.argument<String>("room_type")
        )
        ForegroundService.RoomParams.set(
            call.argument<String>("room_id"),
            call.argument<String>("room_name"),
            call.argument<String>("room_type")
        )
        if (!ForegroundService.RoomParams.hasRoomInfo()) {
            logger.info("启动前台服务参数错误.")
            return
        }
        // serviceIntent is set even when the service is already running, so that a later exitRoom
        // can still stop that service.
        serviceIntent = Intent(this, ForegroundService::class.java)
        if (ForegroundService.running) {
            logger.info("启动时前台服务正在展示.")
            return
        }
        startRoomService()
    }

    private fun handleIntentData(intent: Intent) {
        val data: Uri? = intent.data
        if (data != null && data.toString()
                .startsWith("tfungo://")
        ) {
            logger.info("main activity received parsePseudo.{}", data.toString())
            if (launchMode == BootType.WarmBoot) {
                openPseudo(data.toString())
            } else {
                setPseudoData(data.toString())
            }
        }
    }

    /**
     * Stays ColdBoot until onNewIntent handles an intent without pseudo_enter_room; both
     * handleIntentData and the app_launch_mode reply read it.
     */
    var launchMode = BootType.ColdBoot

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        logger.info("mainActivity onCreate.")
        createNotificationChannel()
        // The launch intent counts as a cold boot, so any deep link is stored instead of sent,
        // because Dart is not yet listening.
        launchMode = BootType.ColdBoot
        val intent = intent
        handleIntentData(intent)
        // A pseudo_enter_room extra overwrites any stored tfungo link as the data sent after
        // parse_listener_init.
        val enterRoomTypeStr = intent.getStringExtra("pseudo_enter_room")
        if (!TextUtils.isEmpty(enterRoomTypeStr)) {
            logger.info("收到前台服务携带的伪协议进房.")
            setPseudoData(enterRoomTypeStr!!)
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        logger.info("mainActivity onNewIntent.")
        // On failure, an empty string makes the intent fall through to push and deep-link
        // handling.
        var enterRoomTypeStr = try {
            intent.getStringExtra("pseudo_enter_room")
        } catch (e: java.lang.Exception) {
            logger.info("get type Exception : $e")
            ""
        }
        if (!TextUtils.isEmpty(enterRoomTypeStr)) {
            logger.info("收到前台服务携带的伪协议进房.")
            // The engine is already running here, so the room link is sent at once instead of
            // being stored.
            enterRoomFromPseudo(enterRoomTypeStr!!)
        } else {
            handleIntent(intent, 0)
            // launchMode must become WarmBoot before handleIntentData, so the link goes straight
            // to Dart instead of waiting for a listener that has already initialised.
            launchMode = BootType.WarmBoot
            handleIntentData(intent)
        }
    }
    private val pushChannelName: String = "flutter_base/push"
    private val pseudoChannelName: String = "flutter_base/pseudo"
    private val roomChannelName: String = "flutter_base/room"
    /**
     * Empty means no pending link; it is filled during cold start and read when Dart reports
     * parse_listener_init.
     */
    private var pseudoData: String = ""
    private fun setPseudoData(data: String) {
        pseudoData = data
    }

    private fun enterRoomFromPseudo(type: String) {
        openPseudo(type)
    }

    private fun openPseudo(type: String) {
        MethodChannel(engine.dartExecutor.binaryMessenger, pseudoChannelName).invokeMethod(
            "open_pseudo",
            type
        )
    }

    /**
     * From API 26, startForegroundService is used, which requires the service to call
     * startForeground soon after it starts; older versions use plain startService.
     */
    private fun startRoomService() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            logger.info("start service by startForegroundService")
            startForegroundService(serviceIntent!!)
        } else {
            logger.info("start service by startService")
            startService(serviceIntent!!)
        }
    }
}
