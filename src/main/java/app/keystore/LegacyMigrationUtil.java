package app.keystore;

import android.content.SharedPreferences;

import org.bouncycastle.util.encoders.Base64;

/**
 * Moves the record kept in preferences from the legacy cipher to the new one.
 */
public final class LegacyMigrationUtil {

    static final String DATA_KEY = "data";
    static final String IV_KEY = "iv";
    static final String ALIAS_KEY = "alias";

    private LegacyMigrationUtil() {
    }

    /**
     * Decrypts the record with the legacy cipher, encrypts it again with the new one under a fresh
     * key and stores it in its place.
     *
     * @return true when there was nothing to move or the moved record was written
     */
    public static boolean migrate(AbstractDataCipher newStorage, AbstractDataCipher legacyStorage, SharedPreferences preferences) {
        String data = preferences.getString(DATA_KEY, null);
        String iv = preferences.getString(IV_KEY, null);
        if (data == null || iv == null) {
            return true;
        }
        byte[][] chunks = legacyStorage.decryptChunks(
                new EncryptedData(Base64.decode(data), Base64.decode(iv), preferences.getString(ALIAS_KEY, null)));
        EncryptedData migrated = newStorage.encryptChunks(chunks,
                newStorage.prepareAlias(preferences.getString(ALIAS_KEY, null)));
        return preferences.edit()
                .putString(DATA_KEY, Base64.toBase64String(migrated.getData()))
                .putString(IV_KEY, Base64.toBase64String(migrated.getIv()))
                .putString(ALIAS_KEY, migrated.getKeyAlias())
                .commit();
    }
}
