/*
 * Checks the app-config channel plugin end to end through a Dart-side driver: text goes to
 * UTF-16LE bytes and back, an empty or missing argument is refused with "illegal_arg", and
 * switchEnv is remembered by currentEnv while deleting ".msgstore" files in the app's files
 * directory and leaving other files there. Each test builds a fresh PluginHost, which sets up the
 * app core before the plugin is added.
 */
package app.flutter.channel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import io.flutter.DartDriver;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppConfigPluginTest {

    @Test
    public void textGoesToUtf16BytesAndBackAndEmptyTextIsRefused() {
        PluginHost host = new PluginHost().add(new AppConfigPlugin());
        // "Hi" is plain ASCII and becomes 4 bytes, two per character; the second string mixes
        // non-Latin characters with an emoji outside the basic plane, which UTF-16 stores as a
        // surrogate pair of two units, four bytes.
        for (String text : new String[] {"Hi", "房间 №7 🎉"}) {
            byte[] bytes = (byte[]) host.dart.call("flutter_base/app_config", "string2UTF16Byte", Map.of("arg_name_string", text)).value;
            // UTF_16LE writes no byte-order mark, so the plugin's output must match the bare
            // little-endian units byte for byte.
            assertArrayEquals(text.getBytes(StandardCharsets.UTF_16LE), bytes);
            assertEquals(text, host.dart.call("flutter_base/app_config", "utf16Byte2String", Map.of("arg_name_byte", bytes)).value);
        }
        assertEquals("illegal_arg", host.dart.call("flutter_base/app_config", "string2UTF16Byte", Map.of("arg_name_string", "")).errorCode);
        assertEquals("illegal_arg", host.dart.call("flutter_base/app_config", "utf16Byte2String", Map.of()).errorCode);
    }

    @Test
    public void switchingTheEnvironmentIsKeptAndClearsTheMessageStore() throws Exception {
        PluginHost host = new PluginHost().add(new AppConfigPlugin());
        // One file with the message-store suffix and one unrelated file, so the switch is shown to
        // delete only the first.
        File store = new File(host.app.getFilesDir(), "42.msgstore");
        File other = new File(host.app.getFilesDir(), "notes.txt");
        assertTrue(store.createNewFile() && other.createNewFile());

        assertTrue(host.dart.call("flutter_base/app_config", "switchEnv", Map.of("isTestEnv", true)).done);
        assertEquals(true, host.dart.call("flutter_base/app_config", "currentEnv", null).value);
        assertFalse(store.exists());
        assertTrue(other.exists());
        host.dart.call("flutter_base/app_config", "switchEnv", Map.of("isTestEnv", false));
        assertEquals(false, host.dart.call("flutter_base/app_config", "currentEnv", null).value);

        // The key "env" is used instead of "isTestEnv", so the call is refused with "-1001" and
        // the environment must stay as last set, false.
        DartDriver.Reply bad = host.dart.call("flutter_base/app_config", "switchEnv", Map.of("env", "test"));
        assertEquals("-1001", bad.errorCode);
        assertEquals(false, host.dart.call("flutter_base/app_config", "currentEnv", null).value);
    }
}
