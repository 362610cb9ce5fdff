// Stand-in of the mobile-keys SDK (not served by any registry): written from its callers in this tree.
package com.assaabloy.mobilekeys.api;

import com.assaabloy.mobilekeys.api.internal.InternalErrorCode;

/** A failed call or transaction. Serializable, so it can travel in an Intent extra. */
public class MobileKeysException extends Exception {

    private static final long serialVersionUID = 1L;

    private final InternalErrorCode internalErrorCode;

    public MobileKeysException(InternalErrorCode internalErrorCode) {
        super(internalErrorCode.name());
        this.internalErrorCode = internalErrorCode;
    }

    public MobileKeysApiErrorCode getErrorCode() {
        return internalErrorCode.getApiErrorCode();
    }
}
