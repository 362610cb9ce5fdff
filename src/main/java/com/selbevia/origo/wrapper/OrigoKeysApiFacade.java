package com.selbevia.origo.wrapper;

/**
 * An interface to give an abstract view on the Mobile Keys SDK. It will give access to the
 * underlying objects and a few helpers for checking and storing states of the API on the Endpoint.
 */
public interface OrigoKeysApiFacade extends OrigoKeysApiFactory {

    /**
     * Have we downloaded all Mobile Keys already?
     */
    boolean isEndpointSetUpComplete();

    /**
     * Store that we've downloaded all keys.
     */
    void onEndpointSetUpComplete();

    /**
     * Store that we are still waiting to download keys.
     */
    void endpointNotPersonalized();

    /**
     * Set that we've completed the first time tasks.
     */
    void onStartUpComplete();
}
