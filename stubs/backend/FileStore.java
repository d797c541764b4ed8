// Part of the backend stand-in: an in-process HTTP server that stands in for the app's servers
// (BuildConfig.BASE_URL, BASE_URL_FB, BASE_URL_ENT and the absolute /api/... addresses). Not the
// real backend. This class keeps the files that uploads sent and serves them back.
package backend;

import com.googlecode.mp4parser.MemoryDataSourceImpl;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.builder.FragmentedMp4Builder;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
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

    /**
     * Streams a stored video as the real server streams uploads (HLS): keeps a fragmented copy of
     * the MP4 and a one-segment playlist of that copy, and returns the playlist's name; null for a
     * file that doesn't read as an MP4, which can't be streamed.
     */
    synchronized String stream(String name) {
        byte[] bytes = files.get(name);
        if (bytes == null || !isMp4(bytes)) {
            return null;
        }
        try {
            Movie movie = MovieCreator.build(new MemoryDataSourceImpl(bytes));
            if (movie.getTracks().isEmpty()) {
                return null;
            }
            double seconds = 0;
            for (Track track : movie.getTracks()) {
                seconds = Math.max(seconds, (double) track.getDuration() / track.getTrackMetaData().getTimescale());
            }
            ByteArrayOutputStream fragmented = new ByteArrayOutputStream();
            new FragmentedMp4Builder().build(movie).writeContainer(Channels.newChannel(fragmented));
            String base = name.substring(name.indexOf('-') + 1).replaceAll("\\.[^.]*$", "");
            String segment = put(base + ".mp4", fragmented.toByteArray());
            String playlist = "#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:" + (long) Math.ceil(seconds)
                    + "\n#EXT-X-PLAYLIST-TYPE:VOD\n#EXTINF:" + seconds + ",\n" + segment + "\n#EXT-X-ENDLIST\n";
            return put(base + ".m3u8", playlist.getBytes(StandardCharsets.UTF_8));
        } catch (IOException | RuntimeException notAMovie) {
            return null;
        }
    }

    /**
     * Whether the bytes are an ISO media file (MP4): boxes that fill it exactly, an ftyp first and
     * a moov among them. Checked before the parser reads them, which loops on other bytes.
     */
    private static boolean isMp4(byte[] bytes) {
        ByteBuffer buffer = ByteBuffer.wrap(bytes);
        boolean movie = false;
        for (int at = 0; at < bytes.length; ) {
            if (bytes.length - at < 8) {
                return false;
            }
            long size = buffer.getInt(at) & 0xFFFFFFFFL;
            String type = new String(bytes, at + 4, 4, StandardCharsets.ISO_8859_1);
            if (size == 1 && bytes.length - at >= 16) {
                size = buffer.getLong(at + 8);
            } else if (size == 0) {
                size = bytes.length - at;
            }
            if (size < 8 || size > bytes.length - at || (at == 0 && !type.equals("ftyp"))) {
                return false;
            }
            movie |= type.equals("moov");
            at += (int) size;
        }
        return movie;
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
