package app.keystore;

import com.licel.jcardsim.crypto.AsymmetricSignatureImpl;

import javacard.security.Signature;

/**
 * The ECDSA and RSA signatures of {@link Signature#getInstance}, for the algorithm given, on
 * jcardsim's implementation.
 */
public class EcdsaSha256Signature extends AsymmetricSignatureImpl {

    /**
     * jcardsim numbers ECDSA with SHA-256 as Java Card 3 does, not as {@link Signature} here.
     */
    private static final byte SIMULATOR_ECDSA_SHA_256 = 33;

    private final byte algorithm;

    public EcdsaSha256Signature(byte algorithm) {
        super(algorithm == Signature.ALG_ECDSA_SHA_256 ? SIMULATOR_ECDSA_SHA_256 : algorithm);
        this.algorithm = algorithm;
    }

    @Override
    public byte getAlgorithm() {
        return algorithm;
    }
}
