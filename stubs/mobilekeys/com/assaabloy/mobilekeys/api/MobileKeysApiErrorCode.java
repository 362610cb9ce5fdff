// Stand-in of the mobile-keys SDK (not served by any registry): written from its callers in this tree.
package com.assaabloy.mobilekeys.api;

/** The error codes a caller sees on a {@link MobileKeysException}. */
public enum MobileKeysApiErrorCode {
    /** Another transaction is still running; the call may be tried again. */
    SDK_BUSY,
    /** The secure store can't be read or written. */
    VAULT_CORRUPT,
    /** The invitation code was empty. */
    INVALID_INVITATION_CODE,
    /** The call needs a registered endpoint and there is none. */
    ENDPOINT_NOT_SETUP,
    INTERNAL_ERROR
}
