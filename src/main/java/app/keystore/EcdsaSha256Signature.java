package app.keystore;

import com.licel.jcardsim.crypto.AsymmetricSignatureImpl;

/**
 * The ECDSA and RSA signatures of {@link javacard.security.Signature#getInstance}, for the algorithm
 * given, on jcardsim's implementation.
 */
public class EcdsaSha256Signature extends AsymmetricSignatureImpl {

    public EcdsaSha256Signature(byte algorithm) {
        super(algorithm);
    }
}
