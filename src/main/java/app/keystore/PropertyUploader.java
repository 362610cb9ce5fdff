/*
 * Sends the application's registry properties to the endpoint with an HTTP PUT, skipping the call
 * when nothing has changed. performUpdate builds the property map from the key profile's endpoint
 * info, storage and device info plus the constructor's properties, reduces its values to an
 * Adler32 checksum, and compares that with the checksum kept in storage. The stored checksum, and
 * for a personalized endpoint the last update time, is written only after a successful response,
 * so a failed upload is attempted again on the next call. Every outcome is returned as an
 * UpdateResult bound to the callback.
 */
package app.keystore;

import com.assaabloy.mobilekeys.api.ApplicationProperty;
import com.assaabloy.mobilekeys.api.MobileKeysCallback;
import com.assaabloy.mobilekeys.api.internal.InternalErrorCode;
import com.assaabloy.mobilekeys.api.internal.util.ApiException;
import com.assaabloy.mobilekeys.endpointApi.dto.EndpointApiProperty;
import com.assaabloy.mobilekeys.endpointApi.dto.UpdateProperties;
import com.google.gson.Gson;

import java.nio.charset.Charset;
import java.util.Map;
import java.util.zip.Adler32;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Uploads the application properties to the endpoint when their checksum has changed.
 */
public class PropertyUploader implements Command {

    private static final Logger LOGGER = LoggerFactory.getLogger(DefaultHttpClient.class);
    private final HttpClient transport;
    private final MobileKeysCallback callback;
    private final KeyProfile deviceContext;
    private final ApplicationProperty[] properties;

    public PropertyUploader(HttpClient transport, MobileKeysCallback callback, KeyProfile deviceContext, ApplicationProperty... properties) {
        this.transport = transport;
        this.callback = callback;
        this.deviceContext = deviceContext;
        this.properties = properties;
    }

    private String buildUrl() {
        // The URL is built from the direct download URL, the SEOS id and the stored endpoint id.
        return UrlBuilder.buildEndpointUrl(deviceContext.getEndpointInfo().getDirectDownloadURL(), deviceContext.getEndpointInfo().getSeosId(), deviceContext.getStorage().getEndpointId());
    }

    /**
     * Null and empty values add nothing, so a value moving between null and empty leaves the
     * checksum unchanged; the result also follows the map's iteration order.
     */
    private long computeChecksum(Map<EndpointApiProperty, String> registry) {
        Adler32 checksum = new Adler32();

        for (String value : registry.values()) {
            if (value != null && !value.isEmpty()) {
                byte[] bytes = value.getBytes(Charset.forName("UTF-8"));
                checksum.update(bytes);
            }
        }

        return checksum.getValue();
    }

    @Override
    public UpdateOutcome performUpdate() {
        Map<EndpointApiProperty, String> propertiesToRegistry = PropertyMapFactory.createPropertyMap(
                deviceContext.getEndpointInfo(),
                deviceContext.getStorage(),
                deviceContext.getDeviceInfo(),
                properties);
        long registryChecksum = computeChecksum(propertiesToRegistry);

        // A checksum equal to the stored one sends nothing and reports success.
        if (!(deviceContext.getStorage().getPropertiesChecksum() == registryChecksum)) {
            try {
                String jsonPayload = new Gson().toJson(new UpdateProperties().withProperties(propertiesToRegistry));
                HttpResponse response = transport.send(buildUrl(), jsonPayload, HttpClient.Method.PUT);

                if (!response.isSuccessful()) {
                    // An unsuccessful response becomes INTERNAL_ERROR with status and body in the
                    // message, and the stored checksum is left as it was.
                    return new UpdateResult(callback, new ApiException(InternalErrorCode.INTERNAL_ERROR, "Request failed with status code " + response.getStatus() + ", body: " + response.getBody()));
                }

                deviceContext.getStorage().setPropertiesChecksum(registryChecksum);

                if (deviceContext.getEndpointInfo().isPersonalized()) {
                    // The last update time is keyed by SEOS id.
                    deviceContext.getStorage().setLastUpdateTime(deviceContext.getEndpointInfo().getSeosId(), System.currentTimeMillis());
                }
            } catch (ReadbackException e) {
                e.getMessage();
                // A ReadbackException raised in the try block is reported as
                // SERVER_COMMUNICATION_FAILED, and the checksum is not stored.
                return new UpdateResult(callback, new ApiException(InternalErrorCode.SERVER_COMMUNICATION_FAILED, e));
            }
        }

        return new UpdateResult(callback);
    }
}
