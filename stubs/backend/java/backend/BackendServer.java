/*
 * Stand-in of the app's backend server (the real one can't be had): a small HTTP server on
 * 127.0.0.1 that answers the app's POST rest/<name> calls from an office kept in memory (see
 * Office, seeded from office.json) and serves the images whose paths it hands out (GET images/...).
 * Any Basic credentials are accepted; the request's Content-Encoding header is ignored.
 * It also stands in for the navigation SDK's server (settings obtebexServerUrl points here when the
 * seed leaves it empty): GET /locations?locationId=N answers the office's location archive, the
 * SDK's POSTs (/v0/apps/config, /v0/locations/byBeacon, /xmlParserInsert) are taken and dropped,
 * anything else (e.g. /actions) is 404.
 *
 * Start: java -cp <classes>:gson-2.10.1.jar backend.BackendServer <port> [office.json]
 * In a test: BackendServer server = BackendServer.start(0, new File("stubs/backend")); ... server.stop();
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public final class BackendServer {

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final List<String> SDK_POSTS = Arrays.asList("/v0/apps/config", "/v0/locations/byBeacon", "/xmlParserInsert");

    private final Office office;
    private final HttpServer http;
    private final ExecutorService executor;
    private final boolean verbose;
    private final Map<String, Integer> imageAsks = new ConcurrentHashMap<>();

    private BackendServer(File dataFile, int port, boolean verbose) throws IOException {
        this.office = new Office(dataFile);
        this.verbose = verbose;
        this.http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        this.executor = Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "backend-stand-in");
                t.setDaemon(true);
                return t;
            }
        });
        http.setExecutor(executor);
        http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
        http.start();
        office.selfUrl = "http://127.0.0.1:" + getPort();
    }

    /**
     * Starts a server on 127.0.0.1.
     *
     * @param port    the port, 0 for any free one
     * @param dataDir the folder holding office.json and images/ (stubs/backend), or office.json itself
     */
    public static BackendServer start(int port, File dataDir) throws IOException {
        return new BackendServer(dataDir.isDirectory() ? new File(dataDir, "office.json") : dataDir, port, false);
    }

    /** The base URL to type into the app's server field, e.g. "http://127.0.0.1:8080/". */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort() + "/";
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    /** The last SMS code issued for the phone (any formatting of the number), or null. */
    public String getLastSmsCode(String phone) {
        return office.lastSmsCode(phone);
    }

    /** Adds a message as the office's web portal would send it (type "101"); returns its id. */
    public int addWebMessage(String toId, String fromName, String subject, String text) {
        return office.addWebMessage(toId, fromName, subject, text);
    }

    /** The JSON bodies of the position uploads taken so far (rest/putObtebexData, rest/putBeaconData), oldest first. */
    public List<JsonObject> getPositionUploads() {
        return office.positionUploads();
    }

    /** How many times the image (its file name, e.g. "floor1.png") was asked for so far. */
    public int getImageAsks(String name) {
        return imageAsks.getOrDefault(name, 0);
    }

    /** {floorMapId, x, y} of where the office places the person (id) now, or null. */
    public int[] getPosition(String personId) {
        return office.position(personId);
    }

    public static void main(String[] args) throws IOException {
        if (args.length < 1) {
            System.err.println("usage: backend.BackendServer <port> [path/to/office.json]");
            System.exit(2);
        }
        File data = new File(args.length > 1 ? args[1] : "stubs/backend/office.json");
        BackendServer server = new BackendServer(data, Integer.parseInt(args[0]), true);
        System.out.println("[backend] stand-in listening on " + server.getBaseUrl() + " (data: " + data.getPath() + ")");
    }

    private void serve(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            int rest = path.indexOf("/rest/");
            int images = path.indexOf("/images/");
            if (rest >= 0) {
                rest(exchange, path.substring(rest + "/rest/".length()));
            } else if (images >= 0 && ("GET".equals(exchange.getRequestMethod()) || "HEAD".equals(exchange.getRequestMethod()))) {
                image(exchange, path.substring(images + "/images/".length()));
            } else if (path.equals("/locations") && "GET".equals(exchange.getRequestMethod())) {
                location(exchange);
            } else if (SDK_POSTS.contains(path) && "POST".equals(exchange.getRequestMethod())) {
                readAll(exchange.getRequestBody());
                exchange.sendResponseHeaders(200, -1);
            } else {
                send(exchange, 404, error(Office.REQUEST_PROCESSING_ERROR, "Not found: " + path));
            }
        } finally {
            exchange.close();
        }
    }

    private void rest(HttpExchange exchange, String name) throws IOException {
        String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
        int status;
        Map<String, Object> answer;
        try {
            JsonObject request = parse(body);
            answer = office.call(name, request, basicUser(exchange.getRequestHeaders().getFirst("Authorization")));
            status = 200;
            if (answer == null) {
                status = 404;
                answer = error(Office.REQUEST_PROCESSING_ERROR, "Unknown service rest/" + name);
            }
        } catch (Office.ApiError e) {
            status = httpStatus(e.code);
            answer = error(e.code, e.getMessage());
        } catch (RuntimeException e) {
            e.printStackTrace();
            status = 500;
            answer = error(Office.SERVER_EXCEPTION, "Server exception: " + e);
        }
        if (verbose) System.out.println("[backend] " + exchange.getRequestMethod() + " rest/" + name + " " + body.trim() + " -> " + status);
        send(exchange, status, answer);
    }

    private void location(HttpExchange exchange) throws IOException {
        String locationId = null;
        String query = exchange.getRequestURI().getQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            if (pair.startsWith("locationId=")) locationId = pair.substring("locationId=".length());
        }
        byte[] archive = office.locationArchive(locationId);
        if (verbose) System.out.println("[backend] GET /locations?" + query + " -> " + (archive != null ? 200 : 404));
        if (archive == null) {
            send(exchange, 404, error(Office.REQUEST_PROCESSING_ERROR, "No location " + locationId));
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", "application/zip");
        exchange.sendResponseHeaders(200, archive.length);
        OutputStream out = exchange.getResponseBody();
        out.write(archive);
        out.close();
    }

    private void image(HttpExchange exchange, String name) throws IOException {
        imageAsks.merge(name, 1, Integer::sum);
        File file = office.image(name);
        if (file == null) {
            send(exchange, 404, error(Office.REQUEST_PROCESSING_ERROR, "No image " + name));
            return;
        }
        byte[] bytes = Files.readAllBytes(file.toPath());
        exchange.getResponseHeaders().set("Content-Type", "image/png");
        if ("HEAD".equals(exchange.getRequestMethod())) {
            exchange.sendResponseHeaders(200, -1);
            return;
        }
        exchange.sendResponseHeaders(200, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private static JsonObject parse(String body) {
        if (body.trim().isEmpty()) return new JsonObject();
        try {
            JsonElement e = JsonParser.parseString(body);
            if (e.isJsonObject()) return e.getAsJsonObject();
        } catch (JsonSyntaxException ignored) {
            // answered below
        }
        throw new Office.ApiError(Office.REQUEST_PROCESSING_ERROR, "The request body is not a JSON object");
    }

    /** The user name of a Basic Authorization header, or null when there is none or it can't be read. */
    private static String basicUser(String header) {
        if (header == null || !header.regionMatches(true, 0, "Basic ", 0, 6)) return null;
        try {
            String pair = new String(Base64.getDecoder().decode(header.substring(6).trim()), StandardCharsets.UTF_8);
            int colon = pair.indexOf(':');
            return colon >= 0 ? pair.substring(0, colon) : pair;
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    private static int httpStatus(String code) {
        switch (code) {
            case Office.SERVER_EXCEPTION: return 500;
            case Office.LABEL_IS_NOT_EXISTS: return 404;
            case Office.TOKEN_BLOCKED_HARD:
            case Office.TOKEN_NOT_MASTER:
            case Office.WRONG_DPA_VERSION:
            case Office.WRONG_WIFI_SSID:
            case Office.LABEL_IS_BLOCKED: return 403;
            default: return 400;
        }
    }

    private static Map<String, Object> error(String code, String message) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("ERROR_CODE", code);
        m.put("RESULT_FAILURE", message);
        return m;
    }

    private static void send(HttpExchange exchange, int status, Map<String, Object> answer) throws IOException {
        byte[] bytes = GSON.toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }
}
