// Stand-in for Google Drive (no Google account can be had here): a small HTTP server on 127.0.0.1
// answering the Drive v3 requests the app's Drive client makes, with the files it is given kept in
// memory (lost when it stops):
//   GET  /drive/v3/files?q=name = '...'&...        the files of that name
//   POST /upload/drive/v3/files?uploadType=multipart       creates a file from its metadata and bytes
//   POST or PATCH /upload/drive/v3/files/{id}?uploadType=multipart   replaces the file's bytes
//   GET  /drive/v3/files/{id}?alt=media              the file's bytes (a Range header is honoured)
// The app's Drive client goes to it when the system property security.drive.root.url holds its url().
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

public class DriveServer {

    private final HttpServer server;
    private final Map<String, JsonObject> files = new LinkedHashMap<>();
    private final Map<String, byte[]> contents = new LinkedHashMap<>();
    private final AtomicInteger nextId = new AtomicInteger(1);
    private final AtomicInteger uploads = new AtomicInteger();

    private DriveServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts the server on the port (0 picks a free one). */
    public static DriveServer start(int port) throws IOException {
        return new DriveServer(port);
    }

    /** The value for the security.drive.root.url property: http://127.0.0.1:PORT/ */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** How many uploads (creates and updates) it has had. */
    public int uploads() {
        return uploads.get();
    }

    /** The bytes of the file of that name, or null. */
    public synchronized byte[] content(String name) {
        for (Map.Entry<String, JsonObject> file : files.entrySet()) {
            if (name.equals(file.getValue().get("name").getAsString())) return contents.get(file.getKey());
        }
        return null;
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String override = exchange.getRequestHeaders().getFirst("X-HTTP-Method-Override");
        if (override != null) method = override;
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        InputStream body = exchange.getRequestBody();
        if ("gzip".equalsIgnoreCase(exchange.getRequestHeaders().getFirst("Content-Encoding"))) body = new GZIPInputStream(body);
        byte[] request = body.readAllBytes();

        if (path.equals("/drive/v3/files") && method.equals("GET")) {
            Matcher name = Pattern.compile("name\\s*=\\s*'([^']*)'").matcher(String.valueOf(query.get("q")));
            String wanted = name.find() ? name.group(1) : null;
            JsonArray list = new JsonArray();
            for (JsonObject file : files.values()) {
                if (file.get("name").getAsString().equals(wanted)) list.add(file);
            }
            JsonObject answer = new JsonObject();
            answer.add("files", list);
            send(exchange, 200, "application/json; charset=UTF-8", answer.toString().getBytes(StandardCharsets.UTF_8));
        } else if (path.startsWith("/upload/drive/v3/files") && (method.equals("POST") || method.equals("PATCH"))) {
            String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
            String boundary = contentType.substring(contentType.indexOf("boundary=") + 9).replace("\"", "");
            // Parts: the JSON metadata, then the media. ISO-8859-1 keeps every byte as one char.
            String[] parts = new String(request, StandardCharsets.ISO_8859_1).split("\r?\n?--" + Pattern.quote(boundary));
            JsonObject metadata = JsonParser.parseString(new String(partBody(parts[1]).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8)).getAsJsonObject();
            byte[] media = partBody(parts[2]).getBytes(StandardCharsets.ISO_8859_1);
            String id = path.length() > "/upload/drive/v3/files/".length() ? path.substring("/upload/drive/v3/files/".length()) : null;
            JsonObject file;
            if (id == null) {
                id = "file" + nextId.getAndIncrement();
                file = new JsonObject();
                file.addProperty("id", id);
                files.put(id, file);
            } else if ((file = files.get(id)) == null) {
                send(exchange, 404, "application/json; charset=UTF-8", "{\"error\":{\"code\":404,\"message\":\"File not found\"}}".getBytes(StandardCharsets.UTF_8));
                return;
            }
            if (metadata.has("name")) file.addProperty("name", metadata.get("name").getAsString());
            file.addProperty("modifiedTime", Instant.now().toString());
            contents.put(id, media);
            uploads.incrementAndGet();
            send(exchange, 200, "application/json; charset=UTF-8", file.toString().getBytes(StandardCharsets.UTF_8));
        } else if (path.startsWith("/drive/v3/files/") && method.equals("GET") && "media".equals(query.get("alt"))) {
            byte[] content = contents.get(path.substring("/drive/v3/files/".length()));
            if (content == null) {
                send(exchange, 404, "application/json; charset=UTF-8", "{\"error\":{\"code\":404,\"message\":\"File not found\"}}".getBytes(StandardCharsets.UTF_8));
                return;
            }
            String range = exchange.getRequestHeaders().getFirst("Range");
            Matcher bytes = Pattern.compile("bytes=(\\d+)-(\\d*)").matcher(String.valueOf(range));
            if (bytes.matches() && content.length > 0) {
                int from = Integer.parseInt(bytes.group(1));
                int to = bytes.group(2).isEmpty() ? content.length - 1 : (int) Math.min(Long.parseLong(bytes.group(2)), content.length - 1);
                exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + content.length);
                byte[] slice = new byte[to - from + 1];
                System.arraycopy(content, from, slice, 0, slice.length);
                send(exchange, 206, "application/octet-stream", slice);
            } else {
                send(exchange, 200, "application/octet-stream", content);
            }
        } else {
            send(exchange, 404, "application/json; charset=UTF-8", "{\"error\":{\"code\":404,\"message\":\"Not found\"}}".getBytes(StandardCharsets.UTF_8));
        }
    }

    /** A multipart part without its headers (the text after the first blank line). */
    private static String partBody(String part) {
        int start = part.indexOf("\r\n\r\n");
        return start < 0 ? "" : part.substring(start + 4);
    }

    static Map<String, String> parseQuery(String query) {
        Map<String, String> map = new LinkedHashMap<>();
        if (query == null) return map;
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) map.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return map;
    }

    static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
