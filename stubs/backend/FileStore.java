// Part of the backend stand-in: an in-process HTTP server that stands in for the app's servers
// (BuildConfig.BASE_URL, BASE_URL_FB, BASE_URL_ENT and the absolute /api/... addresses). Not the
// real backend. This class keeps the files that uploads bring (videos, thumbnails) and serves
// them back, as the real server serves its uploads.
package backend;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

/**
 * Uploaded files by name, served at GET /files/NAME with a Content-Type from the name's extension
 * (404 for an unknown name). No token is needed, as for the public file URLs that players and
 * image loaders fetch.
 */
final class FileStore {

    private final Map<String, byte[]> files = new HashMap<>();
    private final Supplier<String> baseUrl;
    private int next = 1;

    /**
     * @param baseUrl the server's address, "http://127.0.0.1:PORT", for the URLs handed out
     */
    FileStore(Supplier<String> baseUrl) {
        this.baseUrl = baseUrl;
    }

    /**
     * Keeps the bytes under a new name made from the upload's file name, and returns the URL they
     * are served from.
     */
    synchronized String put(String fileName, byte[] bytes) {
        String base = fileName == null ? "" : fileName.replaceAll("[^A-Za-z0-9._-]", "_");
        String name = (next++) + "-" + (base.isEmpty() ? "file" : base);
        files.put(name, bytes);
        return baseUrl.get() + "/files/" + name;
    }

    synchronized byte[] get(String name) {
        return files.get(name);
    }

    void serve(HttpExchange exchange) throws IOException {
        String name = URLDecoder.decode(exchange.getRequestURI().getRawPath().substring("/files/".length()),
                StandardCharsets.UTF_8);
        byte[] bytes = get(name);
        int status = 200;
        String type = contentType(name);
        if (bytes == null || !"GET".equals(exchange.getRequestMethod())) {
            status = 404;
            type = "text/plain";
            bytes = "Not found".getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        } finally {
            exchange.close();
        }
    }

    private static String contentType(String name) {
        String lower = name.toLowerCase();
        if (lower.endsWith(".mp4")) return "video/mp4";
        if (lower.endsWith(".png")) return "image/png";
        if (lower.endsWith(".jpg") || lower.endsWith(".jpeg")) return "image/jpeg";
        if (lower.endsWith(".gif")) return "image/gif";
        return "application/octet-stream";
    }
}
