package app.keystore;

/**
 * Keeps credentials encrypted.
 */
public interface SecureStore {

    /**
     * @return true when the credentials are stored
     */
    boolean saveCredentials();
}
