/*
 * Implements the ZXing Writer for QR codes. encode checks its input, takes the error correction
 * level and margin from hints, has ZXing's Encoder build the QRCode, and passes it to
 * renderResult. renderResult scales the module matrix by the largest whole factor that fits, draws
 * each dark module as a square block and centres the result, leaving the quiet zone and any
 * leftover space white.
 */
package qr.writer;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.Writer;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.google.zxing.qrcode.encoder.ByteMatrix;
import com.google.zxing.qrcode.encoder.Encoder;
import com.google.zxing.qrcode.encoder.QRCode;

import java.util.Map;

public final class QrCodeWriter implements Writer {

    /**
     * Example: a 21-module code with quiet zone 4 and a 200x200 request gives qrWidth 29, multiple
     * 200/29 = 6, a 126-pixel code and leftPadding (200 - 126) / 2 = 37.
     */
    public static BitMatrix renderResult(QRCode paramQrCode, int requestWidth, int requestHeight, int quietZone) {
        ByteMatrix matrix = paramQrCode.getMatrix();
        if (matrix == null) {
            throw new IllegalStateException();
        }
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int qrWidth = width + (quietZone << 1);
        int qrHeight = height + (quietZone << 1);
        // A request smaller than the code plus its quiet zone is raised to that size, which keeps
        // multiple at 1 or more.
        int outputWidth = Math.max(requestWidth, qrWidth);
        int outputHeight = Math.max(requestHeight, qrHeight);
        int multiple = Math.min(outputWidth / qrWidth, outputHeight / qrHeight);
        // Padding is taken from the bare code size, so the quiet zone becomes part of the centring
        // margin.
        int leftPadding = (outputWidth - (width * multiple)) / 2;
        int topPadding = (outputHeight - (height * multiple)) / 2;
        BitMatrix output = new BitMatrix(outputWidth, outputHeight);
        int inputY = 0;

        // outputY moves one block down for each module row read.
        for (int outputY = topPadding; inputY < height; outputY += multiple) {
            int inputX = 0;
            for (int outputX = leftPadding; inputX < width; ++inputX) {
                if (matrix.get(inputX, inputY) == 1) {
                    output.setRegion(outputX, outputY, multiple, multiple);
                }
                outputX += multiple;
            }
            ++inputY;
        }

        return output;
    }


    @Override
    public BitMatrix encode(String contents, BarcodeFormat format, int width, int height) throws WriterException {
        return encode(contents, format, width, height, null);
    }

    @Override
    public BitMatrix encode(String contents, BarcodeFormat format, int width, int height, Map<EncodeHintType, ?> hints) throws WriterException {

        if (contents.isEmpty()) {
            throw new IllegalArgumentException("Found empty contents");
        }

        if (format != BarcodeFormat.QR_CODE) {
            throw new IllegalArgumentException("Can only encode QR_CODE, but got " + format);
        }

        // Zero passes this check; renderResult then enlarges the output to the minimum size.
        if (width < 0 || height < 0) {
            throw new IllegalArgumentException("Requested dimensions are too small: " + width + 'x' + height);
        }

        // Defaults to level L and a four-module quiet zone unless hints replace them.
        ErrorCorrectionLevel ecl = ErrorCorrectionLevel.L;
        int quietZone = 4;
        if (hints != null) {
            if (hints.containsKey(EncodeHintType.ERROR_CORRECTION)) {
                // The hint is read through toString, so either a level or its name such as "H"
                // works; an unknown name makes valueOf throw IllegalArgumentException, and a
                // non-numeric margin makes parseInt throw NumberFormatException.
                ecl = ErrorCorrectionLevel.valueOf(hints.get(EncodeHintType.ERROR_CORRECTION).toString());
            }
            if (hints.containsKey(EncodeHintType.MARGIN)) {
                quietZone = Integer.parseInt(hints.get(EncodeHintType.MARGIN).toString());
            }
        }

        // The full hint map also goes to the Encoder, which can read further hints from it.
        QRCode code = Encoder.encode(contents, ecl, hints);
        return renderResult(code, width, height, quietZone);
    }
}
