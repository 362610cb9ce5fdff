// Stand-in of the mobile-keys SDK (not served by any registry): written from its callers in this tree.
package com.assaabloy.mobilekeys.api.internal.readback;

/** Request that opens a readback session (sent as JSON). */
public class Open {

    private final String appId;
    private final String sessionKey;

    public Open(String appId, String sessionKey) {
        this.appId = appId;
        this.sessionKey = sessionKey;
    }
}
