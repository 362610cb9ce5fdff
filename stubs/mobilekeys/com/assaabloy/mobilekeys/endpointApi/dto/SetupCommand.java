// Stand-in of the mobile-keys SDK (not served by any registry): written from its callers in this tree.
package com.assaabloy.mobilekeys.endpointApi.dto;

/** A setup command from the endpoint server (read from JSON). */
public class SetupCommand {
}
