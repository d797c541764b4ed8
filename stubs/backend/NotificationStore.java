// Part of the backend stand-in: an in-process HTTP server that stands in for the app's servers
// (BuildConfig.BASE_URL, BASE_URL_FB, BASE_URL_ENT and the absolute /api/... addresses). Not the
// real backend. This class is the in-app notifications in its memory.
package backend;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The notifications the real server records for a member of a workspace, each under a numeric id:
 * a question asked to them (type 1), an answer to their question (type 2), a comment on their
 * answer (type 5). The objects are changed only under this store's lock.
 */
public final class NotificationStore {

    /** A question asked to the member. */
    public static final int QUESTION_ASKED = 1;
    /** An answer to the member's question. */
    public static final int ANSWERED = 2;
    /** A comment on the member's answer. */
    public static final int COMMENTED = 5;

    /**
     * One notification: for whom, from whom, its type, the workspace, question and answer it is
     * about, and whether it was read.
     */
    public static final class Notification {

        final String id;
        final Account recipient;
        final Account sender;
        final int type;
        final String workspaceId;
        final String questionId;
        final String answerId;
        final long createdAt = System.currentTimeMillis();
        boolean read;

        Notification(String id, Account recipient, Account sender, int type, String workspaceId, String questionId, String answerId) {
            this.id = id;
            this.recipient = recipient;
            this.sender = sender;
            this.type = type;
            this.workspaceId = workspaceId;
            this.questionId = questionId;
            this.answerId = answerId;
        }

        public String getId() {
            return id;
        }

        public boolean isRead() {
            return read;
        }

        public int getType() {
            return type;
        }

        public Account getRecipient() {
            return recipient;
        }
    }

    private final Map<String, Notification> notifications = new LinkedHashMap<>();
    private int nextId = 1;

    /**
     * Records a notification for recipient, unless the sender is the recipient (nobody is told of
     * their own doing).
     */
    public synchronized void add(Account recipient, Account sender, int type, String workspaceId, String questionId, String answerId) {
        if (recipient == sender) {
            return;
        }
        Notification notification = new Notification(String.valueOf(nextId++), recipient, sender, type, workspaceId, questionId, answerId);
        notifications.put(notification.id, notification);
    }

    public synchronized Notification notification(String id) {
        return id == null ? null : notifications.get(id);
    }

    /**
     * The recipient's notifications in the workspace, the newest first.
     */
    public synchronized List<Notification> of(Account recipient, String workspaceId) {
        List<Notification> list = new ArrayList<>();
        for (Notification notification : notifications.values()) {
            if (notification.recipient == recipient && notification.workspaceId.equals(workspaceId)) {
                list.add(notification);
            }
        }
        Collections.reverse(list);
        return list;
    }
}
