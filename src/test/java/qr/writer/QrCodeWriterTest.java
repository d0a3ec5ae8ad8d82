/*
 * Tests QrCodeWriter.encode: the output size, where the three finder patterns fall, the margin
 * hint, and the inputs it refuses with IllegalArgumentException.
 */
package qr.writer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;

import java.util.Collections;

import org.junit.Test;

public class QrCodeWriterTest {

    @Test
    public void encodesTextAtTheRequestedSizeWithDarkFinderPatterns() throws Exception {
        BitMatrix m = new QrCodeWriter().encode("hello", BarcodeFormat.QR_CODE, 100, 100);
        assertEquals(100, m.getWidth());
        assertEquals(100, m.getHeight());
        // version 1: 21 modules + 2 * 4 quiet zone = 29; scale 3; padding (100 - 63) / 2 = 18
        int pad = 18, px = 3;
        for (int[] corner : new int[][] {{0, 0}, {14, 0}, {0, 14}}) {
            // Finder patterns are 7 modules wide and start at modules 0 and 21 - 7 = 14, so the
            // corners are (0,0), (14,0) and (0,14), each turned into pixels with the padding of 18
            // and scale of 3.
            int x = pad + corner[0] * px, y = pad + corner[1] * px;
            assertTrue(m.get(x, y));                     // outer ring
            // Module 6 along both axes is the pattern's opposite outer corner, which is also dark.
            assertTrue(m.get(x + 6 * px, y + 6 * px));
            assertFalse(m.get(x + px, y + px));          // light ring
            assertTrue(m.get(x + 3 * px, y + 3 * px));   // centre
        }
        assertFalse(m.get(0, 0));                         // quiet zone
    }

    @Test
    public void marginHintAndZeroSizeGiveTheMinimum() throws Exception {
        BitMatrix m = new QrCodeWriter().encode("hello", BarcodeFormat.QR_CODE, 0, 0,
                Collections.singletonMap(EncodeHintType.MARGIN, 0));
        // With no margin and a requested size of 0, the matrix is the bare 21-module symbol at
        // scale 1, so its pixel (0,0) is the dark corner of a finder pattern.
        assertEquals(21, m.getWidth());
        assertTrue(m.get(0, 0));
    }

    @Test
    public void refusesEmptyContentsAnotherFormatAndNegativeSizes() {
        QrCodeWriter w = new QrCodeWriter();
        assertThrows(IllegalArgumentException.class, () -> w.encode("", BarcodeFormat.QR_CODE, 10, 10));
        assertThrows(IllegalArgumentException.class, () -> w.encode("a", BarcodeFormat.EAN_13, 10, 10));
        assertThrows(IllegalArgumentException.class, () -> w.encode("a", BarcodeFormat.QR_CODE, -1, 10));
    }
}
