/*
 * Robolectric tests that run ImageCompressor against a real JPEG and check what comes back through
 * the MethodChannel.Result. source writes a red 400 x 200 JPEG with EXIF tags. run wraps a method
 * name and positional arguments in a MethodCall, calls compressImage or saveImage, and keeps the
 * main looper turning until success is called. Each test then decodes the reply bytes or the
 * written file. The argument lists are positional, so any change to the order ImageCompressor
 * reads them in must be made in every list here.
 */
package image.compress;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;

import androidx.exifinterface.media.ExifInterface;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageCompressorTest {

    /**
     * The Robolectric application; its cache directory holds every source and target file these
     * tests make.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** A 400 x 200 JPEG, with an EXIF orientation when one is given. */
    private File source(int orientation) throws Exception {
        // Every call rewrites the same src.jpg, so a test can only use the source it made last.
        File file = new File(app.getCacheDir(), "src.jpg");
        Bitmap bitmap = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ExifInterface exif = new ExifInterface(file.getAbsolutePath());
        // The make tag is a marker: the quarter-turn test reads it back from the output to see
        // that EXIF was carried over.
        exif.setAttribute(ExifInterface.TAG_MAKE, "maker");
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(orientation));
        exif.saveAttributes();
        return file;
    }

    private Object[] run(String method, List<Object> args) throws Exception {
        // One-element arrays, because the anonymous Result can only capture effectively final
        // locals but still has to hand back a value and a flag.
        Object[] reply = new Object[1];
        boolean[] done = new boolean[1];
        ImageCompressor compressor = new ImageCompressor(new MethodCall(method, args), new MethodChannel.Result() {
            public void success(Object result) { reply[0] = result; done[0] = true; }
            // error and notImplemented leave done false, so a reply through either fails the
            // assertion below; the null-reply tests pass only when the compressor calls
            // success(null).
            public void error(String code, String msg, Object details) {}
            public void notImplemented() {}
        });
        if (method.equals("compress")) compressor.compressImage(app); else compressor.saveImage(app);
        // At most 1000 rounds of 10 ms, about ten seconds: the sleep gives any background work
        // real time, and idle runs whatever was posted to the main looper, where success may be
        // delivered.
        for (int i = 0; i < 1000 && !done[0]; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(true, done[0]);
        return reply;
    }

    @Test
    public void compressesToTheRequestedSizeAndFormat() throws Exception {
        String path = source(ExifInterface.ORIENTATION_NORMAL).getAbsolutePath();
        byte[] png = (byte[]) run("compress", Arrays.asList(path, 100, 100, 90, 0, false, 1, false, 1))[0];
        assertArrayEquals(new byte[]{(byte) 0x89, 'P', 'N', 'G'}, Arrays.copyOf(png, 4));
        Bitmap out = BitmapFactory.decodeByteArray(png, 0, png.length);
        assertEquals(100, out.getWidth());
        // A 400 x 200 source asked for 100 x 100 comes out 100 x 50: the aspect ratio is kept and
        // the width reaches the requested 100.
        assertEquals(50, out.getHeight());
    }

    @Test
    public void exifQuarterTurnSwapsTheTargetAndIsKeptAsNormal() throws Exception {
        String path = source(ExifInterface.ORIENTATION_ROTATE_90).getAbsolutePath();
        File target = new File(app.getCacheDir(), "out.jpg");
        // The stored pixels are 400 x 200, but a 90-degree orientation shows them as 200 x 400, so
        // the expected 100 x 200 output is the upright image at half scale.
        Object reply = run("save", Arrays.asList(path, 100, 200, 90, target.getAbsolutePath(), 0, true, 0, true, 1))[0];
        assertEquals(target.getAbsolutePath(), reply);
        byte[] jpeg = java.nio.file.Files.readAllBytes(target.toPath());
        Bitmap out = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        assertEquals(100, out.getWidth());
        assertEquals(200, out.getHeight());
        ExifInterface exif = new ExifInterface(target.getAbsolutePath());
        assertEquals("maker", exif.getAttribute(ExifInterface.TAG_MAKE));
        // Zero degrees shows the turn was applied to the pixels and the tag reset, so a viewer
        // won't turn the image a second time.
        assertEquals(0, exif.getRotationDegrees());
    }

    @Test
    public void unsupportedFormatRepliesNullAndWritesNothing() throws Exception {
        String path = source(ExifInterface.ORIENTATION_NORMAL).getAbsolutePath();
        File target = new File(app.getCacheDir(), "none.jpg");
        assertNull(run("save", Arrays.asList(path, 100, 100, 90, target.getAbsolutePath(), 0, false, 99, false, 1))[0]);
        // A null reply is not enough on its own: the target file must not have been created
        // either.
        assertFalse(target.exists());
    }

    @Test
    public void aMissingSourceWithReadExifRepliesNull() throws Exception {
        String path = new File(app.getCacheDir(), "missing.jpg").getAbsolutePath();
        // Both methods get the same missing path; the save call's target is that path plus .out.
        assertNull(run("compress", Arrays.asList(path, 100, 100, 90, 0, true, 1, false, 1))[0]);
        assertNull(run("save", Arrays.asList(path, 100, 100, 90, path + ".out", 0, true, 1, false, 1))[0]);
    }
}
