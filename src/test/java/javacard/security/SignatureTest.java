/*
 * Signs a message and verifies it with Java Card `Signature`, using ECDSA with SHA-256 over a
 * freshly generated 256-bit prime-field key pair, and using an AES-128 CBC MAC without padding.
 * Each test verifies the untouched message, then flips one bit and expects verification to fail.
 */
package javacard.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SignatureTest {

    private static final byte[] MESSAGE = "open door 4".getBytes();

    /**
     * `length` is the signature length that `sign` returned, so only the bytes actually written
     * are checked.
     */
    private static boolean verify(Signature signature, byte[] message, byte[] signed, short length) {
        return signature.verify(message, (short) 0, (short) message.length, signed, (short) 0, length);
    }

    @Test
    public void ecdsaSha256VerifiesItsSignatureAndNotAnAlteredMessage() {
        KeyPair keyPair = new KeyPair(KeyPair.ALG_EC_FP, KeyBuilder.LENGTH_EC_FP_256);
        // A new key pair is generated on every run, so the signature differs each time.
        keyPair.genKeyPair();
        Signature signature = Signature.getInstance(Signature.ALG_ECDSA_SHA_256, false);
        assertEquals(Signature.ALG_ECDSA_SHA_256, signature.getAlgorithm());
        signature.init(keyPair.getPrivate(), Signature.MODE_SIGN);
        // 80 bytes leave room for a DER-encoded ECDSA signature over a 256-bit curve, which is at
        // most 72 bytes.
        byte[] signed = new byte[80];
        short length = signature.sign(MESSAGE, (short) 0, (short) MESSAGE.length, signed, (short) 0);

        // Calling `init` again switches the same object from signing to verifying.
        signature.init(keyPair.getPublic(), Signature.MODE_VERIFY);
        assertTrue(verify(signature, MESSAGE, signed, length));
        byte[] altered = MESSAGE.clone();
        // Only the lowest bit of the last byte changes, e.g. '4' becomes '5'.
        altered[altered.length - 1] ^= 1;
        assertFalse(verify(signature, altered, signed, length));
    }

    @Test
    public void aesMacVerifiesItsMacAndNotAnAlteredMessage() {
        AESKey key = (AESKey) KeyBuilder.buildKey(KeyBuilder.TYPE_AES, KeyBuilder.LENGTH_AES_128, false);
        key.setKey(new byte[16], (short) 0);
        // NOPAD needs whole 16-byte blocks, so the 11 bytes of "open door 4" are zero-filled to
        // 32, two blocks.
        byte[] message = new byte[32];
        System.arraycopy(MESSAGE, 0, message, 0, MESSAGE.length);
        Signature mac = Signature.getInstance(Signature.ALG_AES_MAC_128_NOPAD, false);
        mac.init(key, Signature.MODE_SIGN);
        // The MAC is one AES block, 16 bytes.
        byte[] signed = new byte[16];
        short length = mac.sign(message, (short) 0, (short) message.length, signed, (short) 0);

        mac.init(key, Signature.MODE_VERIFY);
        assertTrue(verify(mac, message, signed, length));
        // The first byte is changed after signing, and the same MAC must now fail.
        message[0] ^= 1;
        assertFalse(verify(mac, message, signed, length));
    }
}
