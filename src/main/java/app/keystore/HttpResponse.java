package app.keystore;

/**
 * Status code and body of an HTTP response.
 */
public class HttpResponse {

    private final int status;
    private final String body;

    public HttpResponse(int status, String body) {
        this.status = status;
        this.body = body;
    }

    /**
     * A 2xx status.
     */
    public boolean isSuccessful() {
        return status >= 200 && status < 300;
    }

    public int getStatus() {
        return status;
    }

    public String getBody() {
        return body;
    }
}
