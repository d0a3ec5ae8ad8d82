/*
 * Checks the flutter_base/video_upload channel's uploadVideo method against an in-process
 * UploadServer. A file is cut into parts of PART bytes and each part is stored on the server under
 * its filename and ukey. The reply is a JSON string listing each part's partNum and partSha.
 * Further calls on the same server cover: a one-part file, a missing "ukey" (code "1"), an absent
 * file ("4"), a refused part and an unreadable directory ("3"), and a single failed try that is
 * retried. The server is stopped in the finally block.
 */
package app.flutter.channel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import app.util2.Sha1Hasher;

import io.flutter.DartDriver;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.upload.UploadServer;

@RunWith(RobolectricTestRunner.class)
public class VideoUploadPluginTest {
    /**
     * 6 MiB, that is 6,291,456 bytes. The expected slices below assume the plugin cuts the file at
     * exactly this size.
     */
    private static final int PART = 6 * 1024 * 1024;

    @Test
    public void aVideoIsUploadedInCheckedPartsAndItsPartListAnswered() throws Exception {
        PluginHost host = new PluginHost().add(new VideoUploadPlugin());
        UploadServer server = new UploadServer();
        try {
            byte[] video = new byte[2 * PART + 1024 * 1024]; // 13 MiB: two full parts and one of 1 MiB
            // A fixed seed makes the video the same bytes on every run.
            new Random(7).nextBytes(video);
            File file = new File(host.app.getCacheDir(), "clip.mp4");
            Files.write(file.toPath(), video);

            DartDriver.Reply reply = host.dart.call("flutter_base/video_upload", "uploadVideo", args(server.url(), file, "clip.mp4"));
            JSONArray parts = new JSONArray((String) reply.value);
            assertEquals(3, parts.length());
            // The server's stored parts for this filename and ukey, keyed by part number in
            // ascending order.
            TreeMap<Integer, byte[]> stored = server.parts("clip.mp4", "uk1");
            assertEquals(3, stored.size());
            for (int i = 0; i < 3; i++) {
                JSONObject part = parts.getJSONObject(i);
                int num = part.getInt("partNum");
                // Part numbers start at 1, and part num covers bytes (num-1)*PART up to num*PART,
                // cut at the file's end. Part 3 is bytes 12,582,912 to 13,631,488, the last 1 MiB.
                byte[] expected = Arrays.copyOfRange(video, (num - 1) * PART, Math.min(num * PART, video.length));
                assertArrayEquals(expected, stored.get(num));
                // Each reported partSha must equal what Sha1Hasher.instance gives for that same
                // slice, so the hash is taken over the exact bytes sent.
                assertEquals(Sha1Hasher.instance.sha1(expected), part.getString("partSha"));
            }

            // a small file is one part
            File small = new File(host.app.getCacheDir(), "short.mp4");
            Files.write(small.toPath(), new byte[] {1, 2, 3});
            JSONArray one = new JSONArray((String) host.dart.call("flutter_base/video_upload", "uploadVideo",
                    args(server.url(), small, "short.mp4")).value);
            assertEquals(1, one.length());
            assertArrayEquals(new byte[] {1, 2, 3}, server.parts("short.mp4", "uk1").get(1));

            Map<String, Object> noKey = args(server.url(), small, "short.mp4");
            noKey.remove("ukey");
            DartDriver.Reply missing = host.dart.call("flutter_base/video_upload", "uploadVideo", noKey);
            assertEquals("1", missing.errorCode);
            assertEquals("illegal arg ukey", missing.errorMessage);
            // gone.mp4 is never written, so the path does not exist.
            assertEquals("4", host.dart.call("flutter_base/video_upload", "uploadVideo",
                    args(server.url(), new File(host.app.getCacheDir(), "gone.mp4"), "gone.mp4")).errorCode);
            // the server refuses the part: the upload fails as a whole
            assertEquals("3", host.dart.call("flutter_base/video_upload", "uploadVideo",
                    args(server.url() + "/elsewhere", small, "other.mp4")).errorCode);
            // one failed try is retried
            server.failures.set(1);
            // The server was told to fail one request just before this call, so this upload meets
            // the failure and still answers its single part.
            assertEquals(1, new JSONArray((String) host.dart.call("flutter_base/video_upload", "uploadVideo",
                    args(server.url(), small, "again.mp4")).value).length());
            // a directory passes the existence check but can't be read: answered, and the name is free again
            File folder = new File(host.app.getCacheDir(), "folder.mp4");
            folder.mkdir();
            Files.write(new File(folder, "inside").toPath(), new byte[] {1});
            assertEquals("3", host.dart.call("flutter_base/video_upload", "uploadVideo",
                    args(server.url(), folder, "folder.mp4")).errorCode);
            assertEquals(1, new JSONArray((String) host.dart.call("flutter_base/video_upload", "uploadVideo",
                    args(server.url(), small, "folder.mp4")).value).length());
        } finally {
            // In finally, so the server stops even when an assertion above fails.
            server.stop();
        }
    }

    /**
     * Every call uses ukey "uk1" and authKey "ak1"; server.parts looks parts up by "uk1" for that
     * reason. Map.of is immutable, so its entries are copied into a HashMap; this lets a test
     * remove "ukey".
     */
    private static Map<String, Object> args(String url, File file, String filename) {
        Map<String, Object> args = new HashMap<>(Map.of("url", url, "path", file.getPath(), "filename", filename,
                "ukey", "uk1", "authKey", "ak1"));
        return args;
    }
}
