// Stand-in of the mobile-keys SDK (not served by any registry): written from its callers in this tree.
package com.assaabloy.mobilekeys.api;

import com.assaabloy.mobilekeys.api.session.ReaderSession;
import com.assaabloy.seos.access.Session;
import com.assaabloy.seos.access.SessionException;
import com.assaabloy.seos.access.SessionParameters;

import java.util.List;

/** Key management: endpoint setup and update, the keys issued to this device. */
public interface MobileKeys {

    void applicationStartup(MobileKeysCallback callback, ApplicationProperty... properties);

    /** Registers this device as an endpoint with an invitation code. */
    void endpointSetup(MobileKeysCallback callback, String activationCode, ApplicationProperty... applicationProperties);

    /** Fetches the keys issued to the endpoint. */
    void endpointUpdate(MobileKeysCallback callback);

    void unregisterEndpoint(MobileKeysCallback callback);

    boolean isEndpointSetupComplete() throws MobileKeysException;

    Session openSeosAccessApiSession(SessionParameters sessionParameters) throws MobileKeysException, SessionException;

    ReaderSession openReaderSession() throws MobileKeysException;

    void scheduleReadback();

    List<MobileKey> listMobileKeys() throws MobileKeysException;

    EndpointInfo getEndpointInfo() throws MobileKeysException;

    String generateOtp(MobileKey mobileKey) throws MobileKeysException;

    long getOtpCounter(MobileKey mobileKey) throws MobileKeysException;

    void activateKey(MobileKey mobileKey) throws MobileKeysException;

    void deactivateKey(MobileKey mobileKey) throws MobileKeysException;

    void addListener(MobileKeysListener mobileKeysListener);

    void removeListener(MobileKeysListener mobileKeysListener);
}
