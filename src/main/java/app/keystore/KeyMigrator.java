package app.keystore;

import com.assaabloy.mobilekeys.api.internal.util.ApiException;

/**
 * Moves keys kept in an older form to the current store.
 */
public interface KeyMigrator {

    /**
     * @return true when nothing is left to move
     */
    boolean migrate() throws ApiException;
}
