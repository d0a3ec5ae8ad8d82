/*
 * Sends requests through the WNS client and routes each reply back to the listeners on the
 * request. send wraps the task's data in a ForwardReq carrying session fields and key/value infos,
 * records the task in pendingTasks, and starts a local timeout check. transferCallback finds the
 * task again through the transfer's extra field and removes it from pendingTasks. It then branches
 * on the WNS code and the business code. Failures either resend the task while its decremented
 * priority stays above zero, or post a notifier through DelayedExecutor. onCreate and init must
 * run before send.
 */
package app.core.request

import android.content.Context
import android.text.TextUtils
import app.beacon.BeaconUtils
import app.core.config.AppConfig
import app.core.component.Component
import app.core.executor.DelayedExecutor
import app.util.GzipUtils
import com.google.protobuf.ByteString
import com.google.protobuf.InvalidProtocolBufferException
import com.tencent.wnsilivehead.wnshead
import com.tencent.wnsnetsdk.base.Global
import com.tencent.wnsnetsdk.base.GlobalInitParam
import com.tencent.wnsnetsdk.client.WnsClient
import com.tencent.wnsnetsdk.client.WnsServiceHost
import com.tencent.wnsnetsdk.data.Client
import com.tencent.wnsnetsdk.ipc.RemoteCallback
import com.tencent.wnsnetsdk.ipc.RemoteData
import org.slf4j.Logger
import org.slf4j.LoggerFactory
import java.io.File

class WnsManager : Component, DelayedExecutor.LifecycleListener {
	private val logger: Logger = LoggerFactory.getLogger("WnsMgr")
	/**
	 * Requests still in flight; every access locks on the set itself. The transfer callback and
	 * the timeout check both try to remove a task, and whichever removes it first handles it, so
	 * the other sees it missing and stops.
	 */
	private val pendingTasks = HashSet<RequestBuilder>()
	/**
	 * Assigned in onCreate; versionInfo, prefs, initGlobal and the error messages all read it, so
	 * onCreate must come first.
	 */
	private lateinit var context: Context
	private lateinit var wnsClient: WnsClient
	private lateinit var authGetter: SessionInfo
	
	/**
	 * Delivers an error on the DelayedExecutor; the !! relies on each caller checking
	 * errorListener before posting.
	 */
	private class ErrorNotifier(
		val request: RequestBuilder,
		val code: Int,
		val message: String
	) : Runnable {
		override fun run() {
			request.errorListener!!.onError(code, message)
		}
	}
	
	/**
	 * Hands the response payload to receiveListener as a plain byte array.
	 */
	private class RecvNotifier(
		val request: RequestBuilder,
		val busiBuf: ByteString,
	) : Runnable {
		override fun run() {
			request.receiveListener!!.onRecv(busiBuf.toByteArray())
		}
	}
	
	/**
	 * Reports a payload that could not be used, always with the fixed code 1000001.
	 */
	private class ParseErrorNotifier(
		val request: RequestBuilder,
	) : Runnable {
		override fun run() {
			request.errorListener!!.onError(1000001, "解析出错")
		}
	}
	
	/**
	 * Passes the server's own business error code and message through unchanged.
	 */
	private class BusinessErrorNotifier(
		private val request: RequestBuilder,
		val rsp: wnshead.ForwardRsp,
	) : Runnable {
		override fun run() {
			request.errorListener!!.onError(rsp.busiErrorCode, rsp.busiErrorMsg)
		}
	}
	
	/**
	 * One callback serves every request; send stores the task as the transfer's extra so it can be
	 * found here.
	 */
	private val transferCallback = object : RemoteCallback.TransferCallback() {
		override fun onTransferFinished(
			args: RemoteData.TransferArgs,
			result: RemoteData.TransferResult
		) {
			if (logger.isDebugEnabled) {
				logger.debug("onTransferFinished")
			}
			val task = args.extra
			if (task !is RequestBuilder) {
				return
			}
			if (logger.isInfoEnabled) {
				logger.info("onTransferFinished, task cmd {}", task.url)
			}
			// If the timeout check already removed the task, the late result is logged as expired
			// and dropped.
			synchronized(pendingTasks) {
				if (!pendingTasks.contains(task)) {
					if (logger.isInfoEnabled) {
						logger.info("expired {}", task.url)
					}
					return
				}
				if (logger.isDebugEnabled) {
					logger.debug("wns succeed back {}", task.url)
				}
				pendingTasks.remove(task)
			}
			// The task has already left pendingTasks here, so with no receiveListener the result
			// is dropped and no listener is called.
			if (task.receiveListener == null) {
				if (logger.isInfoEnabled) {
					logger.info("请求已取消")
				}
				return
			}
			// A nonzero wnsCode is a transport failure; otherwise bizCode picks the business
			// branch.
			if (result.wnsCode == 0) {
				onTransferResult(result, task, result.bizCode)
			} else {
				onWnsError(result.wnsCode, task)
			}
		}
	}
	
	/**
	 * A nonzero busiErrorCode is reported once and never retried. Only a bizBuffer that fails to
	 * parse as ForwardRsp reaches the retry step after the try block.
	 */
	private fun handleBizResponse(
		result: RemoteData.TransferResult,
		task: RequestBuilder
	) {
		try {
			val rsp = wnshead.ForwardRsp.parseFrom(result.bizBuffer)
			if (rsp.busiErrorCode != 0) {
				//业务逻辑错误
				if (task.errorListener != null) {
					DelayedExecutor.post(BusinessErrorNotifier(task, rsp))
				}
				if (logger.isInfoEnabled) {
					logger.info("business error code {}", task.url)
				}
				return
			}
			// A streamType of 1 marks a gzip-compressed busiBuf. If decompression fails, ret stays
			// null and the parse error is reported to the error listener.
			var ret: ByteString?
			if (rsp.streamType != 1) {
				ret = rsp.busiBuf
			} else {
				try {
					val bytes = GzipUtils.decompressBytes(rsp.busiBuf.toByteArray())
					ret = ByteString.copyFrom(bytes)
				} catch (e: Exception) {
					logger.warn("decompress fail ", e)
					ret = null
					if (task.errorListener != null) {
						DelayedExecutor.post(ParseErrorNotifier(task))
					}
				}
			}
			if (task.receiveListener != null && ret != null) {
				DelayedExecutor.postWithLifecycle(this, RecvNotifier(task, ret))
			}
			return
		} catch (ignore: InvalidProtocolBufferException) {
		}
		
		// With priority 1, the decrement yields 0, so no resend happens and ParseErrorNotifier is
		// posted instead.
		if (--task.priority > 0) {
			send(task)
			return
		}
		if (task.errorListener != null) {
			DelayedExecutor.post(ParseErrorNotifier(task))
		}
	}
	
	/**
	 * Handles a nonzero wnsCode, whose message is resolved through WnsErrorMessages for both the
	 * log and the listener.
	 */
	private fun onWnsError(
		code: Int,
		task: RequestBuilder
	) {
		logger.warn(
			"WNS错误：{}, cmd {}",
			WnsErrorMessages.getErrorMessage(context, code).toString(),
			task.url
		)
		// With priority 3, the first failure resends at 2 and the second at 1. The third gets 0
		// and notifies, so priority 3 allows three sends in total.
		if (--task.priority > 0) {
			//进行重试
			send(task)
			return
		}
		if (task.errorListener != null) {
			//没有重试机会了，通知失败
			DelayedExecutor.post {
				task.errorListener!!.onError(code, WnsErrorMessages.getErrorMessage(context, code))
			}
		}
	}
	
	/**
	 * Handles a nonzero bizCode with the same retry rule. Once retries run out, code 500 gives the
	 * message "服务器错误500" unless the buffer parses with a non-empty busiErrorMsg.
	 */
	private fun handleBizError(
		task: RequestBuilder,
		code: Int,
		result: RemoteData.TransferResult
	) {
		logger.error("业务后台错误, cmd {}, code {}", task.url, code)
		if (--task.priority > 0) {
			//进行重试
			send(task)
			return
		}
		if (task.errorListener != null) {
			//没有重试机会了，通知失败
			val errorData = result.bizBuffer
			var message = "服务器错误" + code
			try {
				val forwardRsp = wnshead.ForwardRsp.parseFrom(errorData)
				if (!TextUtils.isEmpty(forwardRsp.busiErrorMsg)) {
					message = forwardRsp.busiErrorMsg
				}
			} catch (e: Exception) {
				logger.error("parse biz error ", e)
			}
			DelayedExecutor.post(ErrorNotifier(task, code, message))
		}
		
	}
	
	/**
	 * Built once, on first use, from the version name.
	 */
	private val versionInfo = lazy {
		wnshead.TransInfo.newBuilder()
			.setKey("version")
			.setValue(AppConfig.getVersionName(context))
			.build()
	}
	
	/**
	 * Cached qimei entry, rebuilt on each call while its value is empty.
	 */
	private var transInfo: wnshead.TransInfo? = null
	
	private fun buildTransInfos(
		task: RequestBuilder
	): List<wnshead.TransInfo>{
		if (transInfo == null || transInfo!!.value.isNullOrEmpty()) {
			transInfo = wnshead.TransInfo.newBuilder()
				.setKey("qimei")
				.setValue(BeaconUtils.getQimei2())
				.build()
		}
		
		// 从sp中获取当前app语言
		val languageInfo: wnshead.TransInfo = wnshead.TransInfo.newBuilder()
			.setKey("language")
			.setValue(prefs.value.getString("flutter.settingLocale", ""))
			.build()

		// Order is qimei, version, then language, followed by task headers. A header with a
		// duplicate key is appended as a second entry, not merged.
		val transInfos = arrayOf(transInfo!!, versionInfo.value, languageInfo)

		val infos: MutableList<wnshead.TransInfo> = mutableListOf(*transInfos)
		val addHeaders: Map<String, String>? = task.headers
		if (addHeaders != null && addHeaders.isNotEmpty()) {
			for ((key, value) in addHeaders) {
				infos.add(
					wnshead.TransInfo.newBuilder().setKey(key).setValue(value).build()
				)
			}
		}
		return infos
	}
	
	/**
	 * Opened lazily, so context must already be set. The language entry is re-read on every
	 * request and defaults to an empty string.
	 */
	private val prefs = lazy {
		context.getSharedPreferences(
			"FlutterSharedPreferences",
			Context.MODE_PRIVATE
		)
	}
	
	/**
	 * refreshToken becomes client auth as bytes, or ByteString.EMPTY when null. Null accessToken
	 * and openId become empty strings.
	 */
	private fun buildForwardReq(task: RequestBuilder): wnshead.ForwardReq {
		val clientAuth: ByteString = authGetter.refreshToken?.let { ByteString.copyFrom(it.toByteArray()) } ?: ByteString.EMPTY
		val builder: wnshead.ForwardReq.Builder = wnshead.ForwardReq.newBuilder()
			.setPlatform(AppConfig.getProductId())
			.setA2(authGetter.a2)
			.setBusiBuf(ByteString.copyFrom(task.data))
			.setVersion(AppConfig.getVersionName(context))
			.setVersionCode(AppConfig.getVersionCode(context))
			.setUid(authGetter.uid)
			.setTinyid(authGetter.getExpiresAt())
			.setStreamType(1)
			.setCodec(task.flags)
			.setClientId(clientAuth)
			.setTargetEnv(2)
			.addAllTransInfo(buildTransInfos(task))
		
		// The login type is shifted by one, so loginType 0 is sent as 1.
		builder.setOriginalIdType(authGetter.loginType + 1)
		builder.setOriginalKey(authGetter.accessToken ?: "")
		builder.setOriginalId(authGetter.openId ?: "")
		// The key type is only set for a valid session; otherwise the builder keeps its default.
		if (authGetter.isValid()) {
			builder.setOriginalKeyType(37)
		}
		return builder
			.build()
	}
	
	/**
	 * code is the transfer's bizCode, and 0 means the business call succeeded.
	 */
	private fun onTransferResult(
		result: RemoteData.TransferResult,
		task: RequestBuilder,
		code: Int
	) {
		if (code == 0) {
			handleBizResponse(result, task)
		} else {
			handleBizError(task, code, result)
		}
	}
	
	/**
	 * Picks the QUA string and debug IP by environment. A null debug IP clears any override before
	 * the service starts.
	 */
	fun init(isTestEnv: Boolean, authGetter: SessionInfo) {
		this.authGetter = authGetter
		val data = Client()
		data.setAppId(AppConfig.getSdkVersion())
		data.setBuild("1")
		
		data.setQUA(if (isTestEnv) "V1_AND_LITELIVE_1.18.0_1000_RDM_A" else "V1_AND_LITELIVE_1.18.0_1000_RDM_B")
		data.setVersion("1.0")
		data.setRelease(1)
		
		wnsClient = WnsClient(data)
		
		if (isTestEnv) {
			logger.debug("wns in test env")
			wnsClient.setDebugIp("203.0.113.10:80")
		} else {
			logger.debug("wns in real env")
			wnsClient.setDebugIp(null)
		}
		wnsClient.startService(object : WnsServiceHost.OnServiceStartListener {
			override fun onServiceStarted(serviceStartResult: WnsServiceHost.ServiceStartResult) {
				if (logger.isInfoEnabled) {
					logger.info("wns startService result = $serviceStartResult")
				}
			}
		})
	}
	
	/**
	 * Uses context, so it must run after onCreate. WNS logs go to filesDir/log/wns.
	 */
	fun initGlobal() {
		val globalInitParam = GlobalInitParam("access.service.example")
		
		Global.init(context, object : Global.HostInterface {
			override fun getForegroundNotiIcon(): Int {
				return 0
			}
			
			override fun getWnsLogPath(): File {
				return File(context.filesDir.absolutePath + File.separator + "log" + File.separator + "wns")
			}
			
			override fun setCrashReportUserID(userId: String) {
			
			}
			
			override fun mailLog(subject: String, extraContent: String) {
			
			}
			
			override fun showDialog(title: String, content: String) {
			
			}
			
			override fun getZZReport(): Global.AbstractZZReport? {
				return null
			}
			
			override fun getVersionCode(): Int {
				return 0
			}
			
			override fun getVersionName(): String {
				return AppConfig.getVersionName(context)
			}
			
			override fun getBusiDeviceinfos(): Map<String, String>? {
				return null
			}
		}, globalInitParam)
	}
	
	override fun onCreate(context: Context) {
		this.context = context
	}
	
	//发送请求
	fun send(task: RequestBuilder) {
		// Can be called again by the failure handlers as a retry; each call rebuilds the request
		// and re-adds the task.
		if (logger.isInfoEnabled) {
			logger.info("send#" + task.url + ", retry#" + task.priority)
		}
		
		synchronized(pendingTasks) {
			pendingTasks.add(task)
		}
		
		val forwardReq = buildForwardReq(task)
		val args = RemoteData.TransferArgs()
		args.setCommand(task.url)
		args.setBusiData(forwardReq.toByteArray())
		args.setTimeout(WNS_TIMEOUT)
		args.setExtra(task)
		// Records the priority at this attempt so a timeout check left from an earlier send does
		// nothing once a retry has decremented priority.
		val attempt = task.priority
		wnsClient.transferAnonymous(args, transferCallback)
		// 本地超时检查，早于WNS超时触发
		DelayedExecutor.postDelayed({
			synchronized(pendingTasks) {
				if (!pendingTasks.contains(task) || task.priority != attempt) {
					return@postDelayed
				}
				pendingTasks.remove(task)
				
				// Without a timeoutListener the task is still removed, so it ends with no
				// callback.
				if (task.timeoutListener == null) {
					return@postDelayed
				}
				if (logger.isInfoEnabled) {
					logger.info("wns timeout, cmd {}", task.url)
				}
				DelayedExecutor.post {
					task.timeoutListener!!.onTimeout()
				}
			}
		}, (WNS_TIMEOUT - 5000).toLong())
	}
	
	companion object {
		/**
		 * Milliseconds, passed to the transfer as its timeout.
		 */
		private const val WNS_TIMEOUT = 20000
	}
	
}
