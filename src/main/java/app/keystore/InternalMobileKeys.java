package app.keystore;

import com.assaabloy.mobilekeys.api.MobileKeys;

/**
 * A keys object that also passes the secure store's statuses on to whoever listens.
 */
public interface InternalMobileKeys extends MobileKeys {

    StatusDispatcher getStatusDispatcher();

    interface StatusDispatcher {

        void dispatch(StatusListener status);
    }
}
