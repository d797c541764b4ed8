// Part of the backend stand-in: an in-process HTTP server that stands in for the app's servers
// (BuildConfig.BASE_URL, BASE_URL_FB, BASE_URL_ENT and the absolute /api/... addresses). Not the
// real backend. This class is a handler's answer: an HTTP status and a body that is sent as JSON.
package backend;

import com.dallalin.app.network.responseModel.CommonResponse;

/**
 * An HTTP status and the object that Gson writes as the JSON body (usually one of the app's
 * response models, which fixes the shape the app reads).
 */
final class ApiReply {

    private final int status;
    private final Object body;

    private ApiReply(int status, Object body) {
        this.status = status;
        this.body = body;
    }

    /**
     * HTTP 200 with body.
     */
    public static ApiReply ok(Object body) {
        return new ApiReply(200, body);
    }

    /**
     * HTTP 201 (Created) with body.
     */
    public static ApiReply created(Object body) {
        return new ApiReply(201, body);
    }

    /**
     * The error shape {"status": status, "message": message}, with that HTTP status.
     */
    public static ApiReply error(int status, String message) {
        CommonResponse body = new CommonResponse();
        body.setStatus(status);
        body.setMessage(message);
        return new ApiReply(status, body);
    }

    public int status() {
        return status;
    }

    public Object body() {
        return body;
    }
}
