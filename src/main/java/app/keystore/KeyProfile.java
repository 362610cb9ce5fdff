package app.keystore;

import com.assaabloy.mobilekeys.api.EndpointInfo;

/**
 * What is known of this device's endpoint: its server-side identity, what is kept of it locally,
 * and the device itself.
 */
public interface KeyProfile {

    EndpointInfo getEndpointInfo();

    Storage getStorage();

    DeviceInfo getDeviceInfo();

    /**
     * The endpoint's locally kept state.
     */
    interface Storage {

        String getEndpointId();

        /**
         * Checksum of the properties last uploaded.
         */
        long getPropertiesChecksum();

        void setPropertiesChecksum(long checksum);

        void setLastUpdateTime(String seosId, long timeMillis);
    }

    interface DeviceInfo {

        String getModel();

        String getOsVersion();
    }
}
