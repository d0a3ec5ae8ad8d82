/*
 * Downloads an image over HTTPS on a new thread and decodes it into a Bitmap. The callback runs on
 * that background thread and gets either the bitmap or the error. Connect and read timeouts are 8
 * seconds each, and the whole body is read into a single fixed buffer before decoding.
 */
package app.util2

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import java.net.URL
import javax.net.ssl.HttpsURLConnection
import kotlin.concurrent.thread

/**
 * netWork下載圖片
 */
object ImageLoader2 {
    /**
     * 非主线程调用加载用网络图，超大图会失败
     */
    fun loadBitmap(url: String, callback: (Bitmap?, Throwable?) -> Unit) {
        thread {
            var connection: HttpsURLConnection? = null
            try {
                // The cast means a non-HTTPS URL throws ClassCastException, which the catch below
                // passes to the callback.
                connection = URL(url).openConnection() as HttpsURLConnection
                connection.requestMethod = "GET"
                //设置连接主机超时
                connection.connectTimeout = 8000
                //设置从主机读取数据超时
                connection.readTimeout = 8000
                // 5 * 1024 * 1024 = 5,242,880 bytes, allocated in full for every call whatever the
                // image size.
                val maxSize = 5 * 1024 * 1024
                val temp = ByteArray(maxSize)
                var len = connection.inputStream.read(temp)
                var total = 0
                while (len != -1) {
                    total += len
                    // A body is rejected once total reaches 5,242,880 bytes. The early return
                    // still runs the finally block, so the connection is disconnected.
                    if (total >= maxSize) {
                        callback.invoke(null, Error("image too big"))
                        return@thread
                    }
                    // Each read writes at offset total and asks only for the space left, so the
                    // bytes build up end to end in temp.
                    len = connection.inputStream.read(temp, total, maxSize - total)
                }
                // decodeByteArray returns null for data it cannot decode, so the callback can
                // receive (null, null).
                val bitmap = BitmapFactory.decodeByteArray(temp, 0, total)
                callback.invoke(bitmap, null)
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
                callback.invoke(null, e)
            } finally {
                connection?.disconnect()
            }
        }

    }

}
