// Part of the backend stand-in: an in-process HTTP server that stands in for the app's servers
// (BuildConfig.BASE_URL, BASE_URL_FB, BASE_URL_ENT and the absolute /api/... addresses). Not the
// real backend. This class serves the learning maps themselves: lists, create, edit, publish,
// archive, delete, favourites, the map with its steps, and duplication.
package backend;

import com.dallalin.app.network.model.CompleteTaskModel;
import com.dallalin.app.network.model.UpdateCollectionModel;
import com.dallalin.app.network.responseModel.ArchiveCollectionResponse;
import com.dallalin.app.network.responseModel.ChecklistResponseModel;
import com.dallalin.app.network.responseModel.CreateDallalinResponse;
import com.dallalin.app.network.responseModel.DallaLinListResponseModel;
import com.dallalin.app.network.responseModel.DallalinDataModel;
import com.dallalin.app.network.responseModel.DeleteCollectionResponse;
import com.dallalin.app.network.responseModel.DuplicateLMResponseModel;
import com.dallalin.app.network.responseModel.ItemsResponseModel;
import com.dallalin.app.network.responseModel.setLMFavoriteResponseModel;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

/**
 * get_dallalin_list (published maps, or the user's drafts), get_favorite_list, get_archived_list,
 * set_favorite_LM, create_dallalin, update_collection (name, description, published),
 * archive_collection, delete_collection, get_checklist and duplicate_collection. A member of a map's workspace may see it; its owner or a workspace admin may
 * change it.
 */
final class LearnMapHandlers {

    /**
     * Maps in one page of a list.
     */
    static final int PAGE = 10;
    static final Gson GSON = new Gson();

    private final BackendState state;
    private final LearnMapStore store;
    private final FileStore files;

    LearnMapHandlers(BackendState state, LearnMapStore store, FileStore files) {
        this.state = state;
        this.store = store;
        this.files = files;
    }

    void register(Map<String, ApiHandler> handlers) {
        handlers.put("get_dallalin_list", guard(this::dallalinList));
        handlers.put("get_favorite_list", guard(this::favoriteList));
        handlers.put("get_archived_list", guard(this::archivedList));
        handlers.put("set_favorite_LM", guard(this::setFavorite));
        handlers.put("create_dallalin", guard(this::create));
        handlers.put("update_collection", guard(this::update));
        handlers.put("archive_collection", guard(this::archive));
        handlers.put("delete_collection", guard(this::delete));
        handlers.put("get_checklist", guard(this::checklist));
        handlers.put("duplicate_collection", guard(this::duplicate));
    }

    // ---- Access, shared with StepHandlers and QuizHandlers ----

    /**
     * A refused request: its reply.
     */
    static final class Refused extends RuntimeException {
        final ApiReply reply;

        Refused(int status, String message) {
            super(message, null, false, false);
            reply = ApiReply.error(status, message);
        }
    }

    /**
     * Answers a Refused with its reply.
     */
    static ApiHandler guard(ApiHandler handler) {
        return request -> {
            try {
                return handler.handle(request);
            } catch (Refused refused) {
                return refused.reply;
            }
        };
    }

    /**
     * The workspace, if the account is a member: else 404 or 403.
     */
    static Workspace memberOf(BackendState state, String workspaceId, Account account) {
        Workspace workspace = state.workspace(workspaceId);
        if (workspace == null) {
            throw new Refused(404, "This workspace does not exist.");
        }
        if (!state.isMember(workspace, account)) {
            throw new Refused(403, "You are not a member of this workspace.");
        }
        return workspace;
    }

    /**
     * The map, if the account may see it (a member of its workspace): else 404 or 403.
     */
    static LearnMapStore.LearnMap visible(BackendState state, LearnMapStore store, String mapId, Account account) {
        LearnMapStore.LearnMap map = store.map(mapId);
        if (map == null) {
            throw new Refused(404, "This learning map no longer exists.");
        }
        memberOf(state, map.workspaceId, account);
        return map;
    }

    /**
     * The map, if the account may change it (its owner or a workspace admin): else 404 or 403.
     */
    static LearnMapStore.LearnMap editable(BackendState state, LearnMapStore store, String mapId, Account account) {
        LearnMapStore.LearnMap map = visible(state, store, mapId, account);
        if (map.owner != account && !state.isAdmin(state.workspace(map.workspaceId), account)) {
            throw new Refused(403, "Only the owner of this learning map or a workspace admin can change it.");
        }
        return map;
    }

    /**
     * An instance of a reply model that has no public constructor, to be filled by its setters.
     */
    static <T> T blank(Class<T> type) {
        return GSON.fromJson("{}", type);
    }

    static ItemsResponseModel item(LearnMapStore.Step step) {
        ItemsResponseModel item = blank(ItemsResponseModel.class);
        item.setId(step.id);
        item.setName(step.name);
        item.setType(step.type);
        item.setContent(step.content);
        item.setIndex(step.index);
        item.setIsHeader(step.header);
        item.setMediaDownloadURL(step.mediaDownloadURL);
        item.setMediaThumbURL(step.mediaThumbURL);
        return item;
    }

    // ---- Lists ----

    /**
     * /{workspaceId} {published, search | next}: published maps of the workspace, or (published
     * false) the user's own drafts; archived maps are in neither.
     */
    private ApiReply dallalinList(ApiRequest request) {
        DallalinDataModel body = GSON.fromJson(request.json(), DallalinDataModel.class);
        boolean published = body.getPublished() == null || body.getPublished();
        Account account = request.account();
        return list(request, body, map -> !map.archived
                && (published ? map.published : !map.published && map.owner == account));
    }

    /**
     * /{workspaceId} {search | next}: the maps the user favours that they can open (published, or
     * their own), not archived.
     */
    private ApiReply favoriteList(ApiRequest request) {
        Account account = request.account();
        return list(request, GSON.fromJson(request.json(), DallalinDataModel.class), map -> !map.archived
                && map.favouredBy.contains(account) && (map.published || map.owner == account));
    }

    /**
     * /{workspaceId} {search | next}: archived maps the user owns, or all of them for an admin.
     */
    private ApiReply archivedList(ApiRequest request) {
        Account account = request.account();
        boolean admin = state.isAdmin(memberOf(state, request.arg(0), account), account);
        return list(request, GSON.fromJson(request.json(), DallalinDataModel.class),
                map -> map.archived && (admin || map.owner == account));
    }

    /**
     * One page (PAGE maps, newest first) of the workspace's maps that pass the filter and whose
     * name holds the search text (case ignored); next is the offset of the page after it, or ""
     * after the last.
     */
    private ApiReply list(ApiRequest request, DallalinDataModel body, Predicate<LearnMapStore.LearnMap> filter) {
        Account account = request.account();
        memberOf(state, request.arg(0), account);
        String search = body.getSearch() == null ? "" : body.getSearch().trim().toLowerCase();
        int offset = 0;
        if (body.getSearch() == null && body.getNext() != null && body.getNext().matches("\\d+")) {
            offset = Integer.parseInt(body.getNext());
        }
        List<DallaLinListResponseModel.DataEditAnswerResponseModel.CollectionsEditAnswerResponseModel> rows = new ArrayList<>();
        int matched = 0;
        synchronized (store) {
            for (LearnMapStore.LearnMap map : store.mapsOf(request.arg(0))) {
                if (!filter.test(map) || !map.name.toLowerCase().contains(search)) {
                    continue;
                }
                if (matched >= offset && matched < offset + PAGE) {
                    rows.add(row(map, account));
                }
                matched++;
            }
        }
        DallaLinListResponseModel.DataEditAnswerResponseModel data = new DallaLinListResponseModel.DataEditAnswerResponseModel();
        data.setCollections(rows);
        data.setNext(matched > offset + PAGE ? String.valueOf(offset + PAGE) : "");
        DallaLinListResponseModel reply = new DallaLinListResponseModel();
        reply.setData(data);
        return ApiReply.ok(reply);
    }

    private static DallaLinListResponseModel.DataEditAnswerResponseModel.CollectionsEditAnswerResponseModel row(
            LearnMapStore.LearnMap map, Account account) {
        DallaLinListResponseModel.DataEditAnswerResponseModel.CollectionsEditAnswerResponseModel row =
                new DallaLinListResponseModel.DataEditAnswerResponseModel.CollectionsEditAnswerResponseModel();
        row.setId(map.id);
        row.setName(map.name);
        row.setType(map.type);
        row.setPublished(map.published);
        row.setIsDeleted(map.archived);
        row.setIsFavorite(map.favouredBy.contains(account));
        row.setUserId(map.owner.getId());
        DallaLinListResponseModel.DataEditAnswerResponseModel.CollectionsEditAnswerResponseModel.UserInfoEditAnswerResponseModel owner =
                new DallaLinListResponseModel.DataEditAnswerResponseModel.CollectionsEditAnswerResponseModel.UserInfoEditAnswerResponseModel();
        owner.setName(map.owner.getFullName());
        row.setUserInfo(owner);
        row.setItemCount(map.steps.size());
        return row;
    }

    /**
     * /{mapId} {workspaceId}: the user favours the map, or no longer does.
     */
    private ApiReply setFavorite(ApiRequest request) {
        synchronized (store) {
            LearnMapStore.LearnMap map = visible(state, store, request.arg(0), request.account());
            if (!map.favouredBy.remove(request.account())) {
                map.favouredBy.add(request.account());
            }
        }
        return ApiReply.ok(new setLMFavoriteResponseModel());
    }

    // ---- Create and change ----

    /**
     * {workspaceId, name, type}: 400 for a name outside 3-50 characters or a type other than
     * course or blueprint; otherwise a new unpublished map of the user's, with no steps yet.
     */
    private ApiReply create(ApiRequest request) {
        String workspaceId = request.param("workspaceId");
        memberOf(state, workspaceId, request.account());
        String name = checkedName(request.param("name"));
        String type = request.param("type");
        if (!"course".equals(type) && !"blueprint".equals(type)) {
            return ApiReply.error(400, "A learning map is a course or a checklist.");
        }
        return ApiReply.ok(collection(store.add(workspaceId, request.account(), name, type)));
    }

    private static String checkedName(String name) {
        String trimmed = name == null ? "" : name.trim();
        if (trimmed.length() < 3 || trimmed.length() > 50) {
            throw new Refused(400, "DallaLin name characters must be between 3 to 50");
        }
        return trimmed;
    }

    private static CreateDallalinResponse collection(LearnMapStore.LearnMap map) {
        CreateDallalinResponse.DataEditAnswerResponseModel data = blank(CreateDallalinResponse.DataEditAnswerResponseModel.class);
        data.setId(map.id);
        data.setName(map.name);
        data.setDescription(map.description);
        data.setType(map.type);
        CreateDallalinResponse reply = new CreateDallalinResponse();
        reply.setData(data);
        return reply;
    }

    /**
     * /{mapId} {name?, description?, published?}: stores what is sent; 400 for a name outside 3-50
     * characters, or for publishing an archived map.
     */
    private ApiReply update(ApiRequest request) {
        UpdateCollectionModel body = GSON.fromJson(request.json(), UpdateCollectionModel.class);
        synchronized (store) {
            LearnMapStore.LearnMap map = editable(state, store, request.arg(0), request.account());
            String name = body.getName() == null ? map.name : checkedName(body.getName());
            if (Boolean.TRUE.equals(body.getPublished()) && map.archived) {
                return ApiReply.error(400, "An archived learning map cannot be published. Unarchive it first.");
            }
            map.name = name;
            if (body.getDescription() != null) {
                map.description = body.getDescription().trim();
            }
            if (body.getPublished() != null) {
                map.published = body.getPublished();
            }
            return ApiReply.ok(collection(map));
        }
    }

    /**
     * {collectionIds, workspaceId}: archives each map, or takes it out of the archive.
     */
    private ApiReply archive(ApiRequest request) {
        synchronized (store) {
            for (LearnMapStore.LearnMap map : editableMaps(request)) {
                map.archived = !map.archived;
            }
        }
        return ApiReply.ok(new ArchiveCollectionResponse());
    }

    /**
     * {collectionIds, workspaceId}: deletes each map with its quizzes and uploaded media.
     */
    private ApiReply delete(ApiRequest request) {
        synchronized (store) {
            for (LearnMapStore.LearnMap map : editableMaps(request)) {
                for (String file : store.remove(map)) {
                    files.remove(file);
                }
            }
        }
        return ApiReply.ok(new DeleteCollectionResponse());
    }

    /**
     * The maps named by a CompleteTaskModel body, all of which the user may change (else the
     * request is refused before any is changed).
     */
    private List<LearnMapStore.LearnMap> editableMaps(ApiRequest request) {
        CompleteTaskModel body = GSON.fromJson(request.json(), CompleteTaskModel.class);
        List<String> ids = body.getCollectionIds() == null ? Collections.emptyList() : body.getCollectionIds();
        if (ids.isEmpty()) {
            throw new Refused(400, "No learning map was chosen.");
        }
        List<LearnMapStore.LearnMap> maps = new ArrayList<>();
        for (String id : ids) {
            maps.add(editable(state, store, id, request.account()));
        }
        return maps;
    }

    /**
     * /api/collections/{mapId}?workspaceId=: the map with its steps in order, as its owner or a
     * member sees it.
     */
    private ApiReply checklist(ApiRequest request) {
        ChecklistResponseModel.DataEditAnswerResponseModel data = new ChecklistResponseModel.DataEditAnswerResponseModel();
        synchronized (store) {
            data.setCollection(view(visible(state, store, request.arg(0), request.account()), request.account()));
        }
        ChecklistResponseModel reply = new ChecklistResponseModel();
        reply.setData(data);
        return ApiReply.ok(reply);
    }

    /**
     * The map with its steps in order, as the viewer sees it (isFavorite is theirs).
     */
    static ChecklistResponseModel.DataEditAnswerResponseModel.CollectionEditAnswerResponseModel view(
            LearnMapStore.LearnMap map, Account viewer) {
        ChecklistResponseModel.DataEditAnswerResponseModel.CollectionEditAnswerResponseModel collection =
                new ChecklistResponseModel.DataEditAnswerResponseModel.CollectionEditAnswerResponseModel();
        collection.setId(map.id);
        collection.setName(map.name);
        collection.setDescription(map.description);
        collection.setType(map.type);
        collection.setUserId(map.owner.getId());
        collection.setItemCount(map.steps.size());
        List<ItemsResponseModel> items = new ArrayList<>();
        for (LearnMapStore.Step step : map.orderedSteps()) {
            items.add(item(step));
        }
        collection.setItems(items);
        collection.setIsPublished(map.published);
        collection.setIsDeleted(map.archived);
        collection.setIsFavorite(map.favouredBy.contains(viewer));
        return collection;
    }

    /**
     * {workspaceId, collectionId, refreshToken}: copies a map the user can see into a workspace
     * they are a member of, as a new unpublished map of theirs with copies of its steps, quizzes
     * and media.
     */
    private ApiReply duplicate(ApiRequest request) {
        String workspaceId = request.param("workspaceId");
        memberOf(state, workspaceId, request.account());
        LearnMapStore.LearnMap copy;
        synchronized (store) {
            LearnMapStore.LearnMap map = visible(state, store, request.param("collectionId"), request.account());
            copy = store.add(workspaceId, request.account(), map.name, map.type);
            copy.description = map.description;
            for (LearnMapStore.Step step : map.orderedSteps()) {
                LearnMapStore.Step stepCopy = store.addStep(copy, step.name, step.type, step.header);
                stepCopy.mediaDownloadURL = step.mediaDownloadURL;
                stepCopy.mediaThumbURL = step.mediaThumbURL;
                LearnMapStore.Quiz quiz = store.quiz(step.content);
                LearnMapStore.Quiz quizCopy = store.quiz(stepCopy.content);
                if ("quiz".equals(step.type) && quiz != null) {
                    quizCopy.percentage = quiz.percentage;
                    for (LearnMapStore.Question question : quiz.questions) {
                        LearnMapStore.Question questionCopy = store.addQuestion(quizCopy);
                        questionCopy.text = question.text;
                        questionCopy.answer = question.answer;
                        questionCopy.index = question.index;
                        questionCopy.choices.addAll(question.choices);
                    }
                } else {
                    stepCopy.content = step.content;
                }
                LearnMapStore.Media media = store.media(step.id);
                if (media != null) {
                    LearnMapStore.Media mediaCopy = new LearnMapStore.Media(copy.id, media.type);
                    mediaCopy.objectFile = files.copy(media.objectFile);
                    mediaCopy.thumbnailFile = files.copy(media.thumbnailFile);
                    StepHandlers.apply(files, stepCopy, mediaCopy);
                    store.putMedia(stepCopy.id, mediaCopy);
                }
            }
        }
        DuplicateLMResponseModel.DataEditAnswerResponseModel data = new DuplicateLMResponseModel.DataEditAnswerResponseModel();
        data.setName(copy.name);
        DuplicateLMResponseModel reply = new DuplicateLMResponseModel();
        reply.setData(data);
        return ApiReply.ok(reply);
    }
}
