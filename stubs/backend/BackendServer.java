// The backend stand-in: an in-process HTTP server that stands in for the app's servers
// (BuildConfig.BASE_URL, BASE_URL_FB, BASE_URL_ENT and the absolute /api/... addresses). Not the
// real backend: its data lives in memory and each reply is computed from the request and that data.
// Built on the JDK's com.sun.net.httpserver and Gson only. Point the app at it with the system
// property dallalin.server = baseUrl().
package backend;

import com.dallalin.app.network.responseModel.ChecklistResponseModel;
import com.dallalin.app.network.responseModel.QuizQuestionsResponseModel;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Serves the app's ApiInterface on 127.0.0.1. Every method is a request to its name under any of
 * the three base paths ("/name", "/api/v6/name", "/api/enterprises/v1/name"), followed by its path
 * arguments; the @Url methods use their absolute /api/... addresses, mapped to their method names
 * below. One dispatcher strips the base path, checks the Authorization header of the methods that
 * carry it, and hands the request to the handler registered for the method name.
 *
 * <p>Replies are JSON. A method with the header and a missing or unknown "Bearer token" gets 401
 * {"status":401,"message":...}; a Google ID token (see GoogleTokens) is known once it is checked; a method without a handler yet gets 404
 * {"status":404,"message":"name is not served by the stand-in yet"}.
 * GET /files/NAME serves the files that uploads stored (FileStore), without a token.
 *
 * <p>Tests and the start command use the Java API: start, stop, baseUrl, and the seeding and
 * reading methods at the end.
 */
public final class BackendServer {

    /**
     * The methods sent without the Authorization header: sign-in, sign-up, passwords, reset_token.
     */
    private static final Set<String> NO_AUTH = new HashSet<>(Arrays.asList(
            "loginFirebase", "signup", "signup_firebase", "socialLogin", "validate_username",
            "forgot_password_fb", "reset_password", "reset_password_fb", "reset_token",
            "confirm_email"));

    /**
     * The methods whose Authorization header is the signed-in user's id (firebase_userId), not a
     * bearer token: the step upload of UploadServiceNew.
     */
    private static final Set<String> USER_ID_AUTH = new HashSet<>(Collections.singletonList("update_step"));

    /**
     * The absolute addresses of the @Url methods, below "/api/": path pattern ("*" is one id
     * segment, passed on as a path argument) and method name. Tried in order.
     */
    private static final String[][] ABSOLUTE_ROUTES = {
            {"workspace/community/*", "mandatory_community"},
            {"community", "get_particular_community"},
            {"community/*/allMembers", "get_all_members"},
            {"community/*/joinCommunity", "join_community"},
            {"collections/*/dallalin-assignees", "get_course_assigneeIds"},
            {"collections/*/items/*", "get_item_detail"},
            {"collections/*", "get_checklist"},
            {"tasks/checklist/*", "get_tasks"},
            {"tasks/completed-task/*", "get_completed_task"},
            {"questions/*", "get_quiz_questions"},
    };

    private static final String[] BASE_PATHS = {"/api/v6/", "/api/enterprises/v1/"};

    private final BackendState state = new BackendState(this::baseUrl);
    private final QuestionStore questions = new QuestionStore();
    private final NotificationStore notifications = new NotificationStore();
    private final MemberStore members = new MemberStore(state);
    private final LearnMapStore learnMaps = new LearnMapStore();
    private final AssignmentStore assignments = new AssignmentStore();
    private final Map<String, ApiHandler> handlers = new HashMap<>();
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final AtomicInteger inFlight = new AtomicInteger();
    private HttpServer server;
    private ExecutorService executor;

    public BackendServer() {
        new SessionHandlers(state).register(handlers);
        new AccountHandlers(state, members).register(handlers);
        new WorkspaceHandlers(state, members).register(handlers);
        new EmailHandlers(state).register(handlers);
        new PasswordHandlers(state).register(handlers);
        questions.useLearnMaps(learnMaps);
        new QuestionHandlers(state, questions, notifications).register(handlers);
        new QuestionFeedHandlers(state, questions, notifications, learnMaps).register(handlers);
        new ExploreHandlers(state, questions).register(handlers);
        new WorkspaceMenuHandlers(state, members).register(handlers);
        PeopleHandlers people = new PeopleHandlers(state, members, questions);
        people.register(handlers);
        new ProfileHandlers(state, members, questions).register(handlers);
        new MemberHandlers(state, members).register(handlers);
        new EnterpriseHandlers(state).register(handlers);
        new LearnMapHandlers(state, learnMaps, state.files).register(handlers);
        new StepHandlers(state, learnMaps, state.files).register(handlers);
        new QuizHandlers(state, learnMaps).register(handlers);
        GroupHandlers groups = new GroupHandlers(state);
        groups.register(handlers);
        new AssignHandlers(state, learnMaps, assignments, people, groups).register(handlers);
        new RunHandlers(state, learnMaps, questions).register(handlers);
    }

    /**
     * Starts on a free port chosen by the system.
     */
    public BackendServer start() {
        return start(0);
    }

    /**
     * Starts on 127.0.0.1:port (0 for a free one). Returns this server.
     */
    public synchronized BackendServer start(int port) {
        if (server != null) {
            throw new IllegalStateException("already started on port " + port());
        }
        try {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException("cannot bind 127.0.0.1:" + port, e);
        }
        executor = Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "backend-stand-in");
            thread.setDaemon(true);
            return thread;
        });
        server.setExecutor(executor);
        server.createContext("/", this::serve);
        server.createContext(FileStore.PATH, state.files::serve);
        server.start();
        return this;
    }

    /**
     * Stops serving and frees the port. The data stays.
     */
    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdown();
            server = null;
            executor = null;
        }
    }

    /**
     * The port served on; the server must be started.
     */
    public synchronized int port() {
        if (server == null) {
            throw new IllegalStateException("not started");
        }
        return server.getAddress().getPort();
    }

    /**
     * "http://127.0.0.1:PORT", the value for the dallalin.server property.
     */
    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    // ---- Serving ----

    private void serve(HttpExchange exchange) throws IOException {
        inFlight.incrementAndGet();
        try {
            ApiReply reply;
            try {
                reply = dispatch(exchange);
            } catch (RuntimeException e) {
                e.printStackTrace();
                reply = ApiReply.error(500, "The stand-in failed: " + e);
            }
            byte[] bytes = gson.toJson(reply.body()).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(reply.status(), bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        } finally {
            exchange.close();
            inFlight.decrementAndGet();
        }
    }

    /**
     * Strips the base path, finds the method name and path arguments, checks the Authorization
     * header and runs the method's handler.
     */
    private ApiReply dispatch(HttpExchange exchange) throws IOException {
        byte[] body = exchange.getRequestBody().readAllBytes();
        String path = exchange.getRequestURI().getRawPath();
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());

        String method;
        List<String> args;
        boolean absoluteUrl = false;
        String rest = null;
        for (String base : BASE_PATHS) {
            if (path.startsWith(base)) {
                rest = path.substring(base.length());
                break;
            }
        }
        if (rest == null && path.startsWith("/api/")) {
            absoluteUrl = true;
            List<String> segments = segments(path.substring("/api/".length()));
            method = path;
            args = Collections.emptyList();
            for (String[] route : ABSOLUTE_ROUTES) {
                List<String> ids = match(route[0], segments);
                if (ids != null) {
                    method = route[1];
                    args = ids;
                    break;
                }
            }
        } else {
            List<String> segments = segments(rest != null ? rest : path.substring(1));
            method = segments.isEmpty() ? "" : segments.get(0);
            args = segments.isEmpty() ? Collections.emptyList() : segments.subList(1, segments.size());
        }
        state.recordCall(method);

        String token = null;
        Account account = null;
        if (USER_ID_AUTH.contains(method)) {
            account = state.account(exchange.getRequestHeaders().getFirst("Authorization"));
            if (account == null) {
                return ApiReply.error(401, "Unknown user");
            }
        } else if (!NO_AUTH.contains(method)) {
            String authorization = exchange.getRequestHeaders().getFirst("Authorization");
            if (authorization == null || !authorization.startsWith("Bearer ")
                    || authorization.substring("Bearer ".length()).trim().isEmpty()) {
                return ApiReply.error(401, "Authorization header missing: sign in again");
            }
            token = authorization.substring("Bearer ".length()).trim();
            account = state.accountOfAuthToken(token);
            if (account == null) {
                // A Google ID token, checked as the real server checks Google's (GoogleTokens); a
                // not yet registered one only asks whether its e-mail is free.
                account = state.google.signIn(token);
            }
            if (account == null && !(method.equals("get_email_available") && GoogleTokens.email(token) != null)) {
                return ApiReply.error(401, "Invalid or expired token");
            }
        }

        ApiHandler handler = handlers.get(method);
        if (handler == null) {
            return ApiReply.error(404, method + " is not served by the stand-in yet");
        }
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        ApiRequest request = new ApiRequest(method, args, query, absoluteUrl,
                contentType == null ? "" : contentType, body, token, account);
        request.setHost(exchange.getRequestHeaders().getFirst("Host"));
        try {
            return handler.handle(request);
        } catch (JsonParseException e) {
            return ApiReply.error(400, "Request body is not JSON: " + e.getMessage());
        }
    }

    /**
     * The decoded, non-empty segments of a raw path.
     */
    private static List<String> segments(String rawPath) {
        List<String> segments = new ArrayList<>();
        for (String segment : rawPath.split("/")) {
            if (!segment.isEmpty()) {
                // A '+' in a path is literal; URLDecoder would make it a space.
                segments.add(URLDecoder.decode(segment.replace("+", "%2B"), StandardCharsets.UTF_8));
            }
        }
        return segments;
    }

    /**
     * The segments matched by the pattern's "*" parts, or null when the path does not match.
     */
    private static List<String> match(String pattern, List<String> segments) {
        String[] parts = pattern.split("/");
        if (parts.length != segments.size()) {
            return null;
        }
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < parts.length; i++) {
            if (parts[i].equals("*")) {
                ids.add(segments.get(i));
            } else if (!parts[i].equals(segments.get(i))) {
                return null;
            }
        }
        return ids;
    }

    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> query = new LinkedHashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                if (pair.isEmpty()) {
                    continue;
                }
                int eq = pair.indexOf('=');
                String name = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                query.put(URLDecoder.decode(name, StandardCharsets.UTF_8),
                        URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
        return query;
    }

    // ---- Seeding and reading, for tests and the start command ----

    /**
     * An auth token and a refresh token issued together, as the app stores them in its
     * preferences ("auth_token", "refresh_token").
     */
    public static final class Tokens {

        public final String authToken;
        public final String refreshToken;

        Tokens(String authToken, String refreshToken) {
            this.authToken = authToken;
            this.refreshToken = refreshToken;
        }
    }

    /**
     * Adds an account with a new numeric id ("1", "2", ...) and returns it.
     */
    public Account addAccount(String email, String username, String fullName, String password) {
        return state.addAccount(email, username, fullName, password);
    }

    public Account accountByEmail(String email) {
        return state.accountByEmail(email);
    }

    /**
     * Adds a workspace owned and administered by owner and returns it.
     */
    public Workspace addWorkspace(Account owner, String name) {
        return state.addWorkspace(owner, name);
    }

    /**
     * Makes the account a member (not an admin) of the workspace.
     */
    public void addMember(Workspace workspace, Account account) {
        synchronized (state) {
            workspace.members.add(account);
        }
    }

    /**
     * Gives a member (not the owner) the role "admin", "member", "workspace_manager" or "learner",
     * as assign_role does.
     */
    public void setRole(Workspace workspace, Account account, String role) {
        synchronized (state) {
            members.setRole(workspace, account, role);
        }
    }

    /**
     * Sets who may invite people to the workspace ("owners", "owners_and_admins" or "everyone"),
     * as set_workspace_permissions does.
     */
    public void setCanInvite(Workspace workspace, String canInvite) {
        synchronized (state) {
            workspace.setCanInvite(canInvite);
        }
    }

    /**
     * Puts the workspace in the enterprise of that id.
     */
    public void setEnterpriseId(Workspace workspace, String enterpriseId) {
        synchronized (state) {
            workspace.setEnterpriseId(enterpriseId);
        }
    }

    /**
     * The account's role in the workspace: "owner", "admin", "member", "workspace_manager" or
     * "learner".
     */
    public String role(Workspace workspace, Account account) {
        synchronized (state) {
            return members.role(workspace, account);
        }
    }

    /**
     * Whether the member is active in the workspace (not deactivated by activate_deactivate_user).
     */
    public boolean isActive(Workspace workspace, Account account) {
        synchronized (state) {
            return members.isActive(workspace, account);
        }
    }

    /**
     * Whether the account blocked the other (block_unblock_profile).
     */
    public boolean hasBlocked(Account account, Account other) {
        synchronized (state) {
            return members.blocked(account).contains(other);
        }
    }

    /**
     * The account blocks the other, as block_unblock_profile does.
     */
    public void block(Account account, Account other) {
        synchronized (state) {
            members.blocked(account).add(other);
        }
    }

    /**
     * The follower starts following the member in the workspace, as follow_unfollow does.
     */
    public void follow(Workspace workspace, Account follower, Account member) {
        synchronized (state) {
            members.following(workspace, follower).add(member);
        }
    }

    /**
     * Whether the follower follows the member in the workspace.
     */
    public boolean follows(Workspace workspace, Account follower, Account member) {
        synchronized (state) {
            return members.following(workspace, follower).contains(member);
        }
    }

    /**
     * The URL of the account's profile picture (profile), or "".
     */
    public String profilePicture(Account account) {
        synchronized (state) {
            return account.profilePic;
        }
    }

    /**
     * Whether the account marked the other as a favourite in the workspace (favorite_profiles).
     */
    public boolean hasFavourite(Workspace workspace, Account account, Account other) {
        synchronized (state) {
            return members.favourites(workspace, account).contains(other);
        }
    }

    /**
     * Gives the workspace its mandatory community, made by its first admin, as create_community
     * does; returns its id.
     */
    public String addMandatoryCommunity(Workspace workspace) {
        synchronized (state) {
            return state.addCommunity(workspace, workspace.admins.iterator().next(), workspace.getName(),
                    "mandatory", "admin", workspace.getInviteLink(), "", "").getId();
        }
    }

    /**
     * Makes an enterprise as the real server's back office does: owned by the account of
     * ownerEmail, with its first workspace (named as the enterprise) and that workspace's community.
     * While no account has the address, it is made when one signs up with it, and null is returned.
     */
    public Enterprise addEnterprise(String name, String ownerEmail, String logo) {
        synchronized (state) {
            return state.enterprises.add(name, ownerEmail, logo);
        }
    }

    /**
     * Adds a workspace of the enterprise, owned and administered by owner, and returns it.
     */
    public Workspace addWorkspace(Enterprise enterprise, Account owner, String name) {
        synchronized (state) {
            Workspace workspace = state.addWorkspace(owner, name);
            workspace.setEnterpriseId(enterprise.getId());
            return workspace;
        }
    }

    /**
     * The account's role in the enterprise ("enterprise_owner", "enterprise_admin",
     * "enterprise_member"), or null when it is not in it.
     */
    public String enterpriseRole(Enterprise enterprise, Account account) {
        synchronized (state) {
            return state.enterprises.role(enterprise, account);
        }
    }

    /**
     * The account's role in the workspace ("owner", "admin", "workspace_manager", "learner",
     * "member"), or null when it is not a member.
     */
    public String workspaceRole(Workspace workspace, Account account) {
        synchronized (state) {
            return state.enterprises.workspaceRole(workspace, account);
        }
    }

    /**
     * Whether the member is active in the enterprise's workspace (its edit_member can make it inactive).
     */
    public boolean isActiveInEnterprise(Workspace workspace, Account account) {
        synchronized (state) {
            return state.enterprises.isActive(workspace, account);
        }
    }

    /**
     * Stores an invitation from inviter to the address to join the workspace, as
     * invite_user_to_join_workspace does (without its mail).
     */
    public Invitation invite(Workspace workspace, Account inviter, String email) {
        return state.addInvitation(workspace, null, email, inviter);
    }

    /**
     * All invitations stored so far, oldest first.
     */
    public List<Invitation> invitations() {
        return state.invitations();
    }

    /**
     * All workspaces, in the order they were made.
     */
    public List<Workspace> workspaces() {
        return state.workspaces();
    }

    public boolean isMember(Workspace workspace, Account account) {
        return state.isMember(workspace, account);
    }

    /**
     * The members of the workspace's mandatory community (empty while it has none).
     */
    public List<Account> communityMembers(Workspace workspace) {
        synchronized (state) {
            Community community = state.community(workspace.getCommunityId());
            return community == null ? new ArrayList<>() : new ArrayList<>(community.members);
        }
    }

    /**
     * The account's verified addresses, the sign-up one first.
     */
    public List<String> emailsOf(Account account) {
        return state.emailsOf(account);
    }

    /**
     * The invitation link the stand-in mails for the workspace: to that e-mail address, or for
     * anyone when email is null.
     */
    public String invitationLink(Workspace workspace, String email) {
        return state.invitationLinks.link(workspace, email);
    }

    /**
     * The questions, answers and topics of the workspaces, to seed and read.
     */
    public QuestionStore questions() {
        return questions;
    }

    /**
     * The notifications recorded for the members (answers to their questions, comments on their
     * answers, questions asked to them).
     */
    public NotificationStore notifications() {
        return notifications;
    }

    /**
     * The e-mails and SMS the stand-in kept instead of sending, oldest first.
     */
    public List<Mail> mails() {
        return state.mails();
    }

    /**
     * Issues a new auth token and a new refresh token for the account.
     */
    public Tokens issueTokens(Account account) {
        return new Tokens(state.issueAuthToken(account), state.issueRefreshToken(account));
    }

    /**
     * Drops an auth token as if it had expired, so requests with it get 401. Returns whether it
     * was live.
     */
    public boolean expireAuthToken(String authToken) {
        return state.dropAuthToken(authToken);
    }

    public boolean isAuthTokenLive(String authToken) {
        return state.isAuthTokenLive(authToken);
    }

    public boolean isRefreshTokenLive(String refreshToken) {
        return state.isRefreshTokenLive(refreshToken);
    }

    /**
     * The method names requested so far, in order, each counted before its auth check; an
     * absolute address that names no method is recorded as its path.
     */
    public List<String> calls() {
        return state.calls();
    }

    /**
     * How many requests are being served now (the start waits for them to end).
     */
    public int inFlight() {
        return inFlight.get();
    }

    /**
     * How many requests named the method, e.g. callCount("reset_token").
     */
    public int callCount(String method) {
        return state.callCount(method);
    }

    // ---- Groups and assignments ----

    /**
     * Adds a group of the workspace made by creator, with these members too; returns its id.
     */
    public String addGroup(Workspace workspace, Account creator, String name, Account... others) {
        synchronized (state) {
            Community community = state.addCommunity(workspace, creator, name, "public", "all", "", "", "");
            community.members.addAll(Arrays.asList(others));
            return community.getId();
        }
    }

    /**
     * The names of the workspace's groups, oldest first.
     */
    public List<String> groupNames(Workspace workspace) {
        List<String> names = new ArrayList<>();
        state.communitiesOf(workspace).forEach(community -> names.add(community.getName()));
        return names;
    }

    /**
     * The e-mails of the group's members, null once it is deleted.
     */
    public List<String> groupMembers(String groupId) {
        synchronized (state) {
            Community community = state.community(groupId);
            return community == null ? null : community.members.stream().map(Account::getEmail).collect(java.util.stream.Collectors.toList());
        }
    }

    /**
     * Assigns the course to the users, starting at start (UTC "yyyy-MM-dd'T'HH:mm:ss'Z'").
     */
    public void assignCourse(String mapId, String start, Account... users) {
        for (Account user : users) {
            LearnMapStore.LearnMap map = learnMaps.map(mapId);
            assignments.assign(mapId, user, () -> learnMaps.addRun(map, user, map.name, start).id).startDate = start;
        }
    }

    /**
     * The course's assignments as "email start end" (the dates as stored, end "" when none).
     */
    public List<String> assignments(String mapId) {
        List<String> list = new ArrayList<>();
        for (AssignmentStore.Assignment assignment : assignments.of(mapId)) {
            list.add((assignment.user.getEmail() + " " + assignment.startDate + " " + assignment.endDate).trim());
        }
        return list;
    }

    /**
     * The e-mails of the users of the step's task in that checklist (blueprint), and its due date last.
     */
    public List<String> stepAssignees(String mapId, String checklistId, String stepId) {
        AssignmentStore.Task task = assignments.task(mapId, checklistId, stepId, false);
        List<String> list = new ArrayList<>();
        if (task != null) {
            task.users.forEach(user -> list.add(user.getEmail()));
            list.add(task.endDate);
        }
        return list;
    }

    // ---- Learning maps ----

    /**
     * Adds a learning map ("course" or "blueprint") of owner's to the workspace, published or a
     * draft, and returns its id.
     */
    public String addLearnMap(Workspace workspace, Account owner, String name, String type, boolean published) {
        LearnMapStore.LearnMap map = learnMaps.add(workspace.getId(), owner, name, type);
        map.published = published;
        return map.id;
    }

    /**
     * Appends a step of that type to the map and returns its id; a quiz step's content is its new
     * quiz's id.
     */
    public String addStep(String mapId, String name, String type) {
        return learnMaps.addStep(learnMaps.map(mapId), name, type, false).id;
    }

    /**
     * Adds a question to the quiz (a quiz step's content) with these options; the one equal to
     * answer is marked right.
     */
    public void addQuestion(String quizId, String question, String answer, String... options) {
        synchronized (learnMaps) {
            LearnMapStore.Question added = learnMaps.addQuestion(learnMaps.quiz(quizId));
            added.text = question;
            added.answer = answer;
            for (String option : options) {
                added.choices.add(new LearnMapStore.Choice(option, option.equals(answer)));
            }
        }
    }

    /**
     * Archives the learning map, as archive_collection does.
     */
    public void archiveLearnMap(String id) {
        synchronized (learnMaps) {
            learnMaps.map(id).archived = true;
        }
    }

    /**
     * The learning map with its steps as viewer sees it, or null when there is none with that id.
     */
    public ChecklistResponseModel.DataEditAnswerResponseModel.CollectionEditAnswerResponseModel learnMap(String id, Account viewer) {
        synchronized (learnMaps) {
            LearnMapStore.LearnMap map = learnMaps.map(id);
            return map == null ? null : LearnMapHandlers.view(map, viewer);
        }
    }

    /**
     * The learning maps of the workspace, newest first, as viewer sees them.
     */
    public List<ChecklistResponseModel.DataEditAnswerResponseModel.CollectionEditAnswerResponseModel> learnMaps(Workspace workspace, Account viewer) {
        List<ChecklistResponseModel.DataEditAnswerResponseModel.CollectionEditAnswerResponseModel> views = new ArrayList<>();
        synchronized (learnMaps) {
            for (LearnMapStore.LearnMap map : learnMaps.mapsOf(workspace.getId())) {
                views.add(LearnMapHandlers.view(map, viewer));
            }
        }
        return views;
    }

    /**
     * The quiz with that id (a quiz step's content): its questions in order and settings; null
     * when there is none.
     */
    public QuizQuestionsResponseModel.QuestionBean quiz(String quizId) {
        synchronized (learnMaps) {
            LearnMapStore.Quiz quiz = learnMaps.quiz(quizId);
            return quiz == null ? null : QuizHandlers.reply(quiz).getQuestion();
        }
    }

    /**
     * The bytes served at a URL the stand-in gave out for an upload, or null.
     */
    public byte[] file(String url) {
        String name = state.files.nameOf(url);
        return name == null ? null : state.files.get(name);
    }

    /**
     * Sets the share of right answers (0-100) the quiz needs, as update_settings does.
     */
    public void setPassPercentage(String quizId, double percentage) {
        synchronized (learnMaps) {
            learnMaps.quiz(quizId).percentage = percentage;
        }
    }

    /**
     * Starts a run (checklist) of the map for the account, as run_checklist does (and as a
     * course's assignment does for each assignee); returns its id.
     */
    public String startRun(String mapId, Account runner, String name) {
        synchronized (learnMaps) {
            return learnMaps.addRun(learnMaps.map(mapId), runner, name, "").id;
        }
    }

    /**
     * The runs of the map, oldest first, each as "name done/total", with " completed" when it is.
     */
    public List<String> runs(String mapId) {
        List<String> runs = new ArrayList<>();
        synchronized (learnMaps) {
            for (LearnMapStore.Run run : learnMaps.runsOf(learnMaps.map(mapId))) {
                runs.add(run.name + " " + run.completedTasks() + "/" + run.tasks.size() + (run.completed ? " completed" : ""));
            }
        }
        return runs;
    }
}
