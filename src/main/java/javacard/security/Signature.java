package javacard.security;

import app.keystore.EcdsaSha256Signature;
import app.keystore.MacSignature;

/**
 * The Signature class is the base class for signature and MAC algorithms. <p>
 *
 * A Signature object may be of type: <ul>
 *                 <li><code>MODE_SIGN</code>
 *                 <li><code>MODE_VERIFY</code>
 *                 </ul><br>
 * Objects are instantiated using the <code>getInstance()</code> method and
 * initialized with a key by calling one of the <code>init()</code> methods.
 * Input data is passed to <code>update()</code>, and <code>sign()</code> or
 * <code>verify()</code> completes the operation.
 */
public abstract class Signature {
    /**
     * This is the mode for a signature operation.
     */
    public static final byte MODE_SIGN = 1;
    /**
     * This is the mode for a verify operation.
     */
    public static final byte MODE_VERIFY = 2;
    // /////////////////////////////////////////////
    // ///// ALG definitions ///////////////////////
    // /////////////////////////////////////////////
    /**
     * DES MAC, 4-byte result, no padding.
     */
    public static final byte ALG_DES_MAC4_NOPAD = 0x01;
    /**
     * DES MAC, 8-byte result, no padding.
     */
    public static final byte ALG_DES_MAC8_NOPAD = 0x02;
    /**
     * DES MAC, 4-byte result, ISO 9797 method 1 padding.
     */
    public static final byte ALG_DES_MAC4_ISO9797_M1 = 0x03;
    /**
     * DES MAC, 8-byte result, ISO 9797 method 1 padding.
     */
    public static final byte ALG_DES_MAC8_ISO9797_M1 = 0x04;
    /**
     * DES MAC, 4-byte result, ISO 9797 method 2 padding.
     */
    public static final byte ALG_DES_MAC4_ISO9797_M2 = 0x05;
    /**
     * DES MAC, 8-byte result, ISO 9797 method 2 padding.
     */
    public static final byte ALG_DES_MAC8_ISO9797_M2 = 0x06;
    /**
     * DES MAC, 4-byte result, PKCS#5 padding.
     */
    public static final byte ALG_DES_MAC4_PKCS5 = 0x07;
    /**
     * DES MAC, 8-byte result, PKCS#5 padding.
     */
    public static final byte ALG_DES_MAC8_PKCS5 = 0x08;
    /**
     * RSA signature with SHA, ISO 9796 format.
     */
    public static final byte ALG_RSA_SHA_ISO9796 = 0x09;
    /**
     * RSA signature with SHA, PKCS#1 format.
     */
    public static final byte ALG_RSA_SHA_PKCS1 = 0x0A;
    /**
     * RSA signature with MD5, PKCS#1 format.
     */
    public static final byte ALG_RSA_MD5_PKCS1 = 0x0B;
    /**
     * RSA signature with RIPEMD-160, ISO 9796 format.
     */
    public static final byte ALG_RSA_RIPEMD160_ISO9796 = 0x0C;
    /**
     * RSA signature with RIPEMD-160, PKCS#1 format.
     */
    public static final byte ALG_RSA_RIPEMD160_PKCS1 = 0x0D;
    /**
     * DSA Signature
     */
    public static final byte ALG_DSA_SHA = 0x0E;
    /**
     * RSA signature with SHA, RFC 2409 format.
     */
    public static final byte ALG_RSA_SHA_RFC2409 = 0x0F;
    /**
     * RSA signature with MD5, RFC 2409 format.
     */
    public static final byte ALG_RSA_MD5_RFC2409 = 0x10;
    /**
     * ECDSA Signature
     */
    public static final byte ALG_ECDSA_SHA = 0x11;
    /**
     * AES-MAC with no padding.
     */
    public static final byte ALG_AES_MAC_128_NOPAD = 0x12;
    /**
     * DES MAC, 4-byte result, ISO/IEC 9797-1 padding method 2, MAC algorithm 3.
     */
    public static final byte ALG_DES_MAC4_ISO9797_1_M2_ALG3 = 0x13;
    /**
     * DES MAC, 8-byte result, ISO/IEC 9797-1 padding method 2, MAC algorithm 3.
     */
    public static final byte ALG_DES_MAC8_ISO9797_1_M2_ALG3 = 0x14;
    /**
     * RSA signature with SHA, PKCS#1 PSS format.
     */
    public static final byte ALG_RSA_SHA_PKCS1_PSS = 0x15;
    /**
     * RSA signature with MD5, PKCS#1 PSS format.
     */
    public static final byte ALG_RSA_MD5_PKCS1_PSS = 0x16;
    /**
     * RSA signature with RIPEMD-160, PKCS#1 PSS format.
     */
    public static final byte ALG_RSA_RIPEMD160_PKCS1_PSS = 0x17;
    /**
     * ECDSA signature with SHA-256.
     */
    public static final byte ALG_ECDSA_SHA_256 = 0x18;
    /** RSA signature with SHA, ISO 9796 format with message recovery. */
    public static final byte ALG_RSA_SHA_ISO9796_MR = (byte) 0xd1;

    /**
     * Protected so that instances come from getInstance or a subclass.
     */
    protected Signature() {
    }

    /**
     * Creates a Signature object instance of the selected algorithm. <p>
     * @param bAlg              the desired algorithm. One of:<ul>
     *
     *                          <li><code>ALG_DES_MAC4_NOPAD</code></li>
     *                          <li><code>ALG_DES_MAC8_NOPAD</code></li>
     *                          <li><code>ALG_DES_MAC4_ISO9797_M1</code></li>
     *                          <li><code>ALG_DES_MAC8_ISO9797_M1</code></li>
     *                          <li><code>ALG_DES_MAC4_ISO9797_M2</code></li>
     *                          <li><code>ALG_DES_MAC8_ISO9797_M2</code></li>
     *                          <li><code>ALG_DES_MAC4_PKCS5</code></li>
     *                          <li><code>ALG_DES_MAC8_PKCS5</code></li>
     *                          <li><code>ALG_RSA_SHA_ISO9796</code></li>
     *                          <li><code>ALG_RSA_SHA_PKCS1</code></li>
     *                          <li><code>ALG_RSA_MD5_PKCS1</code></li>
     *                          <li><code>ALG_RSA_RIPEMD160_ISO9796</code></li>
     *                          <li><code>ALG_RSA_RIPEMD160_PKCS1</code></li>
     *                          <li><code>ALG_ECDSA_SHA</code></li>
     *                          <li><code>ALG_AES_MAC_128_NOPAD</code></li>
     *                          <li><code>ALG_ECDSA_SHA_256</code></li>
     *
     *                         </ul>
     * @param externalAccess    must be <code>false</code>; shared instances are
     *                          not supported.
     *
     * @return the Signature object instance of the requested algorithm
     * @exception CryptoException with reason code 3 if <code>externalAccess</code>
     *            is set or the requested algorithm is not available <br>
     */

    public static final Signature getInstance(byte bAlg, boolean externalAccess)
       throws CryptoException {

        // Assigned in every branch of the switch that does not throw.
        Signature s;
        // Shared instances are refused before the algorithm is examined, so this fails with reason
        // 3 even for a supported code.
        if (externalAccess) {
            CryptoException.throwIt((short) 3);
        }
        // Only the codes listed below are accepted. ALG_DSA_SHA, both RFC 2409 codes, the
        // ISO9797_1_M2_ALG3 MACs, the PSS variants and ALG_RSA_SHA_ISO9796_MR fall to default.
        // ALG_RSA_SHA_ISO9796_MR is stored as the byte -47 because of the (byte) cast on 0xd1, so
        // any case for it must use the same cast.
        switch (bAlg) {
            // All ECDSA and RSA codes share one implementation class. bAlg is passed on so each
            // instance is built for the code that was requested.
            case ALG_ECDSA_SHA:
            case ALG_ECDSA_SHA_256:
            case ALG_RSA_SHA_ISO9796:
            case ALG_RSA_SHA_PKCS1:
            case ALG_RSA_MD5_PKCS1:
            case ALG_RSA_RIPEMD160_ISO9796:
            case ALG_RSA_RIPEMD160_PKCS1:
                s = new EcdsaSha256Signature(bAlg);
                break;
            // The DES and AES MAC codes share MacSignature, which is also given the requested
            // bAlg.
            case ALG_DES_MAC4_NOPAD:
            case ALG_DES_MAC8_NOPAD:
            case ALG_DES_MAC4_ISO9797_M1:
            case ALG_DES_MAC8_ISO9797_M1:
            case ALG_DES_MAC4_ISO9797_M2:
            case ALG_DES_MAC8_ISO9797_M2:
            case ALG_DES_MAC4_PKCS5:
            case ALG_DES_MAC8_PKCS5:
            case ALG_AES_MAC_128_NOPAD:
                s = new MacSignature(bAlg);
                break;
            default:
                // Reason 3 matches the externalAccess failure, so callers cannot tell which check
                // failed.
                CryptoException.throwIt((short) 3);
                // Unreachable once throwIt throws. The return keeps s definitely assigned for the
                // compiler.
                return null;
        }
        return s;
    }

    /**
     * Returns the algorithm of the Signature object.
     *
     * @return the algorithm code defined in <code>Signature</code>
     */
    public abstract byte getAlgorithm();

    /**
     * Sets up this Signature object for signing or verification. <p>
     * @param theKey the key object to be used for signing or verification
     * @param theMode the desired operation mode - one of MODE_SIGN or MODE_VERIFY
     */
    public abstract void init(Key theKey, byte theMode) throws CryptoException;

    /**
     * Sets up this Signature object for signing or verification, using
     * the passed-on parameters.
     * <p>
     * @param theKey the key object to be used for signing or verification
     * @param theMode the desired operation mode - one of MODE_SIGN or MODE_VERIFY
     * @param theBArray byte array containing the parameter data
     * @param theOffset offset within <code>theBArray</code> where the parameter data begins.
     * @param theLength byte length within <code>theBArray</code> of the parameter data.
     */
    public abstract void init(Key theKey, byte theMode, byte[] theBArray,
                              short theOffset, short theLength) throws CryptoException;

    /**
     * Updates the signature, using the specified array of bytes in the buffer,
     * starting from the specified inOffset and processing the specified length
     * of bytes. <p>
     * @param pInBuff the input buffer
     * @param pInOffset offset into the <code>pInBuff</code> i.e. beginning of the
     *                  data.
     * @param pLength the byte length of data to process.
     */
    public abstract void update(byte[] pInBuff, short pInOffset, short pLength)
       throws CryptoException;

    /**
     * Generates the signature of all/last input data. <p>
     * @param pInBuff the input buffer
     * @param pInOffset offset within the <code>pInBuff</code>
     * @param pLength byte length of the data to sign.
     * @param pSignBuff the signature output buffer
     * @param pSignOffset offset within <code>pSignBuff</code> <p>
     * @return the number of bytes in the signature output buffer
     */
    public abstract short sign(byte[] pInBuff, short pInOffset, short pLength,
                               byte[] pSignBuff, short pSignOffset)
       throws CryptoException;

    /**
     * Verifies the signature of all/last input data against the passed in
     * signature. <p>
     * @param pInBuff the input buffer
     * @param pInOffset offset within the <code>pInBuff</code>
     * @param pLength byte length of the data to verify.
     * @param pSignBuff the signature buffer to verify.
     * @param pSignOffset offset within <code>pSignBuff</code>
     * @param pLengthSign the length of the signature to verify.
     * @return <code>true</code> if signature verifies, <code>false</code> otherwise
     */
    public abstract boolean verify(byte[] pInBuff, short pInOffset, short pLength,
                                   byte[] pSignBuff, short pSignOffset, short pLengthSign)
       throws CryptoException;

    /**
     * Returns the signature size used with the algorithm, in bytes.
     *
     * @return length of the signature data
     */

    public abstract short getLength() throws CryptoException;

}
