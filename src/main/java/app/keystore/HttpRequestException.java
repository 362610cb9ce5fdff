package app.keystore;

/**
 * The server answered a request with an error status.
 */
public class HttpRequestException extends ReadbackException {

    public HttpRequestException(String message) {
        super(message);
    }
}
