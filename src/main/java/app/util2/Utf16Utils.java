/*
 * Handles two Flutter method-channel calls that convert between Dart strings and UTF-16
 * little-endian bytes. Each call reads one named argument from the MethodCall and rejects null or
 * empty input with an illegal_arg error. Otherwise it replies with the converted value through
 * result.success. Encoding failures are logged and also reported as illegal_arg.
 */
package app.util2;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.io.UnsupportedEncodingException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Utf16Utils {
    public static final Logger logger = LoggerFactory.getLogger("UTF16Utils");

    public static void stringToUtf16Bytes(@NonNull MethodCall methodCall, @NonNull MethodChannel.Result result) {
        String string = methodCall.argument("arg_name_string");

        // TextUtils.isEmpty treats both a missing argument (null) and "" as empty, so neither one
        // reaches getBytes.
        if (TextUtils.isEmpty(string)) {
            logger.debug("UTF16Utils 从 dart 层收到的 String 为空");
            result.error("illegal_arg", "empty string", null);
            return;
        }

        logger.debug("UTF16Utils 从 dart 层收到的 String: {}", string);
        try {
            // Little-endian with no byte-order mark: "A" becomes two bytes, 0x41 and then 0x00.
            byte[] bytes = string.getBytes("utf-16LE");
            result.success(bytes);
        } catch (UnsupportedEncodingException e) {
            logger.debug("UTF16Utils string2UTF16Byte 编码异常 {}", e.getLocalizedMessage());
            result.error("illegal_arg", "string2UTF16Byte 编码异常", null);
        }
    }

    public static void utf16BytesToString(@NonNull MethodCall methodCall, @NonNull MethodChannel.Result result) {
        byte[] bytes = methodCall.argument("arg_name_byte");

        if (bytes == null || bytes.length == 0) {
            logger.debug("UTF16Utils 从 dart 层收到的 bytes 为空");
            result.error("illegal_arg", "empty bytes", null);
            return;
        }

        try {
            // Bad input does not throw here. An odd trailing byte is decoded as a replacement
            // character.
            String string = new String(bytes, "utf-16LE");
            result.success(string);
        } catch (UnsupportedEncodingException e) {
            logger.debug("UTF16Utils utf16Byte2String 编码异常 {}", e.getLocalizedMessage());
            result.error("illegal_arg", "utf16Byte2String 编码异常", null);
        }
    }
}
