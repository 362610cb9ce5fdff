package app.keystore;

import android.content.SharedPreferences;

import keystore.KeyStoreCipher;

/**
 * The credential store of the keystore-backed cipher that older installs used.
 */
public class LegacyCredentialStore extends KeyStoreCipher implements CredentialStore {

    public LegacyCredentialStore(SharedPreferences preferences) {
        super(preferences);
    }

    @Override
    public byte[] decrypt(EncryptedBlob encryptedBlob) {
        return decrypt(EncryptedData.of(encryptedBlob));
    }
}
