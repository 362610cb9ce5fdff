/*
 * Each call opens its own connection, writes the body as UTF-8 JSON when one is given, and returns
 * the status with the body text, so error statuses are returned rather than thrown. Only I/O
 * failures become ReadbackException, and the connection is disconnected on every path.
 */
package app.keystore;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;

/**
 * {@link HttpClient} over HttpURLConnection.
 */
public class DefaultHttpClient implements HttpClient {

    private static final Charset UTF_8 = Charset.forName("UTF-8");
    private static final int TIMEOUT_MILLIS = 30000;

    @Override
    public HttpResponse send(String url, String body, Method method) throws ReadbackException {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            connection.setRequestMethod(method.name());
            connection.setRequestProperty("Accept", "application/json");
            // A null body sends no body and no Content-Type.
            if (body != null) {
                byte[] bytes = body.getBytes(UTF_8);
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                // The length is counted in UTF-8 bytes, not characters, so the body streams
                // without buffering; "é" counts as 2.
                connection.setFixedLengthStreamingMode(bytes.length);
                OutputStream out = connection.getOutputStream();
                try {
                    out.write(bytes);
                } finally {
                    out.close();
                }
            }
            int status = connection.getResponseCode();
            // From 400 up, getInputStream throws, so the error stream is read instead; it can be
            // null when the server sent no body, which gives an empty string.
            InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            return new HttpResponse(status, in == null ? "" : read(in));
        } catch (IOException e) {
            throw new ReadbackException(method + " " + url + " failed", e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static String read(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int count; (count = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, count);
            }
            return new String(out.toByteArray(), UTF_8);
        } finally {
            in.close();
        }
    }
}
