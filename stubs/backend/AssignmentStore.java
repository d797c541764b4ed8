// Part of the backend stand-in: an in-process HTTP server that stands in for the app's servers
// (BuildConfig.BASE_URL, BASE_URL_FB, BASE_URL_ENT and the absolute /api/... addresses). Not the
// real backend. This class is who learning maps are assigned to, kept in memory.
package backend;

import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;

/**
 * A course assigned to a user is a checklist of its own (id "checklist-N") with a start and an
 * optional end; a checklist's (blueprint's) step is a task, per map, checklist and step, with its
 * users and due date. Dates are UTC "yyyy-MM-dd'T'HH:mm:ss'Z'".
 */
final class AssignmentStore {

    static final class Assignment {
        final String checklistId;
        final String mapId;
        final Account user;
        final String createdOn = now();
        String startDate;
        String endDate;

        Assignment(String checklistId, String mapId, Account user) {
            this.checklistId = checklistId;
            this.mapId = mapId;
            this.user = user;
        }
    }

    static final class Task {
        final Set<Account> users = new LinkedHashSet<>();
        final String createdAt = now();
        String startDate = now();
        String endDate = "";
    }

    private final List<Assignment> assignments = new ArrayList<>();
    private final Map<String, Task> tasks = new LinkedHashMap<>();

    /**
     * The user's assignment of the course, made (starting now, its checklist the run that
     * newChecklist makes) when it has none.
     */
    synchronized Assignment assign(String mapId, Account user, Supplier<String> newChecklist) {
        for (Assignment assignment : assignments) {
            if (assignment.mapId.equals(mapId) && assignment.user == user) {
                return assignment;
            }
        }
        Assignment assignment = new Assignment(newChecklist.get(), mapId, user);
        assignment.startDate = now();
        assignment.endDate = "";
        assignments.add(assignment);
        return assignment;
    }

    /** The course's assignments, oldest first. */
    synchronized List<Assignment> of(String mapId) {
        List<Assignment> list = new ArrayList<>();
        for (Assignment assignment : assignments) {
            if (assignment.mapId.equals(mapId)) {
                list.add(assignment);
            }
        }
        return list;
    }

    synchronized boolean remove(Assignment assignment) {
        return assignments.remove(assignment);
    }

    /** The task of the step in that checklist of the map, made when asked for with create. */
    synchronized Task task(String mapId, String checklistId, String itemId, boolean create) {
        String key = mapId + "/" + checklistId + "/" + itemId;
        if (create) {
            tasks.putIfAbsent(key, new Task());
        }
        return tasks.get(key);
    }

    static String now() {
        return Instant.now().truncatedTo(ChronoUnit.SECONDS).toString();
    }
}
