package image.util

import android.util.Log

/** Logs an error of an image task under the class name of its source. */
object ErrorReporter {
    fun report(source: Any, message: String) {
        Log.e(source.javaClass.simpleName, message)
    }
}
