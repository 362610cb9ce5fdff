package app.keystore;

/**
 * A request to a server failed.
 */
public class ReadbackException extends Exception {

    public ReadbackException(String message) {
        super(message);
    }

    public ReadbackException(String message, Throwable cause) {
        super(message, cause);
    }
}
