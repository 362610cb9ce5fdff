// Stand-in of the mobile-keys SDK (not served by any registry): written from its callers in this tree.
package com.assaabloy.mobilekeys.endpointApi.dto;

/** Setup command: Personalizes the endpoint. */
public class Personalize extends SetupCommand {
}
