package image.config

import android.util.Log

/** Debug output of the image tasks, on when the log level of [TAG] allows DEBUG. */
object DebugFlags {
    const val TAG = "ImageCompress"

    fun isEnabled(): Boolean = Log.isLoggable(TAG, Log.DEBUG)
}
