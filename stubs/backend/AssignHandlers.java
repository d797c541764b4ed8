// Part of the backend stand-in: an in-process HTTP server that stands in for the app's servers
// (BuildConfig.BASE_URL, BASE_URL_FB, BASE_URL_ENT and the absolute /api/... addresses). Not the
// real backend. This class serves assigning learning maps to members and groups.
package backend;

import com.dallalin.app.network.responseModel.AllMembersResponseModel;
import com.dallalin.app.network.responseModel.AssignUserResponseModel;
import com.dallalin.app.network.responseModel.AssigneesResponseModel;
import com.dallalin.app.network.responseModel.CommunityResponseModel;
import com.dallalin.app.network.responseModel.CourseAssigneesResponseModel;
import com.dallalin.app.network.responseModel.DeleteUserResponseModel;
import com.dallalin.app.network.responseModel.ProfileResponseModel;
import com.dallalin.app.network.responseModel.ResetDueDateResponseModel;
import com.dallalin.app.network.responseModel.UsersDetailResponseModel;
import com.dallalin.app.network.responseModel.WorkSpaceProfilesResponseModel;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Assigning: LM_assign_users (the members to pick from), assign_user_BL (a course to users, or
 * users and a due date to a checklist's step), the absolute collections/{id}/dallalin-assignees
 * (get_course_assigneeIds), assign_community (the groups to pick from), get_course_assignees,
 * reset_duedate, delete_course_user, get_assignees and delete_BL_user. Each needs the map to be in
 * a workspace the account is a member of (404 unknown map, 403 otherwise).
 */
final class AssignHandlers {

    private final BackendState state;
    private final LearnMapStore maps;
    private final AssignmentStore store;
    private final PeopleHandlers people;
    private final GroupHandlers groups;
    private final Gson gson = new Gson();

    AssignHandlers(BackendState state, LearnMapStore maps, AssignmentStore store, PeopleHandlers people, GroupHandlers groups) {
        this.state = state;
        this.maps = maps;
        this.store = store;
        this.people = people;
        this.groups = groups;
    }

    void register(Map<String, ApiHandler> handlers) {
        handlers.put("LM_assign_users", this::users);
        handlers.put("assign_user_BL", this::assign);
        handlers.put("get_course_assigneeIds", this::assigneeIds);
        handlers.put("assign_community", this::groups);
        handlers.put("get_course_assignees", this::courseAssignees);
        handlers.put("reset_duedate", this::resetDueDate);
        handlers.put("delete_course_user", this::deleteCourseUsers);
        handlers.put("get_assignees", this::stepAssignees);
        handlers.put("delete_BL_user", this::deleteStepUsers);
    }

    /**
     * {workspace_id, page, search_cont?}: the workspace's members (the account too) whose name,
     * username or e-mail holds the search text, a page of MemberStore.PAGE_SIZE.
     */
    private ApiReply users(ApiRequest request) {
        String search = text(request.param("search_cont")).toLowerCase();
        WorkSpaceProfilesResponseModel.DataEntity data = new WorkSpaceProfilesResponseModel.DataEntity();
        synchronized (state) {
            Workspace workspace = state.workspace(text(request.param("workspace_id")));
            if (workspace == null || !state.isMember(workspace, request.account())) {
                return ApiReply.error(workspace == null ? 404 : 403, "Not a workspace of yours");
            }
            List<ProfileResponseModel> rows = new ArrayList<>();
            for (Account member : workspace.members) {
                if ((member.getFullName() + " " + member.getUsername() + " " + member.getEmail()).toLowerCase().contains(search)) {
                    rows.add(people.profile(workspace, member));
                }
            }
            int page = MemberStore.pageOf(request.param("page"));
            data.setProfiles(MemberStore.page(rows, page));
            data.setTotal_pages(MemberStore.pages(rows));
            data.setCurrent_page(page);
        }
        WorkSpaceProfilesResponseModel reply = new WorkSpaceProfilesResponseModel();
        reply.setData(data);
        reply.setStatus(200);
        return ApiReply.ok(reply);
    }

    /**
     * AssignUserBLModel {collectionId, checklistId, workspaceId, step {itemIds, userIds, startDate,
     * endDate}}. A course with no checklist named: each user (a member of the workspace, else 400)
     * gets the course with the dates given (start: now when none). Otherwise each step named gets
     * the users, and the end date when one is given; 400 when neither is.
     */
    private ApiReply assign(ApiRequest request) {
        JsonObject step = request.json().has("step") && request.json().get("step").isJsonObject()
                ? request.json().getAsJsonObject("step") : new JsonObject();
        String startDate = text(step, "startDate");
        String endDate = text(step, "endDate");
        synchronized (state) {
            LearnMapStore.LearnMap map = maps.map(text(request.param("collectionId")));
            ApiReply refused = refused(map, request.account());
            if (refused != null) {
                return refused;
            }
            Workspace workspace = state.workspace(map.workspaceId);
            List<Account> users = new ArrayList<>();
            for (String id : strings(step.get("userIds"))) {
                Account user = state.account(id);
                if (user == null || !state.isMember(workspace, user)) {
                    return ApiReply.error(400, "Not a member of " + workspace.getName() + ": " + id);
                }
                users.add(user);
            }
            String checklistId = text(request.param("checklistId"));
            if ("course".equals(map.type) && checklistId.isEmpty()) {
                if (users.isEmpty()) {
                    return ApiReply.error(400, "Select members or groups to assign");
                }
                for (Account user : users) {
                    AssignmentStore.Assignment assignment = store.assign(map.id, user, () -> maps.addRun(map, user, map.name, startDate).id);
                    assignment.startDate = startDate.isEmpty() ? assignment.startDate : startDate;
                    assignment.endDate = endDate.isEmpty() ? assignment.endDate : endDate;
                }
            } else {
                List<String> itemIds = strings(step.get("itemIds"));
                if (itemIds.isEmpty() || users.isEmpty() && endDate.isEmpty()) {
                    return ApiReply.error(400, "Name a step and the users or the due date");
                }
                for (String itemId : itemIds) {
                    if (map.step(itemId) == null) {
                        return ApiReply.error(404, "Step not found: " + itemId);
                    }
                }
                for (String itemId : itemIds) {
                    AssignmentStore.Task task = store.task(map.id, checklistId, itemId, true);
                    task.users.addAll(users);
                    runTaskUsers(checklistId, itemId).addAll(users);
                    task.endDate = endDate.isEmpty() ? task.endDate : endDate;
                }
            }
        }
        return ApiReply.ok(new AssignUserResponseModel());
    }

    /**
     * /api/collections/{id}/dallalin-assignees?workspaceId=: the ids of the users the course is
     * assigned to, with status 200.
     */
    private ApiReply assigneeIds(ApiRequest request) {
        AllMembersResponseModel reply = new AllMembersResponseModel();
        synchronized (state) {
            LearnMapStore.LearnMap map = maps.map(request.arg(0));
            ApiReply refused = refused(map, request.account());
            if (refused != null) {
                return refused;
            }
            List<String> ids = new ArrayList<>();
            for (AssignmentStore.Assignment assignment : store.of(map.id)) {
                ids.add(assignment.user.getId());
            }
            reply.setStatus(200);
            reply.setAssigeUserIds(ids);
        }
        return ApiReply.ok(reply);
    }

    /**
     * assign_community/{collectionId}/{workspaceId} {next, filter, search?}: the workspace's groups
     * the account is in, a page, each allAssigned when the course is assigned to all its members.
     */
    private ApiReply groups(ApiRequest request) {
        String search = text(request.param("search")).toLowerCase();
        CommunityResponseModel reply = new CommunityResponseModel();
        synchronized (state) {
            LearnMapStore.LearnMap map = maps.map(request.arg(0));
            ApiReply refused = refused(map, request.account());
            if (refused != null) {
                return refused;
            }
            List<Account> assigned = new ArrayList<>();
            for (AssignmentStore.Assignment assignment : store.of(map.id)) {
                assigned.add(assignment.user);
            }
            List<CommunityResponseModel.DataBean> rows = new ArrayList<>();
            for (Community community : state.communitiesOf(state.workspace(map.workspaceId))) {
                if (community.members.contains(request.account()) && community.getName().toLowerCase().contains(search)) {
                    rows.add(groups.row(community, assigned::contains));
                }
            }
            GroupHandlers.page(rows, request, reply);
        }
        return ApiReply.ok(reply);
    }

    /**
     * get_course_assignees/{mapId}/{workspaceId} {next}: a page of the course's assignees, "next"
     * the offset of the following page ("" after the last).
     */
    private ApiReply courseAssignees(ApiRequest request) {
        CourseAssigneesResponseModel reply = new CourseAssigneesResponseModel();
        synchronized (state) {
            LearnMapStore.LearnMap map = maps.map(request.arg(0));
            ApiReply refused = refused(map, request.account());
            if (refused != null) {
                return refused;
            }
            List<AssignmentStore.Assignment> all = store.of(map.id);
            int from = 0;
            try {
                from = Math.min(all.size(), Math.max(0, Integer.parseInt(text(request.param("next")))));
            } catch (NumberFormatException e) {
                from = 0;
            }
            int to = Math.min(all.size(), from + GroupHandlers.PAGE_SIZE);
            List<CourseAssigneesResponseModel.AssigneesEditAnswerResponseModel> rows = new ArrayList<>();
            for (AssignmentStore.Assignment assignment : all.subList(from, to)) {
                CourseAssigneesResponseModel.AssigneesEditAnswerResponseModel row =
                        gson.fromJson("{}", CourseAssigneesResponseModel.AssigneesEditAnswerResponseModel.class);
                row.setUserData(user(assignment.user));
                row.setChecklistId(assignment.checklistId);
                row.setStartDate(assignment.startDate);
                row.setEndDate(assignment.endDate);
                row.setCreatedOn(assignment.createdOn);
                rows.add(row);
            }
            reply.setAssignees(rows);
            reply.setNext(to < all.size() ? String.valueOf(to) : "");
        }
        return ApiReply.ok(reply);
    }

    /**
     * ResetModel {collectionId, workspaceId, course {checklistIds, startDate, endDate}}: the dates of
     * the course's assignments named (all of them for none); 400 without a start, 404 when an id is
     * not one of the course's.
     */
    private ApiReply resetDueDate(ApiRequest request) {
        JsonObject course = request.json().has("course") ? request.json().getAsJsonObject("course") : new JsonObject();
        String startDate = text(course, "startDate");
        List<String> ids = strings(course.get("checklistIds"));
        synchronized (state) {
            LearnMapStore.LearnMap map = maps.map(text(request.param("collectionId")));
            ApiReply refused = refused(map, request.account());
            if (refused != null) {
                return refused;
            }
            if (startDate.isEmpty()) {
                return ApiReply.error(400, "Set a start date");
            }
            List<AssignmentStore.Assignment> chosen = new ArrayList<>();
            for (AssignmentStore.Assignment assignment : store.of(map.id)) {
                if (ids.isEmpty() || ids.contains(assignment.checklistId)) {
                    chosen.add(assignment);
                }
            }
            if (chosen.size() != (ids.isEmpty() ? store.of(map.id).size() : ids.size())) {
                return ApiReply.error(404, "Assignment not found");
            }
            for (AssignmentStore.Assignment assignment : chosen) {
                assignment.startDate = startDate;
                assignment.endDate = text(course, "endDate");
            }
        }
        ResetDueDateResponseModel reply = new ResetDueDateResponseModel();
        reply.setMessage("Dates updated");
        return ApiReply.ok(reply);
    }

    /**
     * delete_course_user/{collectionId} {workspaceId, checklistIds}: ends those assignments of the
     * course; 404 when one is not the course's, 400 for none.
     */
    private ApiReply deleteCourseUsers(ApiRequest request) {
        List<String> ids = strings(request.json().get("checklistIds"));
        synchronized (state) {
            LearnMapStore.LearnMap map = maps.map(request.arg(0));
            ApiReply refused = refused(map, request.account());
            if (refused != null) {
                return refused;
            }
            if (ids.isEmpty()) {
                return ApiReply.error(400, "Select an assignee to remove");
            }
            List<AssignmentStore.Assignment> chosen = new ArrayList<>();
            for (AssignmentStore.Assignment assignment : store.of(map.id)) {
                if (ids.contains(assignment.checklistId)) {
                    chosen.add(assignment);
                }
            }
            if (chosen.size() != ids.size()) {
                return ApiReply.error(404, "Assignment not found");
            }
            chosen.forEach(assignment -> {
                store.remove(assignment);
                maps.removeRun(assignment.checklistId);
            });
        }
        return ApiReply.ok(new DeleteUserResponseModel());
    }

    /**
     * get_assignees/{itemId} {workspaceId, collectionId, checklistId}: the users of that step's task
     * and its dates (none yet: no users, started now, no due date).
     */
    private ApiReply stepAssignees(ApiRequest request) {
        AssigneesResponseModel reply = new AssigneesResponseModel();
        synchronized (state) {
            LearnMapStore.LearnMap map = maps.map(text(request.param("collectionId")));
            ApiReply refused = refused(map, request.account());
            if (refused != null) {
                return refused;
            }
            AssignmentStore.Task task = store.task(map.id, text(request.param("checklistId")), request.arg(0), false);
            task = task == null ? new AssignmentStore.Task() : task;
            List<UsersDetailResponseModel> users = new ArrayList<>();
            List<String> ids = new ArrayList<>();
            for (Account user : task.users) {
                users.add(user(user));
                ids.add(user.getId());
            }
            AssigneesResponseModel.TaskEditAnswerResponseModel data = gson.fromJson("{}", AssigneesResponseModel.TaskEditAnswerResponseModel.class);
            data.setUserIds(ids);
            data.setStartDate(task.startDate);
            data.setEndDate(task.endDate);
            data.setCreatedAt(task.createdAt);
            reply.setItemUsers(users);
            reply.setTask(data);
        }
        return ApiReply.ok(reply);
    }

    /**
     * delete_BL_user/{itemId} {collectionId, workspaceId, userIds, checklistId}: takes the users off
     * that step's task; 404 when one is not on it.
     */
    private ApiReply deleteStepUsers(ApiRequest request) {
        synchronized (state) {
            LearnMapStore.LearnMap map = maps.map(text(request.param("collectionId")));
            ApiReply refused = refused(map, request.account());
            if (refused != null) {
                return refused;
            }
            AssignmentStore.Task task = store.task(map.id, text(request.param("checklistId")), request.arg(0), false);
            List<String> ids = strings(request.json().get("userIds"));
            for (String id : ids) {
                if (task == null || !task.users.contains(state.account(id))) {
                    return ApiReply.error(404, "Not assigned: " + id);
                }
            }
            if (ids.isEmpty()) {
                return ApiReply.error(400, "Select an assignee to remove");
            }
            ids.forEach(id -> task.users.remove(state.account(id)));
            ids.forEach(id -> runTaskUsers(text(request.param("checklistId")), request.arg(0)).remove(state.account(id)));
        }
        return ApiReply.ok(new DeleteUserResponseModel());
    }

    /** The users of the step's task in the run of that id (whose To-Do lists it), or an empty set. */
    private Set<Account> runTaskUsers(String runId, String itemId) {
        LearnMapStore.Run run = maps.run(runId);
        for (LearnMapStore.Task task : run == null ? new ArrayList<LearnMapStore.Task>() : run.tasks) {
            if (task.step.id.equals(itemId)) {
                return task.users;
            }
        }
        return new HashSet<>();
    }

    private UsersDetailResponseModel user(Account account) {
        UsersDetailResponseModel user = gson.fromJson("{}", UsersDetailResponseModel.class);
        user.setUuid(account.getId());
        user.setName(account.getFullName());
        user.setAvatar("");
        return user;
    }

    private ApiReply refused(LearnMapStore.LearnMap map, Account account) {
        if (map == null) {
            return ApiReply.error(404, "Learning map not found");
        }
        Workspace workspace = state.workspace(map.workspaceId);
        if (workspace == null || !state.isMember(workspace, account)) {
            return ApiReply.error(403, "You are not a member of the map's workspace.");
        }
        return null;
    }

    private static List<String> strings(JsonElement array) {
        List<String> list = new ArrayList<>();
        if (array != null && array.isJsonArray()) {
            for (JsonElement element : array.getAsJsonArray()) {
                if (!element.isJsonNull()) {
                    list.add(element.getAsString());
                }
            }
        }
        return list;
    }

    private static String text(JsonObject object, String name) {
        JsonElement value = object.get(name);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    private static String text(String value) {
        return value == null ? "" : value;
    }
}
