// Part of the backend stand-in: an in-process HTTP server that stands in for the app's servers
// (BuildConfig.BASE_URL, BASE_URL_FB, BASE_URL_ENT and the absolute /api/... addresses). Not the
// real backend. This class is one request as a handler sees it.
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

/**
 * One call of an ApiInterface method, with its base path already stripped: the method's name, the
 * path segments after it (or the ids of an absolute /api/... address), the query, the body and,
 * for methods that carry the Authorization header, the signed-in account.
 */
final class ApiRequest {

    private final String method;
    private final List<String> args;
    private final Map<String, String> query;
    private final boolean absoluteUrl;
    private final String contentType;
    private final byte[] body;
    private final String authToken;
    private final Account account;
    private JsonObject json;
    private MultipartForm form;
    private String host = "";

    ApiRequest(String method, List<String> args, Map<String, String> query, boolean absoluteUrl,
               String contentType, byte[] body, String authToken, Account account) {
        this.method = method;
        this.args = args;
        this.query = query;
        this.absoluteUrl = absoluteUrl;
        this.contentType = contentType;
        this.body = body;
        this.authToken = authToken;
        this.account = account;
    }

    /**
     * The ApiInterface method name, e.g. "reset_token" or, for an absolute address,
     * "get_checklist".
     */
    public String method() {
        return method;
    }

    /**
     * The path segments after the method name (ids, role, limit, in argument order); for an
     * absolute address, the ids it holds, in order.
     */
    public List<String> args() {
        return args;
    }

    /**
     * The i-th path argument, or null when there are fewer.
     */
    public String arg(int i) {
        return i < args.size() ? args.get(i) : null;
    }

    /**
     * The query parameters (absolute addresses such as /api/collections/{id}?workspaceId=).
     */
    public Map<String, String> query() {
        return query;
    }

    /**
     * Whether the call came through an absolute /api/... address (an @Url method) rather than a
     * base path. get_all_members exists in both forms, with different replies.
     */
    public boolean isAbsoluteUrl() {
        return absoluteUrl;
    }

    /**
     * The Content-Type header, or "" (tells a multipart form from a JSON body).
     */
    public String contentType() {
        return contentType;
    }

    public byte[] body() {
        return body;
    }

    /**
     * The bearer token the request was authorised with; null for methods without the header.
     */
    public String authToken() {
        return authToken;
    }

    /**
     * The account of the bearer token; null for methods without the header.
     */
    public Account account() {
        return account;
    }

    /**
     * The body as a JSON object; an empty object when there is no body. Throws
     * com.google.gson.JsonParseException when the body is not JSON (the server answers 400).
     */
    public JsonObject json() {
        if (json == null) {
            String text = new String(body, StandardCharsets.UTF_8).trim();
            JsonElement parsed = text.isEmpty() ? new JsonObject() : JsonParser.parseString(text);
            if (!parsed.isJsonObject()) {
                throw new JsonParseException("not a JSON object: " + text);
            }
            json = parsed.getAsJsonObject();
        }
        return json;
    }

    /**
     * A field of the JSON body (or a text part of a multipart form) as a string, or null when it
     * is absent or JSON null.
     */
    public String param(String name) {
        if (isMultipart()) {
            return form().text(name);
        }
        JsonElement value = json().get(name);
        return value == null || value.isJsonNull() ? null
                : value.isJsonPrimitive() ? value.getAsString() : value.toString();
    }

    /**
     * Whether the body is a multipart/form-data form (a @Multipart method).
     */
    public boolean isMultipart() {
        return contentType.toLowerCase().startsWith("multipart/");
    }

    /**
     * The parts of a multipart body (none for any other body).
     */
    MultipartForm form() {
        if (form == null) {
            form = new MultipartForm(contentType, body);
        }
        return form;
    }

    void setHost(String host) {
        this.host = host == null ? "" : host;
    }

    /**
     * "http://" and the Host header the request came with: the stand-in's address as the app
     * reached it, for the URLs a reply hands out (uploaded files, links).
     */
    public String baseUrl() {
        return "http://" + host;
    }
}
