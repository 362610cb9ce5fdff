// Stand-in of the mobile-keys SDK (not served by any registry): written from its callers in this tree.
package com.assaabloy.mobilekeys.api;

import com.assaabloy.mobilekeys.endpointApi.dto.EndpointApiProperty;

/** A property the application reports for its endpoint. */
public class ApplicationProperty {

    private final EndpointApiProperty property;
    private final String value;

    public ApplicationProperty(EndpointApiProperty property, String value) {
        this.property = property;
        this.value = value;
    }

    public EndpointApiProperty getProperty() {
        return property;
    }

    public String getValue() {
        return value;
    }
}
