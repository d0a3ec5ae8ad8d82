/*
 * Maps each QR error correction level to its two-bit format code; FOR_BITS is indexed by that
 * code, so forBits(1) gives L and forBits(3) gives Q, while values outside 0 to 3 throw.
 */
package qr.ecl;

/*
* Q    L   H   M
* 3    1   2   0
* */
public enum ErrorCorrectionLevel {
    L(0x01),
    M(0x00),
    Q(0x03),
    H(0x02);

    public static final ErrorCorrectionLevel[] FOR_BITS = new ErrorCorrectionLevel[]{M, L, H, Q};
    public final int bits;

    ErrorCorrectionLevel(int bits) {
        this.bits = bits;
    }

    public int getBits() {
        return this.bits;
    }

    public static ErrorCorrectionLevel forBits(int bits) {
        if (bits >= 0 && bits < FOR_BITS.length) {
            return FOR_BITS[bits];
        } else {
            throw new IllegalArgumentException();
        }
    }
}
