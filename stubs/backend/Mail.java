// Part of the backend stand-in: an in-process HTTP server that stands in for the app's servers
// (BuildConfig.BASE_URL, BASE_URL_FB, BASE_URL_ENT and the absolute /api/... addresses). Not the
// real backend. This class is one e-mail or SMS that the real server would send; the stand-in
// keeps it instead, for the start to print and for tests to read.
package backend;

/**
 * A message the stand-in "sent": to whom (an e-mail address or a phone number), its subject, and
 * the code or link it carries.
 */
public final class Mail {

    private final String to;
    private final String subject;
    private final String code;

    Mail(String to, String subject, String code) {
        this.to = to;
        this.subject = subject;
        this.code = code;
    }

    public String getTo() {
        return to;
    }

    public String getSubject() {
        return subject;
    }

    /**
     * The code or link the message carries.
     */
    public String getCode() {
        return code;
    }

    @Override
    public String toString() {
        return "to " + to + ", \"" + subject + "\": " + code;
    }
}
