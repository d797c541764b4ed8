// Part of the backend stand-in: an in-process HTTP server that stands in for the app's servers
// (BuildConfig.BASE_URL, BASE_URL_FB, BASE_URL_ENT and the absolute /api/... addresses). Not the
// real backend. This interface is what serves one ApiInterface method.
package backend;

/**
 * Serves one ApiInterface method: computes the reply from the request and the stored state.
 * Runs after the server's auth check, so request.account() is set for methods that carry the
 * Authorization header.
 */
interface ApiHandler {

    ApiReply handle(ApiRequest request);
}
