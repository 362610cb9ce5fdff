package app.keystore;

import com.licel.jcardsim.crypto.RandomDataImpl;

import javacard.security.RandomData;

/**
 * Pseudo-random generator for {@link RandomData#getInstance}, on jcardsim's implementation.
 */
public class PseudoRandomData extends RandomDataImpl {

    public PseudoRandomData() {
        super(RandomData.ALG_PSEUDO_RANDOM);
    }
}
