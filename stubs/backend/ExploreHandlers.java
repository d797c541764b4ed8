// Part of the backend stand-in: an in-process HTTP server that stands in for the app's servers
// (BuildConfig.BASE_URL, BASE_URL_FB, BASE_URL_ENT and the absolute /api/... addresses). Not the
// real backend. This class serves the Explore tab's topics and answers.
package backend;

import com.dallalin.app.network.responseModel.CommonResponse;
import com.dallalin.app.network.responseModel.QuestionsResponseModel;
import com.dallalin.app.network.responseModel.QuestionsResponseModel.DataEditAnswerResponseModel.QuestionsEditAnswerResponseModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Explore: questions_list (the workspace's questions with their answers, searched, or only the
 * account's favourites), topic_questions (a topic's answered questions) and favorite_topics (a
 * toggle). Lists come PAGE_SIZE a page; 404 for an unknown workspace, 403 for one the account
 * has not joined.
 */
final class ExploreHandlers {

    private final BackendState state;
    private final QuestionStore store;

    ExploreHandlers(BackendState state, QuestionStore store) {
        this.state = state;
        this.store = store;
    }

    void register(Map<String, ApiHandler> handlers) {
        handlers.put("questions_list", this::questionsList);
        handlers.put("topic_questions", this::topicQuestions);
        handlers.put("favorite_topics", this::favouriteTopic);
    }

    /**
     * {workspace_id, community_id, flag, page, search_cont?}: the workspace's questions, newest
     * first (those of the group and those asked in none, when community_id is given); with
     * search_cont only those whose text, answers, keywords or topics hold it (case ignored); with
     * flag true only the account's favourites. Each with its answers.
     */
    private ApiReply questionsList(ApiRequest request) {
        String workspaceId = text(request.param("workspace_id"));
        ApiReply refused = QuestionHandlers.refused(state, workspaceId, request.account());
        if (refused != null) {
            return refused;
        }
        String communityId = text(request.param("community_id"));
        String search = text(request.param("search_cont")).toLowerCase(Locale.ROOT);
        boolean favourites = "true".equals(request.param("flag"));
        List<QuestionsEditAnswerResponseModel> found = new ArrayList<>();
        synchronized (store) {
            for (QuestionStore.Question question : store.questions(workspaceId)) {
                if (!communityId.isEmpty() && !question.communityId.isEmpty() && !question.communityId.equals(communityId)
                        || favourites && !question.favouredBy.contains(request.account())
                        || !searchable(question).contains(search)) {
                    continue;
                }
                found.add(QuestionHandlers.listed(question, request.account()));
            }
        }
        return page(found, request.param("page"));
    }

    /**
     * {workspace_id, topic_id, page}: the workspace's answered questions tagged with the topic,
     * newest first, each with its answers; 404 for a topic not in the workspace.
     */
    private ApiReply topicQuestions(ApiRequest request) {
        String workspaceId = text(request.param("workspace_id"));
        ApiReply refused = QuestionHandlers.refused(state, workspaceId, request.account());
        if (refused != null) {
            return refused;
        }
        List<QuestionsEditAnswerResponseModel> found = new ArrayList<>();
        synchronized (store) {
            QuestionStore.Topic topic = store.topic(text(request.param("topic_id")));
            if (topic == null || !topic.getWorkspaceId().equals(workspaceId)) {
                return ApiReply.error(404, "This topic no longer exists.");
            }
            for (QuestionStore.Question question : store.questions(workspaceId)) {
                if (question.topics.contains(topic) && !question.answers.isEmpty()) {
                    found.add(QuestionHandlers.listed(question, request.account()));
                }
            }
        }
        return page(found, request.param("page"));
    }

    /**
     * {workspace_id, topic_id}: the topic becomes one of the account's favourites ("Added to
     * favorite"), or stops being one ("Removed from favorite"); 404 for a topic not in the
     * workspace.
     */
    private ApiReply favouriteTopic(ApiRequest request) {
        String workspaceId = text(request.param("workspace_id"));
        ApiReply refused = QuestionHandlers.refused(state, workspaceId, request.account());
        if (refused != null) {
            return refused;
        }
        String message;
        synchronized (store) {
            QuestionStore.Topic topic = store.topic(text(request.param("topic_id")));
            if (topic == null || !topic.getWorkspaceId().equals(workspaceId)) {
                return ApiReply.error(404, "This topic no longer exists.");
            }
            message = topic.favouredBy.remove(request.account()) ? "Removed from favorite"
                    : topic.favouredBy.add(request.account()) ? "Added to favorite" : "";
        }
        CommonResponse reply = new CommonResponse();
        reply.setStatus(200);
        reply.setMessage(message);
        return ApiReply.ok(reply);
    }

    /**
     * The question's text, answers, keywords and topic names, in lower case, for a search.
     */
    private static String searchable(QuestionStore.Question question) {
        StringBuilder text = new StringBuilder(question.text);
        for (QuestionStore.Answer answer : question.answers) {
            text.append('\n').append(answer.text).append('\n').append(String.join("\n", answer.keywords));
        }
        text.append('\n').append(String.join("\n", question.keywords));
        for (QuestionStore.Topic topic : question.topics) {
            text.append('\n').append(topic.getName());
        }
        return text.toString().toLowerCase(Locale.ROOT);
    }

    /**
     * 200 with status 200 and data {questions, currentPage, totalPages}: that page of the rows.
     */
    private static ApiReply page(List<QuestionsEditAnswerResponseModel> rows, String pageParam) {
        int page = MemberStore.pageOf(pageParam);
        QuestionsResponseModel.DataEditAnswerResponseModel data = new QuestionsResponseModel.DataEditAnswerResponseModel();
        data.setQuestions(MemberStore.page(rows, page));
        data.setCurrentPage(page);
        data.setTotalPages(MemberStore.pages(rows));
        QuestionsResponseModel reply = new QuestionsResponseModel();
        reply.setStatus(200);
        reply.setData(data);
        return ApiReply.ok(reply);
    }

    private static String text(String value) {
        return value == null ? "" : value.trim();
    }
}
