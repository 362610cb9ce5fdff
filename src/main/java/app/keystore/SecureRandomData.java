package app.keystore;

import com.licel.jcardsim.crypto.RandomDataImpl;

import javacard.security.RandomData;

/**
 * Secure random generator for {@link RandomData#getInstance}, on jcardsim's implementation.
 */
public class SecureRandomData extends RandomDataImpl {

    public SecureRandomData() {
        super(RandomData.ALG_SECURE_RANDOM);
    }
}
