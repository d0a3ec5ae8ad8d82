/*
 * Runs image compression for a Flutter method call on the executor that ImageTask provides,
 * reading its arguments from a list by position and answering through ImageTask's reply.
 * compressImage replies with the encoded bytes, and saveImage writes them to a target path and
 * replies with that path. Both can read the EXIF rotation from the source file, swap the target
 * width and height for 90 or 270 degrees, add the caller's extra rotation, and hand everything to
 * the encoder that EncoderFactory chooses from a format index. Any failure inside their try blocks
 * replies null.
 */
package image.compress

import android.content.Context
import image.config.DebugFlags
import image.exif.ExifHelper
import image.format.EncoderFactory
import image.util.ErrorReporter
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream

/**
 * call is kept so its arguments are read inside the executor task, and result is handed to
 * ImageTask, which makes the reply.
 */
class ImageCompressor(private val call: MethodCall, result: MethodChannel.Result) : ImageTask(result) {
    fun compressImage(context: Context) {
        ImageTask.getExecutor().execute {
            // Argument order: 0 source path, 1 width, 2 height, 3 minSize, 4 rotate, 5 readExif, 6
            // format index, 7 keepExif, 8 maxSize. A short list or a wrong type throws here,
            // outside every try block.
            val params: List<*> = call.arguments as List<*>
            val srcPath = params[0] as String
            var targetW = params[1] as Int
            var targetH = params[2] as Int
            val minSize = params[3] as Int
            val rotate = params[4] as Int
            val readExif = params[5] as Boolean
            val formatIndex = params[6] as Int
            val keepExif = params[7] as Boolean
            val maxSize = params[8] as Int

            // A null encoder means the format index is not supported; this is checked before the
            // source file is read.
            val encoder = EncoderFactory.getEncoder(formatIndex)
            if (encoder == null) {
                ErrorReporter.report(this, "No support format.")
                reply(null)
                return@execute
            }

            var originRotate = 0
            if (readExif) {
                try {
                    // The whole source file is read into memory to get its rotation. A read or
                    // parse failure replies null instead of going on with 0.
                    val bytes = File(srcPath).readBytes()
                    originRotate = ExifHelper.getRotationDegrees(bytes)
                } catch (e: Exception) {
                    if (DebugFlags.isEnabled()) {
                        e.printStackTrace()
                    }
                    reply(null)
                    return@execute
                }
            }
            // A quarter-turn rotation swaps the target width and height
            if (originRotate == 270 || originRotate == 90) {
                val temp = targetW
                targetW = targetH
                targetH = temp
            }
            // The caller's rotate is added after the swap, so only the EXIF value decides the
            // swap. For example, EXIF 90 with a 1080x1920 target becomes 1920x1080, and adding
            // rotate 90 gives 180. The sum is not wrapped, so 270 + 180 is passed as 450.
            originRotate += rotate

            // The encoder writes into memory, and the bytes are replied only after compress
            // returns without throwing.
            val bos = ByteArrayOutputStream()
            try {
                encoder.compress(context, srcPath, bos, targetW, targetH, minSize, originRotate, keepExif, maxSize)
                reply(bos.toByteArray())
            } catch (e: Exception) {
                if (DebugFlags.isEnabled()) {
                    e.printStackTrace()
                }
                reply(null)
            } finally {
                bos.close()
            }
        }
    }

    fun saveImage(context: Context) {
        ImageTask.getExecutor().execute {
            // Argument order here differs from compressImage: 0 source path, 1 width, 2 height, 3
            // minSize, 4 target path, 5 rotate, 6 readExif, 7 format index, 8 keepExif, 9 maxSize.
            val params: List<*> = call.arguments as List<*>
            val srcPath = params[0] as String
            var targetW: Int = params[1] as Int
            var targetH: Int = params[2] as Int
            val minSize: Int = params[3] as Int
            val targetPath: String = params[4] as String
            val rotate: Int = params[5] as Int
            val readExif: Boolean = params[6] as Boolean

            var originRotate = 0
            if (readExif) {
                try {
                    val bytes = File(srcPath).readBytes()
                    originRotate = ExifHelper.getRotationDegrees(bytes)
                } catch (e: Exception) {
                    if (DebugFlags.isEnabled()) {
                        e.printStackTrace()
                    }
                    reply(null)
                    return@execute
                }
            }

            // These are read only after the EXIF step succeeds, so here an unsupported format is
            // found only after the source file has been read.
            val formatIndex: Int = params[7] as Int
            val keepExif: Boolean = params[8] as Boolean
            val maxSize: Int = params[9] as Int

            val encoder = EncoderFactory.getEncoder(formatIndex)
            if (encoder == null) {
                ErrorReporter.report(this, "No support format.")
                reply(null)
                return@execute
            }

            // A quarter-turn rotation swaps the target width and height
            if (originRotate == 270 || originRotate == 90) {
                val temp = targetW
                targetW = targetH
                targetH = temp
            }
            originRotate += rotate

            var fos: FileOutputStream? = null
            try {
                // FileOutputStream creates the target file or empties an existing one. If compress
                // then throws, the part already written stays on disk and null is replied.
                fos = FileOutputStream(File(targetPath))
                encoder.compress(context, srcPath, fos, targetW, targetH, minSize, originRotate, keepExif, maxSize)
                reply(targetPath)
            } catch (e: Exception) {
                if (DebugFlags.isEnabled()) {
                    e.printStackTrace()
                }
                reply(null)
            } finally {
                fos?.close()
            }
        }
    }
}
