/*
 * Bridges Flutter method calls on one channel to the Tencent IM SDK managers for messages,
 * conversations and signaling, and answers each call through its Flutter Result. onMethodCall
 * unpacks the arguments and routes them to a handler. The handler calls the SDK with a callback
 * object, and that callback serializes the outcome with the shared Gson and replies. The
 * sentMessages map is shared state between handlers. Sending, inserting, history paging and lookup
 * fill it, and history paging and deletion read it back by msgID. Invite handlers keep inviteIdMap
 * so that their async reply can carry the ID that the SDK call returned synchronously.
 */
package app.zenviro

import android.graphics.Paint
import android.os.Handler
import android.os.Looper
import app.core.locator.ServiceLocator
import app.flutter.channel.BasePlugin
import com.tencent.cupid.im.TIMCallback
import com.tencent.cupid.im.TimWrapper
import com.tencent.cupid.im.entity.Conversation
import com.tencent.cupid.im.entity.ConversationResult
import com.tencent.cupid.im.entity.IMError
import com.tencent.cupid.im.entity.IMEvent
import com.tencent.cupid.im.entity.Message
import com.tencent.cupid.im.entity.MessageGetResult
import com.tencent.cupid.im.entity.MessageSendCallback
import com.tencent.imsdk.v2.V2TIMCallback
import com.tencent.imsdk.v2.V2TIMConversation
import com.tencent.imsdk.v2.V2TIMConversationResult
import com.tencent.imsdk.v2.V2TIMManager
import com.tencent.imsdk.v2.V2TIMMessage
import com.tencent.imsdk.v2.V2TIMSendCallback
import com.tencent.imsdk.v2.V2TIMValueCallback
import androidx.core.graphics.PaintCompat
import app.zenviro.ImageFileUtils.deleteConversationImages
import app.zenviro.ImageFileUtils.deleteImageMessage
import app.zenviro.ImageFileUtils.downloadMessageImages
import app.zenviro.ImageFileUtils.replyCodeDesc
import app.zenviro.ImageFileUtils.replyOkData
import com.google.gson.Gson
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel.Result
import java.util.LinkedList
import org.slf4j.LoggerFactory

/**
 * 给TIM提供的响应Flutter调用Method-Channel
 */
class IMMethodChannel : BasePlugin() {

    /**
     * The shared Gson serves every JSON reply and encodeMap. getInstance hands out one lazily
     * built instance, but the constructor stays public, so further instances with their own caches
     * can still be created.
     */
    companion object {
        private val logger = LoggerFactory.getLogger("IMMethodChannel")
        private val gson = Gson()
        private val shared by lazy { IMMethodChannel() }

        fun getInstance(): IMMethodChannel = shared
    }

    /**
     * The map as JSON, the form the push channel hands to Dart.
     */
    fun encodeMap(map: Map<String, Any?>): String = gson.toJson(map)

    /**
     * Resolved through ServiceLocator only on first access, which happens in getCurrentUserId or
     * insertC2CMessageToLocalStorage.
     */
    private val timWrapper by lazy(TimWrapperProvider)

    /**
     * Used here only to push the send-progress event.
     */
    private val eventDispatcher = IMEventChannel.INSTANCE

    // <request timestamp, inviteID>
    val inviteIdMap: HashMap<String, String> = HashMap()

    // 按msgID缓存的消息实例
    private val sentMessages: HashMap<String, V2TIMMessage> = HashMap()

    /**
     * Dart must open a channel with exactly this name for onMethodCall to receive anything.
     */
    override fun getChannelName(): String = "flutter_base/im_method_channel"

    private fun getMessageManager() = V2TIMManager.getMessageManager()

    private fun getSignalingManager() = V2TIMManager.getSignalingManager()

    /**
     * Each branch casts call.arguments to the shape it expects. A mismatch throws
     * ClassCastException, which is answered as error code "-1" with the exception message instead
     * of crashing the channel.
     */
    override fun onMethodCall(call: MethodCall, result: Result) {
        try {
            when (call.method) {
                "login" -> login(call.arguments as String, result)
                "sendC2CCustomMessage" -> {
                    // Keys "data" and "userID" must both be present as strings; the custom payload
                    // is sent as the UTF-8 bytes of that string.
                    val data = call.arguments as Map<*, *>
                    val dataInfo = data["data"] as String
                    val userID = data["userID"] as String
                    sendCustomMessage(dataInfo, userID, result)
                }

                "sendC2CTextMessage" -> {
                    val data = call.arguments as Map<*, *>
                    val text = data["text"] as String
                    val userID = data["userID"] as String
                    // The empty callbackID is passed through but never read by sendTextMessage.
                    sendTextMessage(text, userID, "", result)
                }
                "signalingAccept" -> acceptSignaling(call.arguments, result)
                "signalingCancel" -> cancelSignaling(call.arguments, result)
                "signalingInvite" -> inviteSignaling(call.arguments, result)
                "deleteConversation" -> deleteConversation(call.arguments as String, result)
                "pintConversation" -> {
                    val data = call.arguments as Map<*, *>
                    val conversationID = data["conversationID"] as String
                    val pin = data["pin"] as Boolean
                    // The method name is matched literally as "pintConversation", so Dart must
                    // send that spelling.
                    pinConversation(conversationID, pin, result)
                }

                "getConversationList" -> {
                    val data = call.arguments as Map<*, *>
                    // Going through toString accepts whatever numeric type the codec delivered.
                    // For example, Dart 20 may arrive as Integer or Long; either becomes "20" and
                    // then 20L. This differs from the strict Int cast used for history paging.
                    val nextSeq = data["nextSeq"].toString().toLong()
                    val count = data["count"].toString().toInt()
                    getConversationList(nextSeq, count, result)
                }

                "getConversationWithUser" -> {
                    getConversationWithUser(call.arguments as String, result)
                }

                "sendC2CMessage" -> {
                    val data = call.arguments as Map<*, *>
                    val userID = data["userID"] as String
                    // A missing or non-string "msg" falls back to "{}", so fromJson always gets
                    // parseable input.
                    val msg = data["msg"] as? String ?: "{}"
                    val message = Message.fromJson(msg)
                    val timMsg =
                        Message.toV2TIMMessage(message) ?: return result.error("-1", "unsupported msg type", null)
                    doSendMessage(timMsg, userID, result)
                }

                "cleanNativeMessageCache" -> cleanCache(result)

                "getC2CHistoryMessageList" -> {
                    val data = call.arguments as Map<*, *>
                    val userID = data["userID"] as String
                    // Strict cast: a count delivered as Long rather than Int throws
                    // ClassCastException and is answered as error "-1".
                    val count = data["count"] as Int
                    // An empty string means start from the newest message; any other value is
                    // looked up in sentMessages.
                    val lastMsgID = data["lastMsgID"] as String
                    getC2CHistoryMessageList(userID, count, lastMsgID, result)
                }

                "getCurrentUserId" -> getCurrentUserId(result)

                "markC2CMessageAsRead" -> markC2CMessageAsRead(call.arguments as String, result)

                "setConversationDraft" -> {
                    val data = call.arguments as Map<*, *>
                    val conversationID = data["conversationID"] as String
                    val draftText = data["draft"] as String
                    setConversationDraft(conversationID, draftText, result)
                }

                "deleteMessageFromLocalStorage" -> deleteMessageFromLocalStorage(call.arguments.toString(), result)

                "signalingInviteInGroup" -> inviteInGroupSignaling(call.arguments, result)

                "signalingReject" -> rejectSignaling(call.arguments, result)

                "filterEmojiChar" -> filterEmojiChar(call.arguments as List<String>, result)

                "findMessagesByID" -> findMessagesByID(call.arguments as List<String>, result)

                "insertC2CMessageToLocalStorage" -> {
                    val data = call.arguments as Map<*, *>
                    val userID = data["userID"] as String
                    val msg = data["msg"] as? String ?: "{}"
                    val message = Message.fromJson(msg)
                    val timMsg =
                        Message.toV2TIMMessage(message) ?: return result.error("-1", "unsupported msg type", null)
                    insertC2CMessageToLocalStorage(userID, timMsg, result)
                }

                else -> result.notImplemented()
            }
        } catch (e: ClassCastException) {
            result.error("-1", e.message, null)
        }
    }

    fun login(userID: String, result: Result) {
        // 此处不做任何处理
        result.success(null)
    }

    /**
     * Wraps the string as a custom element and sends it one-to-one through the shared send path.
     */
    fun sendCustomMessage(data: String, userID: String, result: Result) {
        val timMsg = getMessageManager().createCustomMessage(data.toByteArray())
        doSendMessage(timMsg, userID, result)
    }

    fun sendTextMessage(text: String, userID: String, callbackID: String, result: Result) {
        val timMsg = getMessageManager().createTextMessage(text)
        doSendMessage(timMsg, userID, result)
    }

    /**
     * The positional arguments are receiver userID, no groupID, priority 0, onlineUserOnly false
     * and no offline push info, so every message sent here is one-to-one. Both success and failure
     * are answered with result.success and a MessageSendCallback JSON, so Dart tells them apart by
     * the IMError field rather than by a channel error.
     */
    private fun doSendMessage(timMessage: V2TIMMessage, userID: String, result: Result) {
        getMessageManager().sendMessage(
            timMessage,
            userID,
            null,
            0,
            false,
            null,
            object : V2TIMSendCallback<V2TIMMessage> {
                override fun onSuccess(message: V2TIMMessage?) {
                    logger.info(
                        "doSendMessage onSuccess msgID[${timMessage.msgID}]" +
                                " msgType[${timMessage.elemType}]",
                    )
                    // Caching the SDK-returned instance by msgID lets later history paging use it
                    // as an anchor and lets deletion find it without a lookup.
                    message?.let {
                        sentMessages[it.msgID] = it
                    }
                    result.success(
                        gson.toJson(
                            MessageSendCallback("", com.tencent.cupid.im.entity.Message.fromTIMMessage(message)),
                        ),
                    )

                    // The reply is sent before the image download starts, so Dart does not wait
                    // for the download.
                    if (message?.elemType == V2TIMMessage.V2TIM_ELEM_TYPE_IMAGE) {
                        downloadMessageImages(message)
                    }
                }

                override fun onError(code: Int, desc: String?) {
                    logger.info(
                        "doSendMessage onError code[$code] errMsg[$desc] msgID[${timMessage.msgID}]" +
                                " msgType[${timMessage.elemType}]",
                    )
                    // The failed message is cached under its own msgID as well, so Dart can still
                    // delete it or page from it.
                    val messageID = timMessage.msgID
                    sentMessages[messageID] = timMessage
                    val errResult = MessageSendCallback(
                        "",
                        com.tencent.cupid.im.entity.Message.fromTIMMessage(timMessage),
                        IMError(code, desc),
                    )
                    result.success(gson.toJson(errResult))
                }

                override fun onProgress(progress: Int) {
                    logger.info(
                        "doSendMessage onProgress[$progress] msgID[${timMessage.msgID}]" +
                                " msgType[${timMessage.elemType}]",
                    )
                    // The event carries only its name, with neither msgID nor progress value, so
                    // Dart cannot tell which send it belongs to.
                    eventDispatcher.sendEvent(IMEvent("onSendC2CMessageProgress"))
                }
            },
        )
    }

    /**
     * Pages backwards from an anchor message. The anchor must be a cached V2TIMMessage instance,
     * not just an ID, which is why results are cached here.
     */
    fun getC2CHistoryMessageList(userID: String, count: Int, lastMsgID: String, result: Result) {
        getMessageManager().getC2CHistoryMessageList(
            userID,
            count,
            if (lastMsgID.isEmpty()) {
                null
            } else {
                logger.error("拉取消息列表，lastMsgCptr:$lastMsgID")
                // A msgID missing from the cache, for example after cleanCache, yields null. The
                // SDK then gets the same null anchor as for an empty lastMsgID and returns the
                // newest page again.
                sentMessages[lastMsgID]
            },
            ValueResultCallback(result) { data ->
                val ls = ArrayList<com.tencent.cupid.im.entity.Message>()
                data?.forEach {
                    // Every returned message is cached, even one that fromTIMMessage cannot
                    // convert, so the last ID of any page can anchor the next request.
                    sentMessages[it.msgID] = it
                    val msg = com.tencent.cupid.im.entity.Message.fromTIMMessage(it)
                    if (null != msg) {
                        ls.add(msg)
                    }
                }
                // The mapper never returns null, so this object, not the raw SDK list, is what
                // ValueResultCallback serializes.
                MessageGetResult(null, ls)
            },
        )
    }

    /**
     * Delete a single message from local storage,
     * using the cached instance if present, otherwise looking it up by ID
     *
     * @param id message ID
     */
    fun deleteMessageFromLocalStorage(id: String, result: Result) {
        if (id.isEmpty()) {
            logger.info("deleteMessageFromLocalStorage id is null or empty.")
            result.error("-1", "message id is empty", null)
            return
        }
        val messageManager = getMessageManager()
        // The entry is removed before deleting, so the cache never keeps a message whose deletion
        // was requested, even if the SDK call later fails.
        val message = sentMessages.remove(id)
        when {
            message != null -> {
                messageManager.deleteMessageFromLocalStorage(message, ResultCallback(result))
                // Image cleanup runs right after the SDK call is issued, without waiting for its
                // result.
                deleteImageMessage(message)
            }

            else -> {
                // When the message is not cached, it is fetched by ID, and only the exact match is
                // deleted. Lookup errors are answered with the SDK error code.
                messageManager.findMessages(
                    listOf(id),
                    object : V2TIMValueCallback<MutableList<V2TIMMessage>> {
                        override fun onSuccess(messages: MutableList<V2TIMMessage>?) {
                            messages?.forEach {
                                if (it.msgID == id) {
                                    messageManager.deleteMessageFromLocalStorage(it, ResultCallback(result))
                                    deleteImageMessage(it)
                                }
                            }
                            // This answers only when no message matched. A null list gives null !=
                            // false, so success; an empty list gives none == true, so success. If
                            // a match exists, the ResultCallback passed to the delete call gives
                            // the reply instead.
                            if (messages?.none { it.msgID == id } != false) {
                                result.success(null)
                            }
                        }

                        override fun onError(code: Int, desc: String?) {
                            result.error(code.toString(), desc, null)
                        }
                    },
                )
            }
        }
    }

    fun markC2CMessageAsRead(userID: String, result: Result) {
        // Marks read by peer userID rather than by conversation ID, replying null or the SDK
        // error.
        getMessageManager().markC2CMessageAsRead(userID, ResultCallback(result))
    }

    private fun acceptSignaling(data: Any?, result: Result) {
        // The unchecked cast to Map lets the later key casts throw ClassCastException, which
        // onMethodCall turns into error "-1".
        data as Map<*, *>
        val inviteID = data["inviteID"] as String
        val extensionInfo = data["data"] as String
        getSignalingManager().accept(inviteID, extensionInfo, SignalingAcceptCallback(result))
    }

    private fun rejectSignaling(data: Any?, result: Result) {
        data as Map<*, *>
        val inviteID = data["inviteID"] as String
        val extensionInfo = data["data"] as String
        getSignalingManager().reject(inviteID, extensionInfo, SignalingRejectCallback(result))
    }

    private fun inviteSignaling(data: Any?, result: Result) {
        data as Map<*, *>
        val invitee = data["invitee"] as String
        val dataInfo = data["data"] as String
        val timeout: Int = data["timeout"] as Int
        val onlineUserOnly = data["onlineUserOnly"] as Boolean
        // The local key is the current time in milliseconds as a string, e.g. "1700000000000". It
        // links this call's callback to the inviteID stored once invite returns.
        val id = System.currentTimeMillis().toString()
        // invite returns the inviteID synchronously, while the outcome arrives later in the
        // callback. The callback reads the ID back from inviteIdMap so that the success reply
        // carries it.
        val inviteID = getSignalingManager().invite(invitee, dataInfo, onlineUserOnly, null, timeout, object : V2TIMCallback {
            override fun onError(code: Int, desc: String) {
                replyCodeDesc(result, code, desc)
                inviteIdMap.remove(id)
            }

            override fun onSuccess() {
                // The entry is read before it is removed, so the reply carries the stored
                // inviteID, and removal keeps the map from growing with finished invites.
                replyOkData(result, inviteIdMap[id])
                inviteIdMap.remove(id)
            }
        })
        // Stored after invite returns; the callbacks depend on this entry being present when they
        // read it.
        inviteIdMap[id] = inviteID
    }

    private fun cancelSignaling(data: Any?, result: Result) {
        data as Map<*, *>
        val inviteID = data["inviteID"] as String
        val dataInfo = data["data"] as String
        getSignalingManager().cancel(inviteID, dataInfo, SignalingCancelCallback(result))
    }

    /**
     * Same bookkeeping as the one-to-one invite, but the invitation goes to inviteeList inside
     * groupID, and the reply carries the ID returned by inviteInGroup.
     */
    private fun inviteInGroupSignaling(data: Any?, result: Result) {
        data as Map<*, *>
        val groupID = data["groupID"] as String
        val dataInfo = data["data"] as String
        val timeout: Int = data["timeout"] as Int
        val onlineUserOnly = data["onlineUserOnly"] as Boolean
        val inviteeList = data["inviteeList"] as List<String>
        val id = System.currentTimeMillis().toString()
        val inviteID = getSignalingManager()
            .inviteInGroup(groupID, inviteeList, dataInfo, onlineUserOnly, timeout, object : V2TIMCallback {
                override fun onError(code: Int, desc: String) {
                    replyCodeDesc(result, code, desc)
                    inviteIdMap.remove(id)
                }

                override fun onSuccess() {
                    replyOkData(result, inviteIdMap[id])
                    inviteIdMap.remove(id)
                }
            })
        inviteIdMap[id] = inviteID
    }

    /**
     * 设置当前会话的草稿
     *
     * @param conversationID 会话ID
     * @param draft 草稿文本
     */
    fun setConversationDraft(conversationID: String, draft: String, result: Result) {
        getConversationManager().setConversationDraft(conversationID, draft, ResultCallback(result))
    }

    /**
     * 根据userID获取会话信息
     *
     * @param userID
     */
    fun getConversationWithUser(userID: String, result: Result) {
        // The conversation ID is built by prefixing the peer ID, e.g. "u42" becomes "c2c_u42".
        getConversationManager()
            .getConversation("c2c_" + userID, GetConversationCallback(result))
    }

    private fun getConversationManager() = V2TIMManager.getConversationManager()

    /**
     * nextSeq and count are passed through unchanged; ConversationListMapper turns the page into a
     * ConversationResult whose nextSeq Dart sends back for the next page.
     */
    fun getConversationList(nextSeq: Long, count: Int, result: Result) {
        val conversationManager = getConversationManager()
        conversationManager.getConversationList(
            nextSeq,
            count,
            ValueResultCallback(result, ConversationListMapper),
        )
    }

    fun pinConversation(conversationID: String, pinned: Boolean, result: Result) {
        getConversationManager().pinConversation(
            conversationID,
            pinned,
            PinConversationCallback(result),
        )
    }

    /**
     * 删除会话
     *
     * @param conversationID 会话ID
     */
    fun deleteConversation(conversationID: String, result: Result) {
        getConversationManager().deleteConversation(conversationID, ResultCallback(result))
        // Runs right after the delete request is issued, regardless of whether the SDK later
        // reports an error.
        deleteConversationImages(conversationID)
    }

    fun getCurrentUserId(result: Result) {
        // currentUserID may be null if none is set, and null is passed to Dart as is.
        result.success(timWrapper.currentUserID)
    }

    /**
     * 将消息插入本地存储
     */
    fun insertC2CMessageToLocalStorage(userID: String, message: V2TIMMessage, result: Result) {
        // The current user is given as sender, so the message is stored as sent by the local user
        // into the conversation with userID. Replies use the same MessageSendCallback JSON shape
        // as sending.
        getMessageManager().insertC2CMessageToLocalStorage(
            message,
            userID,
            timWrapper.currentUserID,
            object : V2TIMValueCallback<V2TIMMessage> {
                override fun onError(code: Int, desc: String?) {
                    val messageID = message.msgID
                    // The failed message is still cached under its msgID so later lookups or
                    // deletes can reach it.
                    sentMessages[messageID] = message
                    val errResult = MessageSendCallback(
                        "",
                        com.tencent.cupid.im.entity.Message.fromTIMMessage(message),
                        IMError(code, desc),
                    )
                    result.success(gson.toJson(errResult))
                }

                override fun onSuccess(value: V2TIMMessage?) {
                    if (value != null) {
                        sentMessages[value.msgID] = value
                    }
                    result.success(
                        gson.toJson(
                            MessageSendCallback("", com.tencent.cupid.im.entity.Message.fromTIMMessage(value)),
                        ),
                    )
                }
            },
        )
    }

    /**
     * Unlike history paging, only messages that fromTIMMessage can convert are cached here. Errors
     * are answered as success with a JSON MessageGetResult carrying IMError.
     */
    private fun findMessagesByID(ids: List<String>, result: Result) {
        getMessageManager().findMessages(
            ids,
            object : V2TIMValueCallback<MutableList<V2TIMMessage>> {
                override fun onSuccess(messages: MutableList<V2TIMMessage>?) {
                    val ls = LinkedList<com.tencent.cupid.im.entity.Message>()
                    messages?.forEach {
                        val msg = com.tencent.cupid.im.entity.Message.fromTIMMessage(it)
                        if (null != msg) {
                            ls.add(msg)
                            // update the cached msg instance
                            sentMessages[it.msgID] = it
                        }
                    }
                    val queryResult = MessageGetResult(null, ls)
                    result.success(gson.toJson(queryResult))
                }

                override fun onError(code: Int, desc: String?) {
                    val errResult = MessageGetResult(IMError(code, desc))
                    result.success(gson.toJson(errResult))
                }
            },
        )
    }

    fun filterEmojiChar(source: List<String>, result: Result) {
        // Each call starts a new thread for the glyph checks. FilterEmojiTask moves the reply back
        // to the main thread.
        Thread(FilterEmojiTask(source, result)).start()
    }

    fun cleanCache(result: Result) {
        // Only the message cache is dropped; inviteIdMap keeps any pending invites.
        sentMessages.clear()
        result.success(null)
    }

    private class FilterEmojiTask(
        private val source: List<String>,
        private val result: Result,
    ) : Runnable {

        /**
         * This runs on its own thread, and the reply is posted to the main looper because Flutter
         * requires Result calls on the platform main thread. The list keeps the strings for which
         * PaintCompat.hasGlyph returns true, in their original order.
         */
        override fun run() {
            val paint = Paint()
            val allowed = source.filter { PaintCompat.hasGlyph(paint, it) }
            Handler(Looper.getMainLooper()).post {
                result.success(allowed)
            }
        }
    }

    /**
     * Adapts a no-value SDK completion to Flutter: success with null, or error with the numeric
     * code as a string.
     */
    private class ResultCallback(val result: Result) : TIMCallback {

        override fun onSuccess() {
            result.success(null)
        }

        override fun onError(code: Int, desc: String) = result.error(code.toString(), desc, null)
    }

    private class GetConversationCallback(val result: Result) : V2TIMValueCallback<V2TIMConversation> {
        override fun onSuccess(timConversation: V2TIMConversation?) {
            // The converted conversation is serialized even if it is null, in which case Gson
            // yields its JSON for null.
            val conversation = Conversation.fromTIMConversation(timConversation)
            result.success(gson.toJson(conversation))
        }

        override fun onError(code: Int, desc: String) {
            result.error(code.toString(), desc, null)
        }
    }

    private class PinConversationCallback(private val result: Result) : V2TIMCallback {
        override fun onSuccess() {
            result.success(null)
        }

        override fun onError(code: Int, desc: String) {
            result.error(code.toString(), desc, null)
        }
    }

    /**
     * The SDK value is serialized as is unless a mapper is given and returns non-null. In that
     * case the mapped object is serialized instead, so a mapper cannot turn a value into JSON
     * null.
     */
    private class ValueResultCallback<T>(val result: Result, private val mapper: ((T?) -> Any?)?) :
        V2TIMValueCallback<T> {
        override fun onSuccess(value: T?) {
            var final: Any? = value
            if (mapper != null) {
                val mapped = mapper.invoke(value)
                if (null != mapped) {
                    final = mapped
                }
            }
            result.success(gson.toJson(final))
        }

        override fun onError(code: Int, desc: String) {
            result.error(code.toString(), desc, null)
        }
    }

    /**
     * The three signaling callbacks behave the same way: success replies via replyOkData with no
     * data, and errors pass through replyCodeDesc.
     */
    private class SignalingAcceptCallback(private val result: Result) : V2TIMCallback {
        override fun onSuccess() {
            replyOkData(result, null)
        }

        override fun onError(code: Int, desc: String) {
            replyCodeDesc(result, code, desc)
        }
    }

    private class SignalingCancelCallback(private val result: Result) : V2TIMCallback {
        override fun onSuccess() {
            replyOkData(result, null)
        }

        override fun onError(code: Int, desc: String) {
            replyCodeDesc(result, code, desc)
        }
    }

    private class SignalingRejectCallback(private val result: Result) : V2TIMCallback {
        override fun onSuccess() {
            replyOkData(result, null)
        }

        override fun onError(code: Int, desc: String) {
            replyCodeDesc(result, code, desc)
        }
    }

    /**
     * A null SDK result gives nextSeq 0, isFinished true and an empty list, so Dart sees a
     * finished, empty page. Conversations that fromTIMConversation cannot convert are dropped, so
     * the list can be shorter than the page the SDK returned.
     */
    private object ConversationListMapper : (V2TIMConversationResult?) -> Any {
        override fun invoke(result: V2TIMConversationResult?): Any {
            val conversations = ArrayList<Conversation>()
            result?.conversationList?.forEach {
                val conversation = Conversation.fromTIMConversation(it)
                if (conversation != null) {
                    conversations.add(conversation)
                }
            }
            return ConversationResult(
                result?.nextSeq ?: 0L,
                result?.isFinished ?: true,
                conversations,
            )
        }
    }

    /**
     * Serves as the initializer for the lazy timWrapper delegate, so ServiceLocator is queried
     * once per IMMethodChannel instance.
     */
    private object TimWrapperProvider : () -> TimWrapper {
        override fun invoke(): TimWrapper = ServiceLocator.get(TimWrapper::class.java)
    }
}
