/*
 * Extends the SDK mobile key without new behaviour, adding only a constant that names the OTP
 * feature.
 */
package com.selbevia.origo.wrapper;

import com.assaabloy.mobilekeys.api.MobileKey;
import com.assaabloy.seos.access.domain.Metadata;
import com.assaabloy.seos.access.domain.Oid;

public class OrigoMobileKey extends MobileKey {

    public static final String FEATURE_OTP = "OTP";

    public OrigoMobileKey(Oid keyId, Metadata keyMetadata) {
        super(keyId, keyMetadata);
    }
}
