/*
 * Checks that StealingCipher's ciphertext-stealing round trip keeps the data's length. It also
 * checks that IsoPadding, driving a Java Card AES-CBC no-padding cipher, encrypts a page to the
 * same bytes as the software cipher and decrypts it back.
 */
package keystore;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import app.keystore.IsoPadding;

import javacard.security.AESKey;
import javacard.security.KeyBuilder;
import javacardx.crypto.Cipher;

import org.bouncycastle.util.encoders.Hex;
import org.junit.Test;

public class StealingCipherTest {

    /**
     * 16 bytes, so the key matches LENGTH_AES_128 in the card-side test.
     */
    private static final byte[] KEY = Hex.decode("2b7e151628aed2a6abf7158809cf4f3c");

    /**
     * The anonymous subclass does nothing in `prepare`, and `getKey` returns a copy, so callers
     * cannot alter the constant.
     */
    private final StealingCipher cipher = new StealingCipher() {
        @Override
        public void prepare() {
        }

        @Override
        public byte[] getKey() {
            return KEY.clone();
        }
    };

    private static byte[] data(int length) {
        byte[] data = new byte[length];
        for (int i = 0; i < length; i++) {
            // The cast to byte wraps; e.g. i = 40 gives 281, stored as 25.
            data[i] = (byte) (i * 7 + 1);
        }
        return data;
    }

    @Test
    public void roundTripKeepsTheLength() {
        // The lengths cover one exact block (16), one block plus a byte (17), two exact blocks
        // (32) and two blocks plus 8 bytes (40).
        for (int length : new int[]{16, 17, 32, 40}) {
            byte[] encrypted = cipher.encryptWithStealing(data(length));
            // Stealing keeps the ciphertext exactly as long as the plaintext, without padding.
            assertEquals(length, encrypted.length);
            assertArrayEquals(data(length), cipher.decryptWithStealing(encrypted));
        }
    }

    @Test
    public void cardCiphersOfIsoPaddingMatchTheSoftwareCipher() {
        AESKey key = (AESKey) KeyBuilder.buildKey(KeyBuilder.TYPE_AES, KeyBuilder.LENGTH_AES_128, false);
        key.setKey(KEY, (short) 0);
        Cipher encrypt = Cipher.getInstance(Cipher.ALG_AES_BLOCK_128_CBC_NOPAD, false);
        encrypt.init(key, Cipher.MODE_ENCRYPT);
        Cipher decrypt = Cipher.getInstance(Cipher.ALG_AES_BLOCK_128_CBC_NOPAD, false);
        decrypt.init(key, Cipher.MODE_DECRYPT);
        // Only lengths that are not whole blocks are tried here.
        for (int length : new int[]{17, 40}) {
            byte[] page = data(length);
            byte[] temp = new byte[length + 16];
            // After the call, `page` holds the ciphertext in place, with `temp`, which is one
            // block longer than the data, used as working space.
            IsoPadding.doFinalChunked(encrypt, (short) 16, page, (short) 0, (short) length, temp, (short) 0);
            assertArrayEquals(cipher.encryptWithStealing(data(length)), page);

            byte[] buffer = new byte[length + 16];
            // Given the decrypting cipher, `encryptLastBlock` writes the plaintext into `buffer`
            // and returns its length.
            assertEquals(length, IsoPadding.encryptLastBlock(decrypt, (short) 16, page, (short) 0, buffer, (short) 0, (short) length));
            // Only the first `length` bytes count; the rest of the buffer is slack.
            assertArrayEquals(data(length), java.util.Arrays.copyOf(buffer, length));
        }
    }
}
