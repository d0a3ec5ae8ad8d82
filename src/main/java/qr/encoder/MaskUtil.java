package qr.encoder;

/**
 * Mask penalty scoring and mask predicates. Cell value 1 counts as dark.
 */
public final class MaskUtil {
    /**
     * N1 to N4 are the weights for penalty rules 1 to 4.
     */
    private static final int N1 = 3;
    private static final int N2 = 3;
    private static final int N3 = 40;
    private static final int N4 = 10;

    /**
     * Apply mask penalty rule 1 and return the penalty. Find repetitive cells with the same color and
     * give penalty to them. Example: 00000 or 11111.
     */
    public static int calculatePenalty(ByteMatrix matrix) {
        // Rows and columns are scored separately and added, so a cell can count in both.
        return computeRunPenalty(matrix, true) + computeRunPenalty(matrix, false);
    }

    /**
     * 行/列阻断惩罚规则，寻找连续重复相同颜色延伸的单元并且给予惩罚，例如：00000 或 11111.
     */
    public static int computeRunPenalty(ByteMatrix matrix, boolean isHorizontal) {
        // In horizontal mode i walks rows and j walks columns; vertical mode swaps them.
        int iLimit = isHorizontal ? matrix.getHeight() : matrix.getWidth();
        int jLimit = isHorizontal ? matrix.getWidth() : matrix.getHeight();
        byte[][] array = matrix.getArray();
        int sum = 0;
        for (int i = 0; i < iLimit; i++) {

            // -1 is neither 0 nor 1, so the first cell always starts a new run.
            byte lastValue = -1;
            int x = 0;
            for (int j = 0; j < jLimit; j++) {
                byte val = isHorizontal ? array[i][j] : array[j][i];
                if (val == lastValue) {
                    // 重复行/列延伸
                    x++;
                } else {
                    // A run of 5 scores N1 and each extra cell adds 1, so a run of 7 scores 5.
                    if (x >= 5) {
                        sum += (x - 5 + N1);
                    }
                    lastValue = val;
                    x = 1;
                }
            }
            // 当前行或列有延伸
            if (x >= 5) {
                sum += (x - 5 + N1);
            }
        }

        return sum;
    }

    /**
     * Apply mask penalty rule 2 and return the penalty. Find 2x2 blocks with the same color and give
     * penalty to them. This is actually equivalent to the spec's rule, which is to find MxN blocks and give a
     * penalty proportional to (M-1)x(N-1), because this is the number of 2x2 blocks inside such a block.
     */
    public static int computeBlockPenalty(ByteMatrix matrix) {
        byte[][] array = matrix.getArray();
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int sum = 0;
        // The loops stop one short so that i + 1 and j + 1 stay in range. A 3x3 single-colour
        // block contains four 2x2 blocks, so it scores 12.
        for (int i = 0; i < height - 1; ++i) {
            byte[] arr = array[i];

            for (int j = 0; j < width - 1; ++j) {
                byte val = arr[j];
                // 检查是否相同颜色聚集
                if (val == arr[j + 1] && val == array[i + 1][j] && val == array[i + 1][j + 1]) {
                    sum += 1;
                }
            }
        }

        return N2 * sum;
    }

    /**
     * Apply mask penalty rule 3 and return the penalty. Find consecutive runs of 1:1:3:1:1:4
     * starting with black, or 4:1:1:3:1:1 starting with white, and give penalty to them. If we
     * find patterns like 000010111010000, we give penalty once.
     */
    public static int computeFinderPenalty(ByteMatrix matrix) {
        byte[][] array = matrix.getArray();
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int penalties = 0;

        for (int y = 0; y < height; ++y) {

            for (int x = 0; x < width; ++x) {
                byte[] arrayY = array[y];

                // This matches dark-light-dark-dark-dark-light-dark with four light cells on
                // either side. The clamping in isRowRangeClear treats cells past the edge as
                // light.
                if (x + 6 < width && arrayY[x] == 1 && arrayY[x + 1] == 0 && arrayY[x + 2] == 1 && arrayY[x + 3] == 1 && arrayY[x + 4] == 1 && arrayY[x + 5] == 0 && arrayY[x + 6] == 1 && (isRowRangeClear(arrayY, x - 4, x) || isRowRangeClear(arrayY, x + 7, x + 11))) {
                    ++penalties;
                }

                // Same pattern read down column x.
                if (y + 6 < height && array[y][x] == 1 && array[y + 1][x] == 0 && array[y + 2][x] == 1 && array[y + 3][x] == 1 && array[y + 4][x] == 1 && array[y + 5][x] == 0 && array[y + 6][x] == 1 && (isColumnRangeClear(array, x, y - 4, y) || isColumnRangeClear(array, x, y + 7, y + 11))) {
                    ++penalties;
                }
            }
        }

        return penalties * N3;
    }

    /**
     * Apply mask penalty rule 4 and return the penalty. Calculate the ratio of dark cells and give
     * penalty if the ratio is far from 50%. It gives 10 penalty for 5% distance.
     */
    public static int computeBalancePenalty(ByteMatrix matrix) {
        byte[][] array = matrix.getArray();
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int darkCellsSum = 0;

        for (int y = 0; y < height; ++y) {
            byte[] arrayY = array[y];
            for (int x = 0; x < width; ++x) {
                if (arrayY[x] == 1) {
                    ++darkCellsSum;
                }
            }
        }

        int total = matrix.getHeight() * matrix.getWidth();
        // This counts whole 5% steps away from half dark. For 441 cells with 260 dark: |520 - 441|
        // * 10 / 441 = 1, giving a penalty of 10.
        int fivePercentVariances = Math.abs(darkCellsSum * 2 - total) * 10 / total;
        return (fivePercentVariances * N4);
    }


    /**
     * Returns whether the given mask pattern selects the cell at (i, j).
     */
    public static boolean isMaskCell(int maskPattern, int i, int j) {
        boolean mask;

        int temp;
        // Only patterns 0 to 7 exist; any other value throws.
        switch (maskPattern) {
            case 0:
                mask = ((i + j) & 1) == 0;
                break;
            case 1:
                mask = (j & 1) == 0;
                break;
            case 2:
                mask = i % 3 == 0;
                break;
            case 3:
                mask = (i + j) % 3 == 0;
                break;
            case 4:
                mask = (((j / 2) + (i / 3)) & 1) == 0;
                break;
            case 5:
                temp = i * j;
                // True only when i * j is divisible by 6, e.g. i = 2, j = 3.
                mask = (temp & 1) + (temp % 3) == 0;
                break;
            case 6:
                temp = i * j;
                mask = ((((temp & 1) + (temp % 3)) & 1) == 0);
                break;
            case 7:
                mask = (((i * j % 3) + ((i + j) & 1)) & 1) == 0;
                break;
            default:
                throw new IllegalArgumentException("Invalid mask pattern: ".concat(String.valueOf(maskPattern)));
        }

        return mask;
    }

    /**
     * Returns whether the row has no dark cell between from (inclusive) and to (exclusive),
     * clamped to the row's bounds.
     */
    public static boolean isRowRangeClear(byte[] row, int from, int to) {
        from = Math.max(from, 0);
        to = Math.min(to, row.length);

        for (; from < to; ++from) {
            if (row[from] == 1) {
                return false;
            }
        }

        return true;
    }

    /**
     * Column cm, rows i inclusive to end exclusive, clamped to the matrix height. It is true when
     * no cell in that range is 1.
     */
    public static boolean isColumnRangeClear(byte[][] bytes, int cm, int i, int end) {
        i = Math.max(i, 0);
        end = Math.min(end, bytes.length);

        for (; i < end; ++i) {
            if (bytes[i][cm] == 1) {
                return false;
            }
        }

        return true;
    }
}
