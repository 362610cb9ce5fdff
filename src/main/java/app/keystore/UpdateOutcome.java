package app.keystore;

/**
 * What a {@link Command} came to.
 */
public interface UpdateOutcome {
}
