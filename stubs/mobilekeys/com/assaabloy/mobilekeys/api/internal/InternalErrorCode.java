// Stand-in of the mobile-keys SDK (not served by any registry): written from its callers in this tree.
package com.assaabloy.mobilekeys.api.internal;

import com.assaabloy.mobilekeys.api.MobileKeysApiErrorCode;

/** Internal error causes, each reported to callers under one {@link MobileKeysApiErrorCode}. */
public enum InternalErrorCode {
    UNKNOWN_ERROR(MobileKeysApiErrorCode.INTERNAL_ERROR),
    INTERNAL_ERROR(MobileKeysApiErrorCode.INTERNAL_ERROR),
    SERVER_COMMUNICATION_FAILED(MobileKeysApiErrorCode.INTERNAL_ERROR),
    DATA_STORAGE_ENCRYPTION_FAILED(MobileKeysApiErrorCode.VAULT_CORRUPT),
    DATA_STORAGE_DECRYPTION_FAILED(MobileKeysApiErrorCode.VAULT_CORRUPT),
    SDK_BUSY(MobileKeysApiErrorCode.SDK_BUSY),
    INVALID_INVITATION_CODE(MobileKeysApiErrorCode.INVALID_INVITATION_CODE),
    ENDPOINT_NOT_SETUP(MobileKeysApiErrorCode.ENDPOINT_NOT_SETUP);

    private final MobileKeysApiErrorCode apiErrorCode;

    InternalErrorCode(MobileKeysApiErrorCode apiErrorCode) {
        this.apiErrorCode = apiErrorCode;
    }

    public MobileKeysApiErrorCode getApiErrorCode() {
        return apiErrorCode;
    }
}
