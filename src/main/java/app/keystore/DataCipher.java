package app.keystore;

/**
 * Encrypts and decrypts stored data under a key alias.
 */
public interface DataCipher {

    /**
     * The key aliases data can be stored under.
     */
    enum Alias {
        DEFAULT;

        /**
         * The alias with the given name, or the fallback for null or an unknown name.
         */
        public static Alias parse(String name, Alias fallback) {
            for (Alias alias : values()) {
                if (alias.name().equals(name)) {
                    return alias;
                }
            }
            return fallback;
        }

        /**
         * The alias the key is kept under.
         */
        public Alias normalize() {
            return this;
        }
    }

    boolean isSupported();

    /**
     * Makes a fresh key for the alias and returns the alias name it is kept under.
     */
    String prepareAlias(String alias);

    byte[] decrypt(EncryptedData encryptedData);

    EncryptedData encrypt(byte[] data, String alias);

    /**
     * Drops every key, so nothing stored before can be decrypted.
     */
    void clearAll();
}
