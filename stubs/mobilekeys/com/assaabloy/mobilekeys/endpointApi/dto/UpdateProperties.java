// Stand-in of the mobile-keys SDK (not served by any registry): written from its callers in this tree.
package com.assaabloy.mobilekeys.endpointApi.dto;

import java.util.Map;

/** Body of a property update (sent as JSON). */
public class UpdateProperties {

    private Map<EndpointApiProperty, String> properties;

    public UpdateProperties withProperties(Map<EndpointApiProperty, String> properties) {
        this.properties = properties;
        return this;
    }
}
