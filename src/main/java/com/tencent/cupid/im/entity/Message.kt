/*
 * Converts chat messages between the app's Message model and the SDK's V2TIMMessage, and also
 * parses them from JSON with a shared Gson. toV2TIMMessage builds an outgoing SDK message, but
 * only for text, image and custom element types. fromTIMMessage copies the header fields and
 * builds all three element objects for every incoming message, whatever its type. For images, it
 * picks the thumb, origin and large variants out of the SDK's image list. It then resolves a local
 * file path, first from the SDK's own path and then from a directory under V2TIM_ORIGIN_IMAGE_DIR.
 */
package com.tencent.cupid.im.entity

import android.util.Log

import com.tencent.cupid.im.entity.elem.CustomElem
import com.tencent.cupid.im.entity.elem.ImageElem
import com.tencent.cupid.im.entity.elem.TextElem
import com.tencent.imsdk.v2.V2TIMImageElem
import com.tencent.imsdk.v2.V2TIMManager
import com.tencent.imsdk.v2.V2TIMMessage

import com.google.gson.Gson

import java.io.File

/**
 * Only msgID and timestamp have no default, so every other property can be omitted when building
 * one.
 */
class Message(
    var msgID: String,
    var timestamp: Long,
    var sender: String? = null,
    var nickName: String? = null,
    var friendRemark: String? = null,
    var faceUrl: String? = null,
    var nameCard: String? = null,
    var userID: String? = null,
    var status: Int = V2TIM_MSG_STATUS_SENDING,
    var elemType: Int = V2TIM_ELEM_TYPE_TEXT,
    var textElem: TextElem? = null,
    var customElem: CustomElem? = null,
    var imageElem: ImageElem? = null,
    var isSelf: Boolean = false,
    var isRead: Boolean = false,
    var isPeerRead: Boolean = false,
    var priority: Int = V2TIM_PRIORITY_DEFAULT,
    var seq: Long = 0,
    var cptr: String = "",
    var random: Long = 0
) {
    /**
     * The status, elemType and priority defaults come from these constants, so a freshly built
     * Message is a text message with status sending and default priority.
     */
    companion object {
        /**
         * 消息优先级：默认
         */
        const val V2TIM_PRIORITY_DEFAULT = 0

        /**
         * 消息优先级：高
         */
        const val V2TIM_PRIORITY_HIGH = 1

        /**
         * 消息优先级：普通
         */
        const val V2TIM_PRIORITY_NORMAL = 2

        /**
         * 消息优先级：低
         */
        const val V2TIM_PRIORITY_LOW = 3

        /**
         * 消息发送状态：发送中
         */
        const val V2TIM_MSG_STATUS_SENDING = 1

        /** 消息发送状态：发送成功  */
        const val V2TIM_MSG_STATUS_SEND_SUCC = 2

        /** 消息发送状态：发送失败  */
        const val V2TIM_MSG_STATUS_SEND_FAIL = 3

        /** 消息发送状态：已删除  */
        const val V2TIM_MSG_STATUS_HAS_DELETED = 4

        /** 消息发送状态：已被本地撤回  */
        const val V2TIM_MSG_STATUS_LOCAL_REVOKED = 6

        /** 消息类型：未定义  */
        const val V2TIM_ELEM_TYPE_NONE = 0

        /**
         * 消息类型：文本消息
         * [TextElem] 的消息类型
         */
        const val V2TIM_ELEM_TYPE_TEXT = 1

        /**
         * 消息类型：自定义消息
         * [CustomElem] 的消息类型
         */
        const val V2TIM_ELEM_TYPE_CUSTOM = 2

        /**
         * 消息类型：图片消息
         * [ImageElem] 的消息类型
         */
        const val V2TIM_ELEM_TYPE_IMAGE = 3

        /**
         * 消息类型：语音消息
         */
        const val V2TIM_ELEM_TYPE_SOUND = 4

        /**
         * 消息类型：视频消息
         */
        const val V2TIM_ELEM_TYPE_VIDEO = 5

        /**
         * 消息类型：文件消息
         */
        const val V2TIM_ELEM_TYPE_FILE = 6

        /**
         * 消息类型：地理位置消息
         */
        const val V2TIM_ELEM_TYPE_LOCATION = 7

        /**
         * 消息类型：表情消息
         */
        const val V2TIM_ELEM_TYPE_FACE = 8

        /**
         * 消息类型：群Tips消息
         */
        const val V2TIM_ELEM_TYPE_GROUP_TIPS = 9
        const val V2TIM_ORIGIN_IMAGE_DIR_NAME = "im"
        /**
         * Must be assigned before fromV2TIMImageElem reaches its fallback lookup; reading it
         * unassigned throws UninitializedPropertyAccessException.
         */
        lateinit var V2TIM_ORIGIN_IMAGE_DIR: String
        val gson = Gson()

        /**
         * Inside with(message), elemType and the elem fields are the message's own. A null
         * customElem or null data becomes an empty byte array. For example, data "hi" becomes 2
         * UTF-8 bytes. Any other type returns null, including sound, video and ELEM_TYPE_GREET.
         */
        fun toV2TIMMessage(message: Message): V2TIMMessage? = with(message) {
            val msgMgr = V2TIMManager.getMessageManager()
            when (elemType) {
                V2TIM_ELEM_TYPE_TEXT -> msgMgr.createTextMessage(textElem?.text)
                V2TIM_ELEM_TYPE_IMAGE -> msgMgr.createImageMessage(imageElem?.path)
                V2TIM_ELEM_TYPE_CUSTOM -> {
                    val data = customElem?.data?.toByteArray(Charsets.UTF_8) ?: byteArrayOf()
                    msgMgr.createCustomMessage(data)
                }
                else -> null
            }
        }

        /**
         * A null SDK elem yields ImageElem("") with none of the size or path fields filled in.
         */
        private fun fromV2TIMImageElem(v2TIMImageElem: V2TIMImageElem?, userID: String?): ImageElem {
            return if (v2TIMImageElem != null) {
                Log.i("fromTIMMessage", "v2TIMImageElem[$v2TIMImageElem].")
                val imageElem = ImageElem()
                imageElem.originImageFilePath = v2TIMImageElem.getPath()

                // Each list entry fills exactly one of the three variant slots according to its
                // type. A later entry of the same type overwrites an earlier one, and entries of
                // other types are ignored.
                v2TIMImageElem.imageList.forEach {
                    when (it.type) {
                        V2TIMImageElem.V2TIM_IMAGE_TYPE_THUMB -> {
                            imageElem.thumbImageUuid = it.uuid
                            imageElem.thumbImageUrl = it.url
                            imageElem.thumbImageFileSize = it.size
                            imageElem.thumbImageWidth = it.width
                            imageElem.thumbImageHeight = it.height
                        }
                        V2TIMImageElem.V2TIM_IMAGE_TYPE_ORIGIN -> {
                            imageElem.originImageUuid = it.uuid
                            imageElem.originImageUrl = it.url
                            imageElem.originImageFileSize = it.size
                            imageElem.originImageWidth = it.width
                            imageElem.originImageHeight = it.height
                        }
                        V2TIMImageElem.V2TIM_IMAGE_TYPE_LARGE -> {
                            imageElem.largeImageUuid = it.uuid
                            imageElem.largeImageUrl = it.url
                            imageElem.largeImageFileSize = it.size
                            imageElem.largeImageWidth = it.width
                            imageElem.largeImageHeight = it.height
                        }
                    }
                }

                // The SDK's own path is used if that file exists. Otherwise the file is looked for
                // at V2TIM_ORIGIN_IMAGE_DIR/userID/originUuid, for example "/data/im" + "u1" +
                // "abc" gives "/data/im/u1/abc". If neither file exists, path stays unset.
                var file = File(v2TIMImageElem.path ?: "")
                if (file.exists()) {
                    imageElem.path = file.absolutePath
                } else {
                    file = File("$V2TIM_ORIGIN_IMAGE_DIR/$userID/${imageElem.originImageUuid}")
                    if (file.exists()) {
                        imageElem.path = file.absolutePath
                    }
                }
                Log.i("fromV2TIMImageElem", gson.toJson(imageElem).toString())
                imageElem
            } else {
                ImageElem("")
            }
        }

        /**
         * A null input gives null. Text, custom and image elems are built for every message, even
         * when elemType says otherwise, so callers must branch on elemType rather than on which
         * elem is non-null.
         */
        fun fromTIMMessage(msg: V2TIMMessage?): Message? {
            return if (msg != null) {
                val msgID = msg.msgID
                val timestamp = msg.timestamp
                val sender = msg.sender
                val nickName = msg.nickName
                val friendRemark = msg.friendRemark
                val faceUrl = msg.faceUrl
                val nameCard = msg.nameCard
                val userID = msg.userID
                val status = msg.status
                val elemType = msg.elemType
                val textElem = TextElem(msg.textElem?.text)
                val customElem = CustomElem(msg.customElem)
                val imageElem = fromV2TIMImageElem(msg.imageElem, msg.userID)
                val isSelf = msg.isSelf
                val isRead = msg.isRead
                val isPeerRead = msg.isPeerRead
                val priority = msg.priority
                val seq = msg.seq
                val random = msg.random
                // The arguments are positional up to seq. cptr is not copied from the SDK message
                // and keeps its default, which is why random has to be passed by name.
                Message(
                    msgID,
                    timestamp,
                    sender,
                    nickName,
                    friendRemark,
                    faceUrl,
                    nameCard,
                    userID,
                    status,
                    elemType,
                    textElem,
                    customElem,
                    imageElem,
                    isSelf,
                    isRead,
                    isPeerRead,
                    priority,
                    seq,
                    random = random
                )
            } else {
                null
            }
        }

        /**
         * The class has no no-arg constructor, so Gson creates the object without running it.
         * Fields missing from the JSON are therefore left at JVM defaults such as null or 0, not
         * at the Kotlin defaults, and that includes non-null types.
         */
        fun fromJson(json: String): Message {
            return gson.fromJson(json, Message::class.java)
        }

        /**
        消息类型：Greet
         */
        const val ELEM_TYPE_GREET = 10

        const val MSG_SEND_TYPE_ONLINE = 1
        const val MSG_SEND_TYPE_NORMAL = 0
    }
}
