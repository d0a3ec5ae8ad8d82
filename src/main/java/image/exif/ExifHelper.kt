package image.exif

import androidx.exifinterface.media.ExifInterface
import java.io.ByteArrayInputStream
import java.io.IOException

object ExifHelper {
    /** The clockwise rotation that the EXIF orientation of the image asks for; 0 when it has none. */
    fun getRotationDegrees(bytes: ByteArray): Int = try {
        ExifInterface(ByteArrayInputStream(bytes)).rotationDegrees
    } catch (e: IOException) {
        0
    }
}
