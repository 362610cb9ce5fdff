/*
 * Fills a map with the endpoint id from storage, the endpoint info's id, the device model and the
 * OS version, then adds the application properties. Because it is an EnumMap, iteration follows
 * the enum's declaration order, not insertion order. A later put replaces an earlier one, so an
 * application property with the same key overrides a fixed entry.
 */
package app.keystore;

import com.assaabloy.mobilekeys.api.ApplicationProperty;
import com.assaabloy.mobilekeys.api.EndpointInfo;
import com.assaabloy.mobilekeys.endpointApi.dto.EndpointApiProperty;

import java.util.EnumMap;
import java.util.Map;

/**
 * The properties reported for an endpoint, in a fixed (enum) order.
 */
public final class PropertyMapFactory {

    private PropertyMapFactory() {
    }

    public static Map<EndpointApiProperty, String> createPropertyMap(EndpointInfo endpointInfo, KeyProfile.Storage storage,
                                                                     KeyProfile.DeviceInfo deviceInfo, ApplicationProperty... properties) {
        Map<EndpointApiProperty, String> map = new EnumMap<>(EndpointApiProperty.class);
        map.put(EndpointApiProperty.ENDPOINT_ID, storage.getEndpointId());
        map.put(EndpointApiProperty.SEOS_ID, endpointInfo.getSeosId());
        map.put(EndpointApiProperty.DEVICE_MODEL, deviceInfo.getModel());
        map.put(EndpointApiProperty.OS_VERSION, deviceInfo.getOsVersion());
        // An explicit null array leaves only the four fixed entries.
        if (properties != null) {
            for (ApplicationProperty property : properties) {
                map.put(property.getProperty(), property.getValue());
            }
        }
        return map;
    }
}
