package app.keystore;

/**
 * Addresses on the endpoint server.
 */
public final class UrlBuilder {

    private UrlBuilder() {
    }

    /**
     * {@code <base>/<seosId>/<endpointId>}, with no doubled slash after the base.
     */
    public static String buildEndpointUrl(String baseUrl, String seosId, String endpointId) {
        String base = baseUrl.endsWith("/") ? baseUrl.substring(0, baseUrl.length() - 1) : baseUrl;
        return base + "/" + seosId + "/" + endpointId;
    }
}
