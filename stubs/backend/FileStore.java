// Part of the backend stand-in: an in-process HTTP server that stands in for the app's servers
// (BuildConfig.BASE_URL, BASE_URL_FB, BASE_URL_ENT and the absolute /api/... addresses). Not the
// real backend. This class keeps the files that uploads sent and serves them back.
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
 * Uploaded files by name, each served at GET /files/NAME (no token, as image loaders and players
 * fetch the real server's media URLs); 404 for an unknown name.
 */
final class FileStore {

    /**
     * The path the files are served under.
     */
    static final String PATH = "/files/";

    private final Map<String, byte[]> files = new HashMap<>();
    private final Supplier<String> baseUrl;
    private int nextId = 1;

    /**
     * baseUrl gives the server's "http://127.0.0.1:PORT", the start of the URLs handed out.
     */
    FileStore(Supplier<String> baseUrl) {
        this.baseUrl = baseUrl;
    }

    /**
     * Keeps the bytes under a new name that ends like fileName and returns that name.
     */
    synchronized String put(String fileName, byte[] bytes) {
        String base = fileName == null ? "" : fileName.replaceAll("[^A-Za-z0-9._-]", "_");
        String name = (nextId++) + "-" + (base.isEmpty() ? "file" : base);
        files.put(name, bytes);
        return name;
    }

    synchronized byte[] get(String name) {
        return files.get(name);
    }

    /**
     * Keeps a copy of a stored file under a new name and returns that name; null for none.
     */
    synchronized String copy(String name) {
        byte[] bytes = name == null ? null : files.get(name);
        return bytes == null ? null : put(name.substring(name.indexOf('-') + 1), bytes);
    }

    synchronized void remove(String name) {
        files.remove(name);
    }

    /**
     * The address the file of that name is served at.
     */
    String url(String name) {
        return baseUrl.get() + PATH + name;
    }

    /**
     * The name in one of this store's URLs, or null for another address.
     */
    String nameOf(String url) {
        String prefix = baseUrl.get() + PATH;
        return url != null && url.startsWith(prefix) ? url.substring(prefix.length()) : null;
    }

    /**
     * GET /files/NAME: the file's bytes with a Content-Type from its extension.
     */
    void serve(HttpExchange exchange) throws IOException {
        String name = URLDecoder.decode(exchange.getRequestURI().getRawPath().substring(PATH.length()),
                StandardCharsets.UTF_8);
        byte[] bytes = get(name);
        String lower = name.toLowerCase();
        String type = lower.endsWith(".png") ? "image/png" : lower.endsWith(".gif") ? "image/gif" : lower.endsWith(".jpg") || lower.endsWith(".jpeg")
                ? "image/jpeg" : lower.endsWith(".mp4") ? "video/mp4" : "application/octet-stream";
        int status = 200;
        if (bytes == null) {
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
}
