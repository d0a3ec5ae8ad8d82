package image.format

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import androidx.exifinterface.media.ExifInterface
import java.io.File
import java.io.IOException
import java.io.OutputStream
import kotlin.math.roundToInt

object EncoderFactory {
    /** The encoder for a [Bitmap.CompressFormat] ordinal (JPEG 0, PNG 1, WEBP 2...); null for others. */
    fun getEncoder(formatIndex: Int): BitmapEncoder? =
        Bitmap.CompressFormat.values().getOrNull(formatIndex)?.let { BitmapEncoder(it) }
}

/**
 * Decodes the source with [sampleSize] as inSampleSize, scales it down (never up, keeping its
 * aspect ratio) to fit [width] x [height], rotates it clockwise by [rotate] degrees and writes it
 * in the format at [quality] (0 to 100). With [keepExif], a JPEG keeps the source's EXIF tags; the
 * orientation is reset when the pixels were rotated.
 */
class BitmapEncoder(private val format: Bitmap.CompressFormat) {

    fun compress(context: Context, path: String, out: OutputStream, width: Int, height: Int,
                 quality: Int, rotate: Int, keepExif: Boolean, sampleSize: Int) {
        val options = BitmapFactory.Options().apply { inSampleSize = sampleSize.coerceAtLeast(1) }
        val bytes = File(path).readBytes()
        val src = BitmapFactory.decodeByteArray(bytes, 0, bytes.size, options) ?: throw IOException("cannot decode $path")
        val scale = minOf(1f, width.toFloat() / src.width, height.toFloat() / src.height)
        val scaled = Bitmap.createScaledBitmap(src, (src.width * scale).roundToInt().coerceAtLeast(1),
            (src.height * scale).roundToInt().coerceAtLeast(1), true)
        val sized = if (rotate % 360 == 0) scaled else Bitmap.createBitmap(scaled, 0, 0, scaled.width,
            scaled.height, Matrix().apply { postRotate(rotate.toFloat()) }, true)
        if (!keepExif || format != Bitmap.CompressFormat.JPEG) {
            sized.compress(format, quality, out)
            return
        }
        val temp = File.createTempFile("compress", ".jpg", context.cacheDir)
        try {
            temp.outputStream().use { sized.compress(format, quality, it) }
            copyExif(ExifInterface(path), ExifInterface(temp.absolutePath), rotate)
            temp.inputStream().use { it.copyTo(out) }
        } finally {
            temp.delete()
        }
    }

    private fun copyExif(from: ExifInterface, to: ExifInterface, rotate: Int) {
        for (field in ExifInterface::class.java.fields) {
            if (!field.name.startsWith("TAG_") || field.name in SIZE_TAGS) continue
            val tag = field.get(null) as? String ?: continue
            from.getAttribute(tag)?.let { to.setAttribute(tag, it) }
        }
        if (rotate % 360 != 0) {
            to.setAttribute(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL.toString())
        }
        to.saveAttributes()
    }

    private companion object {
        val SIZE_TAGS = setOf("TAG_IMAGE_WIDTH", "TAG_IMAGE_LENGTH", "TAG_PIXEL_X_DIMENSION", "TAG_PIXEL_Y_DIMENSION")
    }
}
