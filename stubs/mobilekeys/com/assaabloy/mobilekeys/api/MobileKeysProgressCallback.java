// Stand-in of the mobile-keys SDK (not served by any registry): written from its callers in this tree.
package com.assaabloy.mobilekeys.api;

/** A transaction callback that is also told of each change the transaction makes. */
public interface MobileKeysProgressCallback extends MobileKeysCallback {

    void handleMobileKeysTransactionProgress(ProgressEvent progressEvent);
}
