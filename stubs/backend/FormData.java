// Part of the backend stand-in: an in-process HTTP server that stands in for the app's servers
// (BuildConfig.BASE_URL, BASE_URL_FB, BASE_URL_ENT and the absolute /api/... addresses). Not the
// real backend. This class reads a multipart/form-data body (Retrofit's @Multipart requests).
package backend;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * The parts of a multipart/form-data body by name: text fields, and files with their file names.
 */
final class FormData {

    /**
     * A file part: the file name it was sent with and its bytes.
     */
    static final class FilePart {

        final String fileName;
        final byte[] bytes;

        FilePart(String fileName, byte[] bytes) {
            this.fileName = fileName;
            this.bytes = bytes;
        }
    }

    private final Map<String, String> fields = new HashMap<>();
    private final Map<String, FilePart> files = new HashMap<>();

    /**
     * The parts of the request's body; none when it is not a multipart form.
     */
    FormData(ApiRequest request) {
        String contentType = request.contentType();
        int at = contentType.indexOf("boundary=");
        if (!contentType.toLowerCase().startsWith("multipart/") || at < 0) {
            return;
        }
        byte[] body = request.body();
        byte[] delimiter = ("--" + contentType.substring(at + 9).split(";")[0].trim().replace("\"", ""))
                .getBytes(StandardCharsets.ISO_8859_1);
        byte[] blankLine = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int headersStart = start + delimiter.length + 2;
            int headersEnd = indexOf(body, blankLine, headersStart);
            int next = indexOf(body, delimiter, headersStart);
            if (headersEnd < 0 || next < 0 || headersEnd > next) {
                break;
            }
            String headers = new String(body, headersStart, headersEnd - headersStart, StandardCharsets.UTF_8);
            // The content ends with the CRLF before the next delimiter.
            byte[] content = Arrays.copyOfRange(body, headersEnd + 4, Math.max(headersEnd + 4, next - 2));
            String name = attribute(headers, "name");
            String fileName = attribute(headers, "filename");
            if (name != null && fileName != null) {
                files.put(name, new FilePart(fileName, content));
            } else if (name != null) {
                fields.put(name, new String(content, StandardCharsets.UTF_8));
            }
            start = next;
        }
    }

    /**
     * A text field, trimmed; "" when the form has none of that name.
     */
    String text(String name) {
        String value = fields.get(name);
        return value == null ? "" : value.trim();
    }

    /**
     * A file part with some bytes, or null.
     */
    FilePart file(String name) {
        FilePart part = files.get(name);
        return part == null || part.bytes.length == 0 ? null : part;
    }

    /**
     * A quoted attribute of the Content-Disposition header, e.g. name="question".
     */
    private static String attribute(String headers, String attribute) {
        for (String line : headers.split("\r\n")) {
            if (line.toLowerCase().startsWith("content-disposition:")) {
                for (String piece : line.split(";")) {
                    String trimmed = piece.trim();
                    if (trimmed.startsWith(attribute + "=")) {
                        return trimmed.substring(attribute.length() + 1).replace("\"", "");
                    }
                }
            }
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
