package image.compress

import android.os.Handler
import android.os.Looper
import io.flutter.plugin.common.MethodChannel
import java.util.concurrent.Executor
import java.util.concurrent.Executors

/**
 * A task that works off the main thread and answers its channel result once, on the main thread.
 */
open class ImageTask(private val result: MethodChannel.Result) {

    fun reply(value: Any?) {
        Handler(Looper.getMainLooper()).post { result.success(value) }
    }

    companion object {
        private val executor: Executor = Executors.newCachedThreadPool()

        @JvmStatic
        fun getExecutor(): Executor = executor
    }
}
