package app.keystore;

import com.licel.jcardsim.crypto.SymmetricSignatureImpl;

/**
 * The DES and AES MACs of {@link javacard.security.Signature#getInstance}, for the algorithm given,
 * on jcardsim's implementation.
 */
public class MacSignature extends SymmetricSignatureImpl {

    public MacSignature(byte algorithm) {
        super(algorithm);
    }
}
