package javacard.security;

import app.keystore.PseudoRandomData;
import app.keystore.SecureRandomData;

/**
 * This abstract class is the base class for generators of random data.
 * <p>
 * Objects are instantiated using the <code>getInstance()</code> method. The
 * object instantiated depends on the specific algorithm requested
 * (pseudo-random, secure random).
 * </p>
 */

public abstract class RandomData {
    /**
     * Pseudo-random number
     */
    public static final byte ALG_PSEUDO_RANDOM = 0x01;
    /**
     * Cryptographically secure random number
     */
    public static final byte ALG_SECURE_RANDOM = 0x02;

    /**
     * Protected so that instances come from getInstance or a subclass.
     */
    protected RandomData() {
    }

    /**
     * Creates a <code>RandomData</code> object instance of the selected algorithm <p>
     * @param bAlg the desired algorithm. <code>ALG_PSEUDO_RANDOM</code> or <code>ALG_SECURE_RANDOM</code>
     *             <p>
     * A new <code>RandomData</code> object is returned. <p>
     * @exception CryptoException with reason code 3 if the requested algorithm is not available <p>
     */
    public static final RandomData getInstance(byte bAlg) throws CryptoException {
        RandomData randomData;
        // Each call creates a new generator.
        switch (bAlg) {
            case ALG_PSEUDO_RANDOM:
                randomData = new PseudoRandomData();
                break;
            case ALG_SECURE_RANDOM:
                randomData = new SecureRandomData();
                break;
            default:
                // Unknown codes, including 0, fail with reason 3.
                CryptoException.throwIt((short) 3);
                // Unreachable at run time. It only keeps randomData definitely assigned, since the
                // compiler treats throwIt as returning.
                randomData = null;
        }

        return randomData;
    }

    /**
     * This method may be used to seed the random number generator.
     * <p>
     *  @param pSeedBuffer the input buffer
     *  @param pSeedOffset offset into the array
     *  @param pLength the length of the input data
     * </p>
     */
    public abstract void setSeed(byte[] pSeedBuffer, short pSeedOffset, short pLength);

    /**
     * Generates random data. <p>
     *  @param bBuffer the output buffer
     *  @param bOffset offset into the array
     *  @param pLength the length of the output data
     */
    public abstract void generateData(byte bBuffer[], short bOffset, short pLength)
       throws CryptoException;
}
