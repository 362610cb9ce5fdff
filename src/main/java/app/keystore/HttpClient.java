package app.keystore;

/**
 * Sends one HTTP request with an optional JSON body.
 */
public interface HttpClient {

    enum Method {
        GET,
        POST,
        PUT
    }

    HttpResponse send(String url, String body, Method method) throws ReadbackException;
}
