// Stand-in for the app's backend (the ad config, update check and cross-promotion server the code
// posts to, which cannot be had here): a small HTTP server on 127.0.0.1 that answers from a data
// file (stubs/standin/backend.json, read again on every request), keyed by the posted package_name:
//   .../getAllData.php      the package's "config" with the fields the splash reads ("null" if unset)
//   .../check_version_code  {"flag": true} when the file's "version_code" is above the posted one
//   .../display_ads         {"places": [...]} the file's places
//   .../download_app        answers {"count": N}, the calls it has had
// Every call is counted by its last path segment (calls("download_app"), ...).
// The app's Volley requests go to it when the system property security.backend holds its url().
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class BackendServer {

    private static final String[] CONFIG_FIELDS = {"name", "packagename", "ads", "banner", "Interstitial", "splash1", "appopen"};

    private final HttpServer server;
    private final File dataFile;
    private final Map<String, AtomicInteger> calls = new ConcurrentHashMap<>();

    private BackendServer(File dataFile, int port) throws IOException {
        this.dataFile = dataFile;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts the server on the port (0 picks a free one). */
    public static BackendServer start(File dataFile, int port) throws IOException {
        return new BackendServer(dataFile, port);
    }

    /** The value for the security.backend property: http://127.0.0.1:PORT */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** How many calls the endpoint (last path segment, e.g. "download_app") has had. */
    public int calls(String endpoint) {
        AtomicInteger count = calls.get(endpoint);
        return count == null ? 0 : count.get();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> form = DriveServer.parseQuery(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        JsonObject app = JsonParser.parseString(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8))
                .getAsJsonObject().getAsJsonObject(String.valueOf(form.get("package_name")));
        String path = exchange.getRequestURI().getPath();
        int count = calls.computeIfAbsent(path.substring(path.lastIndexOf('/') + 1), k -> new AtomicInteger()).incrementAndGet();
        JsonObject answer = new JsonObject();
        int status = 200;
        if (path.endsWith("/getAllData.php")) {
            JsonObject config = app == null ? null : app.getAsJsonObject("config");
            for (String field : CONFIG_FIELDS) {
                JsonElement value = config == null ? null : config.get(field);
                answer.addProperty(field, value == null || value.isJsonNull() ? "null" : value.getAsString());
            }
        } else if (path.endsWith("/check_version_code")) {
            int posted = Integer.parseInt(form.getOrDefault("version_code", "0"));
            answer.addProperty("flag", app != null && app.get("version_code").getAsInt() > posted);
        } else if (path.endsWith("/display_ads")) {
            answer.add("places", app == null ? new JsonArray() : app.getAsJsonArray("places"));
        } else if (path.endsWith("/download_app")) {
            answer.addProperty("count", count);
        } else {
            status = 404;
            answer.addProperty("error", "unknown path " + path);
        }
        DriveServer.send(exchange, status, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
    }
}
