// Stand-in of the mobile-keys SDK (not served by any registry): written from its callers in this tree.
package com.assaabloy.mobilekeys.endpointApi.dto;

/** The endpoint properties reported to the server. */
public enum EndpointApiProperty {
    ENDPOINT_ID,
    SEOS_ID,
    DEVICE_MODEL,
    OS_VERSION,
    APPLICATION_ID,
    APPLICATION_VERSION
}
