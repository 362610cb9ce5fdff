package app.keystore;

/**
 * A condition an update needs.
 */
public interface Check {

    boolean isValid();
}
