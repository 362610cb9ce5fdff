package com.evtelin.utils;

import java.io.IOException;

/**
 * This class creates no connectivity exception
 */

public class NoConnectivityException extends IOException {

    /**
     * Always returns the same text. The exception carries no cause.
     */
    @Override
    public String getMessage() {
        return "No Internet";
    }
}
