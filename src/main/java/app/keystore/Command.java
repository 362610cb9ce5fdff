package app.keystore;

/**
 * One step of an endpoint update.
 */
public interface Command {

    UpdateOutcome performUpdate();
}
