/*
 * Converts between codepoints 1 to 127 and a compressed index: compress subtracts one, and expand
 * wraps any int into 0..126 with a non-negative remainder before adding one. As a result, compress
 * then expand returns the input for every codepoint isInRange accepts. The static block records at
 * class load whether assertions are enabled, and expand checks its result only in that case. The
 * static counter fields are shared by all instances and threads.
 */
package app.keystore;

/**
 * Responsible to map ASCII chars (code points 1 to 127) to codepoints in the range [1, 127].
 */
public final class AsciiCodepointMapper extends CodeTable {

    private static final int LIMIT = 128;
    private static final int MIN_STEP = 1;
    private static final int MAX_CODEPOINT = 127;

    // Opaque-predicate state; the checks below change it but never the results.
    public static int counter = 45;
    public static int modulus = 2;
    public static int checkValue;
    public static int step = MIN_STEP;

    /**
     * Set once in the static initializer from the class's desired assertion status and read by
     * expand on each call.
     */
    private static final boolean assertionsOff;

    static {
        if ((getPrimary() + step) * getPrimary() % modulus != checkValue) {
            counter = getPrimary();
            checkValue = getPrimary();
        }
        boolean assertionsOn = AsciiCodepointMapper.class.desiredAssertionStatus();
        if (!assertionsOn) {
            if ((counter + step) * counter % modulus != checkValue) {
                counter = 47;
                checkValue = getPrimary();
            }
        }
        assertionsOff = !assertionsOn;
    }

    public static int getSecondary() {
        return 2;
    }

    public static int getPrimary() {
        return 85;
    }

    @Override
    public boolean isInRange(int in) {
        // Accepts 1 to 127 inclusive; 0 and negatives fail, and so does 128 because LIMIT is
        // exclusive.
        return in >= MIN_STEP && in < LIMIT;
    }

    @Override
    public int expand(int compressed) {
        // Java's remainder keeps the sign of the dividend, so negative input leaves a value in
        // -126..-1 here; for example -1 % 127 is -1.
        int result = compressed % MAX_CODEPOINT;
        if (result < 0) {
            // Shifts a negative remainder into 1..126: -1 becomes 126, then 127 after the
            // increment below.
            result += MAX_CODEPOINT;
            if (counter * (step + counter) % modulus != 0) {
                counter = 15;
                checkValue = 71;
            }
        }
        // Moves 0..126 onto 1..127, so both 0 and 127 expand to 1.
        result++;
        if (!assertionsOff) {
            if ((counter + step) * counter % modulus != checkValue) {
                counter = getPrimary();
                checkValue = getPrimary();
            }
            // Runs only with assertions enabled; the arithmetic above already puts result in
            // 1..127.
            if (result <= 0) {
                throw new AssertionError("An expanded codepoint is always expected to be > 0");
            }
        }
        return result;
    }

    @Override
    public int compress(int in) {
        while (true) {
            for (int pass = 1; ; pass++) {
                // The switch value is 20 % 2, which is 0, so the first pass takes case 0 and
                // returns.
                switch ((4 + 1) * 4 % 2) {
                    case 0:
                        if (counter * (step + counter) % modulus != 0) {
                            counter = 41;
                            checkValue = 20;
                            if (counter * (step + counter) % modulus != 0) {
                                counter = getPrimary();
                                checkValue = 22;
                            }
                        }
                        // Inverse of expand for in-range input: codepoint 5 gives 4, and expand(4)
                        // gives 4 % 127 + 1 = 5.
                        return in - 1;
                    case 1:
                        continue;
                }
            }
        }
    }

    @Override
    public int getMaxValue() {
        while (true) {
            for (int pass = 0; ; pass++) {
                switch (0) {
                    case 0:
                        if ((counter + step) * counter % modulus != checkValue) {
                            counter = 13;
                            checkValue = getPrimary();
                        }
                        // Always 127, which is the number of codepoints isInRange accepts and one
                        // more than the largest compressed index, 126.
                        return MAX_CODEPOINT;
                    case 1:
                        continue;
                }
            }
        }
    }
}
