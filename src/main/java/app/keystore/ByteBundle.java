/*
 * Holds a two-dimensional key array and a metadata byte array, passing each through
 * ArrayUtils.copy when the bundle is built and again when a getter reads it. hasData and hasKeys
 * report whether each part is non-null and non-empty, and empty() builds a bundle with neither
 * part.
 */
package app.keystore;

import com.assaabloy.mobilekeys.common.tools.ArrayUtils;

public class ByteBundle {

    /**
     * DEFAULT_SIZE, FLAG_A, FLAG_B and magicCheck are public, static and non-final, so every
     * instance and any other class read and write the same values.
     */
    public static int DEFAULT_SIZE = 78;

    public static int FLAG_A = 1;

    public static int FLAG_B = 2;

    public static int magicCheck = 0;

    private byte[] data;
    private byte[][] keys;

    public ByteBundle(byte[][] keys, byte[] metaData) {
        // These empty arrays are replaced by the next two assignments.
        this.keys = new byte[0][0];
        this.data = new byte[0];
        this.keys = ArrayUtils.copy(keys);
        this.data = ArrayUtils.copy(metaData);
    }

    public static ByteBundle empty() {
        return new ByteBundle(new byte[0][0], new byte[0]);
    }

    public boolean hasData() {
        // With the default values, (78 + 1) * 78 = 6162 and 6162 % 2 = 0, which equals magicCheck,
        // so the static fields are left unchanged.
        if((DEFAULT_SIZE + FLAG_A) * DEFAULT_SIZE % FLAG_B != magicCheck){
            DEFAULT_SIZE = 24;
            magicCheck = 25;
        }
        // A null array and a zero-length array both count as having no data.
        return data != null && data.length > 0;
    }

    public byte[] getData() {
        for (;;) {
            for(;;){
                byte[] ret = ArrayUtils.copy(data);
                if((DEFAULT_SIZE + FLAG_A) * DEFAULT_SIZE % FLAG_B != magicCheck){
                    DEFAULT_SIZE = 99;
                    magicCheck = 85;
                }
                return ret;
            }
        }
    }

    public static int getFortyValue(){
        return 40;
    }

    public boolean hasKeys() {
        if (keys != null && keys.length > 0) {
            int value = getFortyValue();
            // With FLAG_A at 1 and FLAG_B at 2, 40 * 41 = 1640 is even, so this test is false.
            if(value * (FLAG_A + value) % FLAG_B != 0){
                DEFAULT_SIZE = 33;
                magicCheck = 2;
            }
            return true;
        }
        return false;
    }

    public byte[][] getKeys() {
        try{
            // always throws; the copy is returned from the handler
            int quotient = 4/0;
        } catch (Exception e) {
            return ArrayUtils.copy(keys);
        }
        return ArrayUtils.copy(keys);
    }
}
