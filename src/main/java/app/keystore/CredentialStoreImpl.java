/*
 * Every encrypt and decrypt goes through run, which builds a new cipher, fetches the key from the
 * key storage for that one call and zeroes the fetched array afterwards, so no cipher state is
 * shared between calls. Encryption draws a fresh IV and returns it with the cipher text and the
 * normalized alias, while decryption takes the IV back from the record. Cipher and runtime errors
 * surface as ApiException with an encryption or decryption error code. The blob and payload forms
 * are converted to EncryptedData and handed to the same two methods.
 */
package app.keystore;

import com.assaabloy.mobilekeys.api.internal.InternalErrorCode;
import com.assaabloy.mobilekeys.api.internal.util.ApiException;

import java.security.SecureRandom;
import java.util.Arrays;

import org.bouncycastle.crypto.BufferedBlockCipher;
import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.crypto.engines.AESEngine;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.paddings.PKCS7Padding;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;

/**
 * Software store: AES in CBC mode with PKCS#7 padding and a random IV per record, keyed by the
 * device's storage key.
 */
public class CredentialStoreImpl extends AbstractDataCipher implements CredentialStore, CredentialEncryptor {

    /**
     * CBC needs an IV of exactly one AES block, which is 16 bytes.
     */
    private static final int BLOCK_SIZE = 16;

    private final KeyStorage keyStorage;
    private final SecureRandom random = new SecureRandom();

    public CredentialStoreImpl(KeyStorage keyStorage) {
        this.keyStorage = keyStorage;
    }

    private byte[] run(boolean forEncryption, byte[] input, byte[] iv) throws InvalidCipherTextException {
        // PKCS#7 always adds padding, so 20 plain bytes encrypt to 32, and exactly 16 plain bytes
        // also become 32.
        BufferedBlockCipher cipher = new PaddedBufferedBlockCipher(new CBCBlockCipher(new AESEngine()), new PKCS7Padding());
        byte[] key = keyStorage.getKey();
        try {
            cipher.init(forEncryption, new ParametersWithIV(new KeyParameter(key), iv));
            // getOutputSize is an upper bound, so the result is cut to the bytes actually written;
            // on decryption, removing the padding makes it shorter.
            byte[] output = new byte[cipher.getOutputSize(input.length)];
            int length = cipher.processBytes(input, 0, input.length, output, 0);
            length += cipher.doFinal(output, length);
            return Arrays.copyOf(output, length);
        } finally {
            // Runs on failure too, so the fetched key bytes are cleared either way.
            Arrays.fill(key, (byte) 0);
        }
    }

    @Override
    public boolean isSupported() {
        return true;
    }

    /**
     * Replaces the storage key, so records kept before can no longer be decrypted.
     */
    @Override
    public String prepareAlias(String alias) {
        keyStorage.prepare();
        return DataCipher.Alias.parse(alias, DataCipher.Alias.DEFAULT).normalize().name();
    }

    @Override
    public byte[] decrypt(EncryptedData encryptedData) {
        try {
            return run(false, encryptedData.getData(), encryptedData.getIv());
        } catch (InvalidCipherTextException | RuntimeException e) {
            // Bad padding from a wrong key or IV, a null array and an IV of the wrong length all
            // end up here.
            throw new ApiException(InternalErrorCode.DATA_STORAGE_DECRYPTION_FAILED, e);
        }
    }

    @Override
    public EncryptedData encrypt(byte[] data, String alias) {
        byte[] iv = new byte[BLOCK_SIZE];
        random.nextBytes(iv);
        try {
            return new EncryptedData(run(true, data, iv), iv,
                    DataCipher.Alias.parse(alias, DataCipher.Alias.DEFAULT).normalize().name());
        } catch (InvalidCipherTextException | RuntimeException e) {
            throw new ApiException(InternalErrorCode.DATA_STORAGE_ENCRYPTION_FAILED, e);
        }
    }

    @Override
    public void clearAll() {
        keyStorage.prepare();
    }

    @Override
    public byte[] decrypt(EncryptedBlob encryptedBlob) {
        return decrypt(EncryptedData.of(encryptedBlob));
    }

    @Override
    public byte[] encrypt(EncryptedPayload payload) {
        return decrypt(payload.toEncryptedData());
    }

    @Override
    public EncryptedPayload wrap(byte[] data, String alias) {
        return EncryptedPayload.of(encrypt(data, alias));
    }
}
