// Part of the backend stand-in: an in-process HTTP server that stands in for the app's servers
// (BuildConfig.BASE_URL, BASE_URL_FB, BASE_URL_ENT and the absolute /api/... addresses). Not the
// real backend. This class serves the steps (items) of learning maps and the media of their video
// and image steps.
package backend;

import static backend.LearnMapHandlers.GSON;
import static backend.LearnMapHandlers.Refused;
import static backend.LearnMapHandlers.blank;
import static backend.LearnMapHandlers.editable;
import static backend.LearnMapHandlers.guard;
import static backend.LearnMapHandlers.item;
import static backend.LearnMapHandlers.visible;

import com.dallalin.app.network.model.SortStepModel;
import com.dallalin.app.network.model.StepsModel;
import com.dallalin.app.network.responseModel.CreateItemResponse;
import com.dallalin.app.network.responseModel.CreateStepsResponseModel;
import com.dallalin.app.network.responseModel.DeleteUserResponseModel;
import com.dallalin.app.network.responseModel.DuplicateStepResponseModel;
import com.dallalin.app.network.responseModel.SortStepsResponseModel;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * create_item, update_item, delete_items, sort_steps and get_item_detail (the steps); create_step,
 * update_step (the multipart upload of a step's file and thumbnail), duplicate_step and
 * delete_step (the media record of a video or image step). Uploaded files are kept in the FileStore
 * and their URLs given in the step's mediaDownloadURL and mediaThumbURL (and, for an image, its
 * content; a video's content is the HLS playlist the FileStore streams it with).
 */
final class StepHandlers {

    static final List<String> TYPES = Arrays.asList("editor", "web_content", "quiz", "video", "image");

    private final BackendState state;
    private final LearnMapStore store;
    private final FileStore files;

    StepHandlers(BackendState state, LearnMapStore store, FileStore files) {
        this.state = state;
        this.store = store;
        this.files = files;
    }

    void register(Map<String, ApiHandler> handlers) {
        handlers.put("create_item", guard(this::createItem));
        handlers.put("update_item", guard(this::updateItem));
        handlers.put("delete_items", guard(this::deleteItems));
        handlers.put("sort_steps", guard(this::sortSteps));
        handlers.put("get_item_detail", guard(this::itemDetail));
        handlers.put("create_step", guard(this::createStep));
        handlers.put("update_step", guard(this::updateStep));
        handlers.put("duplicate_step", guard(this::duplicateStep));
        handlers.put("delete_step", guard(this::deleteStep));
    }

    private static StepsModel reply(LearnMapStore.Step step) {
        StepsModel reply = blank(StepsModel.class);
        reply.setData(step == null ? null : item(step));
        return reply;
    }

    private static String checkedType(String type) {
        if (!TYPES.contains(type)) {
            throw new Refused(400, "Unknown step type: " + type);
        }
        return type;
    }

    private static LearnMapStore.Step step(LearnMapStore.LearnMap map, String stepId) {
        LearnMapStore.Step step = map.step(stepId);
        if (step == null) {
            throw new Refused(404, "This step no longer exists.");
        }
        return step;
    }

    /**
     * /{mapId} {name, type, header, content, mediaDownloadURL, mediaThumbURL}: appends a step
     * after the last; a quiz step's content is a new quiz's id.
     */
    private ApiReply createItem(ApiRequest request) {
        CreateItemResponse body = GSON.fromJson(request.json(), CreateItemResponse.class);
        synchronized (store) {
            LearnMapStore.LearnMap map = editable(state, store, request.arg(0), request.account());
            String name = body.getName() == null ? "" : body.getName().trim();
            if (name.isEmpty()) {
                return ApiReply.error(400, "A step needs a name.");
            }
            LearnMapStore.Step step = store.addStep(map, name, checkedType(body.getType()),
                    Boolean.TRUE.equals(body.getHeader()));
            if (!"quiz".equals(step.type) && body.getContent() != null) {
                step.content = body.getContent();
            }
            if (body.getMediaDownloadURL() != null) {
                step.mediaDownloadURL = body.getMediaDownloadURL();
            }
            if (body.getMediaThumbURL() != null) {
                step.mediaThumbURL = body.getMediaThumbURL();
            }
            return ApiReply.ok(reply(step));
        }
    }

    /**
     * /{mapId}/{stepId} {name?, type?, index?, header?, content?, mediaDownloadURL?,
     * mediaThumbURL?}: stores what is sent; 400 for an empty name.
     */
    private ApiReply updateItem(ApiRequest request) {
        CreateItemResponse body = GSON.fromJson(request.json(), CreateItemResponse.class);
        synchronized (store) {
            LearnMapStore.Step step = step(editable(state, store, request.arg(0), request.account()), request.arg(1));
            if (body.getName() != null && body.getName().trim().isEmpty()) {
                return ApiReply.error(400, "A step needs a name.");
            }
            if (body.getName() != null) {
                step.name = body.getName().trim();
            }
            if (body.getType() != null) {
                step.type = checkedType(body.getType());
            }
            if (body.getIndex() != null) {
                step.index = body.getIndex();
            }
            if (body.getHeader() != null) {
                step.header = body.getHeader();
            }
            if (body.getContent() != null) {
                step.content = body.getContent();
            }
            if (body.getMediaDownloadURL() != null) {
                step.mediaDownloadURL = body.getMediaDownloadURL();
            }
            if (body.getMediaThumbURL() != null) {
                step.mediaThumbURL = body.getMediaThumbURL();
            }
            return ApiReply.ok(reply(step));
        }
    }

    /**
     * /{mapId} {itemIds, type}: removes the steps (404 if one is unknown, removing none) and
     * numbers the rest 1, 2, ... in their order.
     */
    private ApiReply deleteItems(ApiRequest request) {
        CreateItemResponse body = GSON.fromJson(request.json(), CreateItemResponse.class);
        synchronized (store) {
            LearnMapStore.LearnMap map = editable(state, store, request.arg(0), request.account());
            if (body.getItemIds() == null || body.getItemIds().isEmpty()) {
                return ApiReply.error(400, "No step was chosen.");
            }
            for (String id : body.getItemIds()) {
                step(map, id);
            }
            List<LearnMapStore.Step> ordered = map.orderedSteps();
            ordered.removeIf(step -> body.getItemIds().contains(step.id));
            map.steps.retainAll(ordered);
            for (int i = 0; i < ordered.size(); i++) {
                ordered.get(i).index = i + 1;
            }
            return ApiReply.ok(reply(null));
        }
    }

    /**
     * /{mapId} {itemList: [{id, index}]}: gives each step its new index; 400 (changing none) when
     * a step is not in the map.
     */
    private ApiReply sortSteps(ApiRequest request) {
        SortStepModel body = GSON.fromJson(request.json(), SortStepModel.class);
        synchronized (store) {
            LearnMapStore.LearnMap map = editable(state, store, request.arg(0), request.account());
            if (body.getItemList() == null) {
                return ApiReply.error(400, "itemList is required");
            }
            for (SortStepModel.item entry : body.getItemList()) {
                if (map.step(entry.getId()) == null) {
                    return ApiReply.error(400, "A step in the new order is not in this learning map.");
                }
            }
            for (SortStepModel.item entry : body.getItemList()) {
                map.step(entry.getId()).index = entry.getIndex();
            }
        }
        return ApiReply.ok(new SortStepsResponseModel());
    }

    /**
     * /api/collections/{mapId}/items/{stepId}: the step.
     */
    private ApiReply itemDetail(ApiRequest request) {
        synchronized (store) {
            return ApiReply.ok(reply(step(visible(state, store, request.arg(0), request.account()), request.arg(1))));
        }
    }

    /**
     * {step_id, dallalin_id, step_type, ...}: opens the media record of a video or image step
     * (kept if it has one, as after duplicate_step).
     */
    private ApiReply createStep(ApiRequest request) {
        synchronized (store) {
            LearnMapStore.LearnMap map = editable(state, store, request.param("dallalin_id"), request.account());
            LearnMapStore.Step step = step(map, request.param("step_id"));
            String type = request.param("step_type");
            if (!"video".equals(type) && !"image".equals(type)) {
                return ApiReply.error(400, "Only video and image steps have media.");
            }
            if (store.media(step.id) == null) {
                store.putMedia(step.id, new LearnMapStore.Media(map.id, type));
            }
        }
        return ApiReply.ok(new CreateStepsResponseModel());
    }

    /**
     * Multipart {step_id, workspace_id, dallalin_id, community_id, step_type, refresh_token,
     * s3_url, object (file), thumbnail (file)}, authorised by the user id the upload service sends
     * as its Authorization header: stores the files and gives the step their URLs; a link in
     * s3_url with no file becomes a video step's content. 400 when neither is sent.
     */
    private ApiReply updateStep(ApiRequest request) {
        FormData form = new FormData(request);
        synchronized (store) {
            LearnMapStore.LearnMap map = editable(state, store, form.text("dallalin_id"), request.account());
            LearnMapStore.Step step = step(map, form.text("step_id"));
            String type = form.text("step_type");
            if (!"video".equals(type) && !"image".equals(type)) {
                return ApiReply.error(400, "Only video and image steps have media.");
            }
            String link = form.text("s3_url");
            if (form.file("object") == null && (link.isEmpty() || !"video".equals(type))) {
                return ApiReply.error(400, "No file was uploaded.");
            }
            LearnMapStore.Media media = store.media(step.id);
            if (media == null) {
                media = new LearnMapStore.Media(map.id, type);
                store.putMedia(step.id, media);
            }
            files.remove(media.objectFile);
            files.remove(media.thumbnailFile);
            media.objectFile = form.file("object") != null ? files.put(form.file("object").fileName, form.file("object").bytes) : null;
            media.thumbnailFile = form.file("thumbnail") != null ? files.put(form.file("thumbnail").fileName, form.file("thumbnail").bytes) : null;
            if (media.objectFile == null) {
                step.content = link;
            }
            apply(files, step, media);
        }
        return ApiReply.ok(new CreateStepsResponseModel());
    }

    /**
     * Gives the step the URLs of its media's files: the object as mediaDownloadURL (and an
     * image's content; a video's content is its stream, "" for a file that can't be streamed), the
     * thumbnail as mediaThumbURL.
     */
    static void apply(FileStore files, LearnMapStore.Step step, LearnMapStore.Media media) {
        step.mediaDownloadURL = media.objectFile == null ? "" : files.url(media.objectFile);
        step.mediaThumbURL = media.thumbnailFile == null ? "" : files.url(media.thumbnailFile);
        if ("image".equals(media.type) && media.objectFile != null) {
            step.content = step.mediaDownloadURL;
        } else if ("video".equals(media.type) && media.objectFile != null) {
            String stream = files.stream(media.objectFile);
            step.content = stream == null ? "" : files.url(stream);
        }
    }

    /**
     * {workspace_id, step_id, step_duplicate_id}: the new step (a duplicate of the other) gets a
     * copy of the other's media.
     */
    private ApiReply duplicateStep(ApiRequest request) {
        synchronized (store) {
            LearnMapStore.LearnMap sourceMap = store.mapOfStep(request.param("step_duplicate_id"));
            LearnMapStore.LearnMap map = store.mapOfStep(request.param("step_id"));
            if (sourceMap == null || map == null) {
                return ApiReply.error(404, "This step no longer exists.");
            }
            visible(state, store, sourceMap.id, request.account());
            editable(state, store, map.id, request.account());
            LearnMapStore.Step source = sourceMap.step(request.param("step_duplicate_id"));
            LearnMapStore.Step step = map.step(request.param("step_id"));
            LearnMapStore.Media media = store.media(source.id);
            step.content = source.content;
            if (media == null) {
                step.mediaDownloadURL = source.mediaDownloadURL;
                step.mediaThumbURL = source.mediaThumbURL;
            } else {
                LearnMapStore.Media copy = new LearnMapStore.Media(map.id, media.type);
                copy.objectFile = files.copy(media.objectFile);
                copy.thumbnailFile = files.copy(media.thumbnailFile);
                store.putMedia(step.id, copy);
                apply(files, step, copy);
            }
        }
        return ApiReply.ok(new DuplicateStepResponseModel());
    }

    /**
     * {step_id, workspace_id}: drops the media record of a (deleted) step with its files; 404 when
     * it has none.
     */
    private ApiReply deleteStep(ApiRequest request) {
        synchronized (store) {
            LearnMapStore.Media media = store.media(request.param("step_id"));
            if (media == null) {
                return ApiReply.error(404, "This step has no media.");
            }
            editable(state, store, media.mapId, request.account());
            store.removeMedia(request.param("step_id"));
            files.remove(media.objectFile);
            files.remove(media.thumbnailFile);
        }
        return ApiReply.ok(new DeleteUserResponseModel());
    }
}
