// Part of the backend stand-in: an in-process HTTP server that stands in for the app's servers
// (BuildConfig.BASE_URL, BASE_URL_FB, BASE_URL_ENT and the absolute /api/... addresses). Not the
// real backend. This class reads the fields and files of a multipart/form-data body (Retrofit's
// @Multipart requests) as the question handlers use them.
package backend;

/**
 * The parts of a multipart/form-data body by name: text fields, and files with their file names.
 */
final class FormData {

    /** The request the form came with. */
    final ApiRequest request;

    /**
     * The parts of the request's body (its MultipartForm); none when it is not a multipart form.
     */
    FormData(ApiRequest request) {
        this.request = request;
    }

    /**
     * A text field, trimmed; "" when the form has none of that name.
     */
    String text(String name) {
        MultipartForm.Part part = request.form().part(name);
        return part == null || part.fileName != null ? "" : part.text().trim();
    }

    /**
     * A file part with some bytes, or null.
     */
    MultipartForm.Part file(String name) {
        MultipartForm.Part part = request.form().part(name);
        return part == null || part.fileName == null || part.bytes.length == 0 ? null : part;
    }
}
