package app.keystore;

/**
 * The raw response of the secure element: data followed by SW1 SW2.
 */
public class SelectResponse {

    private final byte[] responseBytes;

    public SelectResponse(byte[] responseBytes) {
        this.responseBytes = responseBytes;
    }

    public byte[] getResponseBytes() {
        return responseBytes;
    }
}
