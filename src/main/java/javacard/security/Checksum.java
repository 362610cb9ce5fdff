package javacard.security;

import app.keystore.Crc16Checksum;
import app.keystore.Crc32Checksum;

/**
 * Base for the CRC checksums. getInstance is the only factory here and maps each ALG_ code to its
 * own subclass.
 */
public abstract class Checksum {
    /**
     * ISO3309 CRC16 algorithm.
     * Used for error checking.
     */
    public static final byte ALG_ISO3309_CRC16 = 0x01;
    /**
     * ISO3309 CRC32 algorithm.
     * Used for error checking.
     */
    public static final byte ALG_ISO3309_CRC32 = 0x02;

    /**
     * Protected so that instances come from getInstance or a subclass.
     */
    protected Checksum() {
    }

    /**
     * Instantiates a Checksum object that implements the algorithm specified.
     *
     * @param bAlg                the algorithm to be used in this instance
     * @param externalAccess      must be <code>false</code>; shared instances are
     *                            not supported
     * @return the Checksum object instance of the requested algorithm
     * @throws CryptoException with reason code 3 if <code>externalAccess</code>
     *                         is set or the algorithm is not supported
     */
    public static final Checksum getInstance(byte bAlg, boolean externalAccess)
       throws CryptoException {
        // This is checked before the algorithm, so a shared request fails with reason 3 even for a
        // supported algorithm. Callers cannot tell the two failures apart by reason code.
        if (externalAccess)
            CryptoException.throwIt((short) 3);
        // Starts as null because the default branch assigns nothing, and the compiler does not
        // know that throwIt never returns.
        Checksum checksum = null;
        // Each call builds a new instance.
        switch (bAlg) {
            case ALG_ISO3309_CRC16:
                checksum = new Crc16Checksum();
                break;
            case ALG_ISO3309_CRC32:
                checksum = new Crc32Checksum();
                break;
            // Any other byte, including 0, is rejected with the same reason 3.
            default:
                CryptoException.throwIt((short) 3);
        }

        // Never null here, because the default branch throws before reaching this line.
        return checksum;
    }

    /**
     * Returns the algorithm code specifying the checksum implementation represented
     * by this class.
     *
     * @return the algorithm code defined in Checksum
     */
    public abstract byte getAlgorithm();

    /**
     * Initializes the Checksum with the given bytes. <p>
     * @param theKey the buffer holding the initialization bytes
     * @param theKeyOff the offset into <code>theKey</code>
     * @param theKeyLen the length of the data in <code>theKey</code>
     *
     * @note Parameters <code>theKeyOff</code> and <code>theKeyLen</code> specify the
     * portion of <code>theKey</code> that is used to initialize the
     * checksum.
     */
    public abstract void init(byte[] theKey, short theKeyOff, short theKeyLen)
       throws CryptoException;

    /**
     * Updates the checksum with the byte array contents. <p>
     * @param pInBuff start of input data
     * @param pInOffset the offset within inBuff
     * @param pLength the byte length of the input data
     */
    public abstract void update(byte pInBuff[], short pInOffset, short pLength);

    /**
     * Finalizes the checksum operation. <p>
     * Operation is completed using the final input data, the byte array of length
     * 0 or more bytes input.
     * @param pInBuff start of input data
     * @param pInOffset the offset within inBuff
     * @param pInLength the byte length of the input data
     * @param pOutBuff the output buffer
     * @param pOutOffset the offset into the output buffer
     * @return the final length
     */
    public abstract short doFinal(byte[] pInBuff, short pInOffset, short pInLength,
                                  byte[] pOutBuff, short pOutOffset);
}
