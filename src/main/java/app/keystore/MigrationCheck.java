package app.keystore;

/**
 * Checks for data kept in an older form and moves it.
 */
public interface MigrationCheck {

    boolean needsMigration();
}
