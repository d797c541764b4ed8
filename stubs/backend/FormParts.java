// Part of the backend stand-in: an in-process HTTP server that stands in for the app's servers
// (BuildConfig.BASE_URL, BASE_URL_FB, BASE_URL_ENT and the absolute /api/... addresses). Not the
// real backend. This class reads the parts of a multipart/form-data body.
package backend;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The parts of a multipart/form-data body (Retrofit's @Multipart requests) by name: text fields
 * and files, each file with the name it was sent under.
 */
final class FormParts {

    private static final Pattern NAME = Pattern.compile("\\bname=\"([^\"]*)\"");
    private static final Pattern FILE_NAME = Pattern.compile("\\bfilename=\"([^\"]*)\"");

    private final Map<String, byte[]> bytes = new HashMap<>();
    private final Map<String, String> fileNames = new HashMap<>();

    /**
     * Splits the body at the boundary its Content-Type names; a body that is not multipart has no
     * parts.
     */
    FormParts(String contentType, byte[] body) {
        int at = contentType.indexOf("boundary=");
        if (at < 0) {
            return;
        }
        byte[] delimiter = ("--" + contentType.substring(at + "boundary=".length()).replace("\"", "").trim())
                .getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int headersStart = start + delimiter.length + 2;
            int next = indexOf(body, delimiter, headersStart);
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
            if (next < 0 || headersEnd < 0 || headersEnd > next) {
                return;
            }
            String headers = new String(body, headersStart, headersEnd - headersStart, StandardCharsets.UTF_8);
            Matcher name = NAME.matcher(headers);
            if (name.find()) {
                bytes.put(name.group(1), Arrays.copyOfRange(body, headersEnd + 4, next - 2));
                Matcher fileName = FILE_NAME.matcher(headers);
                if (fileName.find()) {
                    fileNames.put(name.group(1), fileName.group(1));
                }
            }
            start = next;
        }
    }

    /**
     * A text field, or "" when the body has no part of that name.
     */
    String text(String name) {
        byte[] part = bytes.get(name);
        return part == null ? "" : new String(part, StandardCharsets.UTF_8).trim();
    }

    /**
     * Whether a file (a part with a file name and some bytes) was sent under that name.
     */
    boolean hasFile(String name) {
        return fileNames.containsKey(name) && bytes.get(name).length > 0;
    }

    byte[] bytes(String name) {
        return bytes.get(name);
    }

    String fileName(String name) {
        return fileNames.get(name);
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
