/*
 * Holds a grid of byte cells stored row by row as bytes[y][x], so the accessors take x then y
 * while the raw array from getArray is indexed y first. toString prints 0 and 1 per cell and a
 * blank for any other value, one line per row.
 */
package qr.encoder;

import java.util.Arrays;

public final class ByteMatrix {
    /**
     * Sized height by width, so the outer index is the row.
     */
    public final byte[][] bytes;
    public final int width;
    public final int height;

    public ByteMatrix(int width, int height) {
        this.bytes = new byte[height][width];
        this.width = width;
        this.height = height;
    }

    /**
     * Sets every cell of every row to value.
     */
    public void clear(byte value) {
        for (byte[] aByte : this.bytes) {
            Arrays.fill(aByte, value);
        }
    }

    public byte get(int x, int y) {
        return this.bytes[y][x];
    }

    public byte[][] getArray() {
        return this.bytes;
    }

    public int getHeight() {
        return this.height;
    }

    public int getWidth() {
        return this.width;
    }

    /**
     * The byte cast keeps only the low eight bits of value.
     */
    public void setValue(int x, int y, int value) {
        this.bytes[y][x] = (byte) value;
    }

    /**
     * Writes 1 for true and 0 for false, the two values toString prints as digits.
     */
    public void setBoolean(int x, int y, boolean value) {
        this.bytes[y][x] = (byte) (value ? 1 : 0);
    }

    @Override
    public String toString() {
        // Reserves two characters per cell, matching each cell's two-character output.
        StringBuilder result = new StringBuilder(this.width * 2 * this.height + 2);

        for (int y = 0; y < this.height; ++y) {
            byte[] bytesY = this.bytes[y];
            for (int x = 0; x < this.width; ++x) {
                byte b = bytesY[x];
                switch (b) {
                    case 0:
                        result.append(" 0");
                        break;
                    case 1:
                        result.append(" 1");
                        break;
                    default:
                        result.append("  ");
                }
            }

            result.append('\n');
        }

        return result.toString();
    }
}
