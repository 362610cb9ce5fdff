// Stand-in of the mobile-keys SDK (not served by any registry): written from its callers in this tree.
package com.assaabloy.mobilekeys.api;

/** One change made by an endpoint transaction. */
public class ProgressEvent {

    public enum ProgressType {
        MOBILE_KEY_ISSUE,
        MOBILE_KEY_REVOKE,
        MOBILE_KEY_UPDATE,
        ENDPOINT_TEARDOWN
    }

    private final ProgressType progressType;

    public ProgressEvent(ProgressType progressType) {
        this.progressType = progressType;
    }

    public ProgressType progressType() {
        return progressType;
    }

    @Override
    public String toString() {
        return "ProgressEvent{" + progressType + "}";
    }
}
