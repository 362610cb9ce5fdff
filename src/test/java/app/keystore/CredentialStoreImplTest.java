/*
 * Checks CredentialStoreImpl against a fixed AES key supplied through an anonymous KeyStorage.
 * Data must survive encryption in each of its stored forms, cipher text must be padded to whole
 * 16-byte blocks, and a block with invalid padding must surface as an ApiException.
 */
package app.keystore;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.assaabloy.mobilekeys.api.internal.util.ApiException;

import java.util.Arrays;

import org.bouncycastle.crypto.BufferedBlockCipher;
import org.bouncycastle.crypto.engines.AESEngine;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;
import org.bouncycastle.util.encoders.Hex;
import org.junit.Test;

public class CredentialStoreImplTest {

    /**
     * A 128-bit test key, bytes 00 to 0f; getKey hands out a copy so the store cannot alter this
     * shared array.
     */
    private static final byte[] KEY = Hex.decode("000102030405060708090a0b0c0d0e0f");

    // The storage key itself is derived through hidden names (see README), so it is given here.
    private final CredentialStoreImpl store = new CredentialStoreImpl(new KeyStorage(null) {
        @Override
        public byte[] getKey() {
            return KEY.clone();
        }
    });

    @Test
    public void roundTripPadsToWholeBlocks() {
        for (int length : new int[]{0, 15, 16, 33}) {
            byte[] data = new byte[length];
            Arrays.fill(data, (byte) length);
            // A null alias is expected to fall back to DEFAULT, as the next assertion requires.
            EncryptedData encrypted = store.encrypt(data, null);
            // Padding adds 1 to 16 bytes, so 0 gives 16, 15 gives 16, 16 gives 32 and 33 gives 48,
            // which equals length/16*16+16.
            assertEquals(length / 16 * 16 + 16, encrypted.getData().length);
            assertEquals("DEFAULT", encrypted.getKeyAlias());
            assertArrayEquals(data, store.decrypt(encrypted));
        }
    }

    @Test
    public void storedTextFormsDecrypt() {
        byte[] data = "credentials".getBytes();
        EncryptedPayload payload = store.wrap(data, "DEFAULT");
        // The payload's cipher text and IV are passed back through a new EncryptedPayload, so the
        // store must read that form too.
        assertArrayEquals(data, store.encrypt(new EncryptedPayload(payload.getCipherText(), EncryptedPayload.Algorithm.DEFAULT,
                payload.getIv(), EncryptedPayload.Algorithm.DEFAULT, null)));

        EncryptedData encrypted = store.encrypt(data, "DEFAULT");
        // The same data, rebuilt as an EncryptedBlob from the encoded fields and MAC of the
        // EncryptedData, must decrypt to the original.
        EncryptedBlob hex = new EncryptedBlob(encrypted.getEncodedIv(EncryptedBlob.Field.KEY), EncryptedBlob.Field.KEY,
                encrypted.getEncodedKey(EncryptedBlob.Field.KEY), EncryptedBlob.Field.KEY, encrypted.getMac());
        assertArrayEquals(data, store.decrypt(hex));
    }

    @Test
    public void wrongPaddingIsADecryptionFailure() throws Exception {
        // one block of zeros encrypted without padding: its last byte (0) is no valid PKCS#7 pad
        byte[] iv = new byte[16];
        BufferedBlockCipher raw = new BufferedBlockCipher(new CBCBlockCipher(new AESEngine()));
        raw.init(true, new ParametersWithIV(new KeyParameter(KEY), iv));
        byte[] block = new byte[16];
        // processBytes returns how many bytes it wrote, which tells doFinal where to continue in
        // the output.
        raw.doFinal(block, raw.processBytes(new byte[16], 0, 16, block, 0));
        try {
            store.decrypt(new EncryptedData(block, iv, "DEFAULT"));
            fail();
        } catch (ApiException e) {
            // Only the prefix of the message is checked, so text after the error code may vary.
            assertTrue(e.getMessage(), e.getMessage().startsWith("DATA_STORAGE_DECRYPTION_FAILED"));
        }
    }
}
