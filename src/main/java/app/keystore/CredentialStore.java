package app.keystore;

/**
 * A store that encrypts credentials for keeping and decrypts them again.
 */
public interface CredentialStore {

    byte[] decrypt(EncryptedBlob encryptedBlob);

    String prepareAlias(String alias);

    EncryptedBlob encryptChunks(byte[][] chunks, String alias);

    EncryptedBlob encrypt(byte[] data, String alias);
}
