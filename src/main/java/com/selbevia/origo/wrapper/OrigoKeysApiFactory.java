package com.selbevia.origo.wrapper;

import com.assaabloy.mobilekeys.api.ReaderConnectionController;
import com.assaabloy.mobilekeys.api.ble.ScanConfiguration;

/**
 * Gives access to the SDK objects. OrigoKeysApiFacade extends it with helpers for setup state.
 */
public interface OrigoKeysApiFactory {

    /**
     * Access the Connection Controller to deal with opening doors.
     */
    ReaderConnectionController getReaderConnectionController();

    /**
     * Access the Mobile Keys object to deal with managing keys.
     */
    OrigoMobileKeys getMobileKeys();

    /**
     * Get the Current Scan Configuration
     *
     * @return The scan configuration in use.
     */
    ScanConfiguration getScanConfiguration();
}
