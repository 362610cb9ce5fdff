// Stand-in of the mobile-keys SDK (not served by any registry): written from its callers in this tree.
package com.assaabloy.mobilekeys.api;

import com.assaabloy.seos.access.domain.Metadata;
import com.assaabloy.seos.access.domain.Oid;

/**
 * A key issued to this device. Plain fields only, so it survives a Gson round trip (the app stores
 * it as JSON and reads it back).
 */
public class MobileKey {

    private final Oid keyId;
    private final String cardNumber;

    public MobileKey(Oid keyId, Metadata keyMetadata) {
        this.keyId = keyId;
        this.cardNumber = keyMetadata.getCardNumber();
    }

    Oid getKeyId() {
        return keyId;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    @Override
    public String toString() {
        return "MobileKey{" + keyId + ", cardNumber=" + cardNumber + "}";
    }
}
