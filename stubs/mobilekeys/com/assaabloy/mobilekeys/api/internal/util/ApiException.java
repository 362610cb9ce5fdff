// Stand-in of the mobile-keys SDK (not served by any registry): written from its callers in this tree.
package com.assaabloy.mobilekeys.api.internal.util;

import com.assaabloy.mobilekeys.api.internal.InternalErrorCode;

/** Unchecked failure inside the SDK; its message starts with the internal cause code. */
public class ApiException extends RuntimeException {

    public ApiException(InternalErrorCode internalErrorCode) {
        super(internalErrorCode.name());
    }

    public ApiException(InternalErrorCode internalErrorCode, Throwable cause) {
        super(internalErrorCode.name(), cause);
    }

    public ApiException(InternalErrorCode internalErrorCode, String message) {
        super(internalErrorCode.name() + ": " + message);
    }
}
