package app.keystore;

/**
 * Maps a range of code points to compact values and back.
 */
public abstract class CodeTable {

    public abstract boolean isInRange(int codePoint);

    /**
     * The code point of a compact value.
     */
    public abstract int expand(int compressed);

    /**
     * The compact value of a code point in range.
     */
    public abstract int compress(int codePoint);

    /**
     * The number of code points in range.
     */
    public abstract int getMaxValue();
}
