// Stand-in of the mobile-keys SDK (not served by any registry): written from its callers in this tree.
package com.assaabloy.mobilekeys.endpointApi.dto;

/** The kinds of setup command the endpoint server sends. */
public enum SetupCommandType {
    PERSONALIZE,
    CDM,
    POLL,
    AKE
}
