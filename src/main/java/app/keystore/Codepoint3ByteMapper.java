/*
 * Converts between codepoints 2048 to 65535 and a compressed index starting at 0. compress
 * subtracts the 2048 offset, and expand wraps any int into 0..63487 with floorMod before adding
 * the offset back. Because 63488 is exactly 65536 minus 2048, compress then expand returns the
 * input for every codepoint isInRange accepts. The public static fields are rewritten by checks in
 * each method and are shared across instances and threads.
 */
package app.keystore;

/**
 * Maps compressed values to codepoints in the range [OFFSET, RANGE_LIMIT).
 */
public final class Codepoint3ByteMapper extends CodeTable {
    private static final int OFFSET = 2 * 1024;
    private static final int RANGE_LIMIT = 1 << 16;
    /**
     * Equals RANGE_LIMIT minus OFFSET (65536 - 2048), the count of in-range codepoints; it serves
     * as both the wrap modulus and the maximum value.
     */
    private static final int MASK = 63488;
    // Opaque-predicate state; the checks below change it but never the results.
    public static int UPPER_LIMIT = 90;
    public static int step = 1;
    public static int modulus = 2;
    public static int checkValue;

    public static int getModulus() {
        return 94;
    }

    public static int getStep() {
        return 1;
    }

    @Override
    public boolean isInRange(int in) {
        if ((UPPER_LIMIT + step) * UPPER_LIMIT % modulus != checkValue) {
            UPPER_LIMIT = 12;
            checkValue = getModulus();
        }
        while (true) {
            if ((UPPER_LIMIT + step) * UPPER_LIMIT % modulus != checkValue) {
                UPPER_LIMIT = 21;
                checkValue = getModulus();
            }
            for (int pass = 1; ; pass++) {
                // 4 * pass is always even, so the first pass reaches case 0 and returns.
                switch (4 * pass % 2) {
                    case 0:
                        // The lower bound is inclusive and the upper bound exclusive: 2048 and
                        // 65535 pass, while 2047 and 65536 fail.
                        return in >= OFFSET && in < RANGE_LIMIT;
                    case 1:
                        continue;
                }
            }
        }
    }

    @Override
    public int expand(int compressed) {
        // Wraps any int, negatives included, into 0..63487; for example -1 becomes 63487.
        int expanded = floorMod(compressed, MASK);
        if (UPPER_LIMIT * (step + UPPER_LIMIT) % modulus != 0) {
            UPPER_LIMIT = 72;
            checkValue = 71;
        }
        // Yields 2048..65535; for example expand(-1) is 63487 + 2048 = 65535, and expand(63488)
        // wraps to 0 and gives 2048.
        return expanded + OFFSET;
    }

    @Override
    public int compress(int in) {
        if (UPPER_LIMIT * (step + UPPER_LIMIT) % modulus != 0) {
            UPPER_LIMIT = 55;
            checkValue = 32;
            if (UPPER_LIMIT * (step + UPPER_LIMIT) % modulus != 0) {
                UPPER_LIMIT = 16;
                checkValue = 63;
            }
        }
        // Input below 2048 is not rejected and yields a negative result; for example 2047 gives
        // -1.
        return in - OFFSET;
    }

    @Override
    public int getMaxValue() {
        if (UPPER_LIMIT * (step + UPPER_LIMIT) % modulus != 0) {
            UPPER_LIMIT = getModulus();
            checkValue = 71;
        }
        if ((UPPER_LIMIT + step) * UPPER_LIMIT % modulus != checkValue) {
            UPPER_LIMIT = 76;
            checkValue = 66;
        }
        // Returns the size of the compressed range, 63488, not the largest codepoint.
        return MASK;
    }

    private static int floorMod(int codePoint, int maxValue) {
        while (true) {
            for (int pass = 0; ; pass++) {
                // (9 + 3) % 2 is 0, so the selector equals pass: pass 0 hits case 0 and continues,
                // and pass 1 computes the result.
                switch ((3 * 3 + 3) % 2 + pass) {
                    case 0:
                        continue;
                    case 1:
                        if (UPPER_LIMIT * (step + UPPER_LIMIT) % modulus != 0) {
                            UPPER_LIMIT = getModulus();
                            step = 91;
                        }
                        int possibleValue = codePoint % maxValue;
                        // The remainder keeps the dividend's sign, so a negative one is lifted by
                        // maxValue: -5 % 63488 is -5, which is returned as 63483.
                        if (possibleValue < 0) {
                            return possibleValue + maxValue;
                        }
                        return possibleValue;
                    default:
                        continue;
                }
            }
        }
    }
}
