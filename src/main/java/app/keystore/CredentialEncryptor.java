package app.keystore;

/**
 * Turns stored credential payloads back into plain bytes, and plain bytes into payloads.
 */
public interface CredentialEncryptor {

    /**
     * Decrypts a stored payload.
     */
    byte[] encrypt(EncryptedPayload payload);

    EncryptedPayload wrap(byte[] data, String alias);
}
