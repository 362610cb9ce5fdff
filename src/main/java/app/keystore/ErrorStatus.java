/*
 * Maps its type to the event reported to listeners: a decryption error gives DECRYPTION_ERROR, and
 * any other type, null included, gives ENCRYPTION_ERROR.
 */
package app.keystore;

/**
 * Stored data couldn't be encrypted or decrypted.
 */
public class ErrorStatus implements StatusListener {

    public enum Type {
        DECRYPTION_ERROR,
        ENCRYPTION_ERROR
    }

    private final Type type;

    public ErrorStatus(Type type) {
        this.type = type;
    }

    @Override
    public Event getEvent() {
        return type == Type.DECRYPTION_ERROR ? Event.DECRYPTION_ERROR : Event.ENCRYPTION_ERROR;
    }
}
