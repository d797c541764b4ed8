// Part of the backend stand-in: an in-process HTTP server that stands in for the app's servers
// (BuildConfig.BASE_URL, BASE_URL_FB, BASE_URL_ENT and the absolute /api/... addresses). Not the
// real backend. This class serves asking questions, answering them and the topics.
package backend;

import com.dallalin.app.network.model.LearnmapsEditAnswerResponseModel;
import com.dallalin.app.network.model.QuestionsEntity;
import com.dallalin.app.network.model.TopicsEntity;
import com.dallalin.app.network.responseModel.AddQuestionWithAnswerResponseModel;
import com.dallalin.app.network.responseModel.AddQuestionWithAnswerResponseModel.DataEditAnswerResponseModel;
import com.dallalin.app.network.responseModel.AddQuestionWithAnswerResponseModel.DataEditAnswerResponseModel.AttributesEditAnswerResponseModel;
import com.dallalin.app.network.responseModel.AddQuestionWithAnswerResponseModel.DataEditAnswerResponseModel.AttributesEditAnswerResponseModel.AnswersEditAnswerResponseModel;
import com.dallalin.app.network.responseModel.AnswerBean;
import com.dallalin.app.network.responseModel.CommonResponse;
import com.dallalin.app.network.responseModel.EditAnswerResponseModel;
import com.dallalin.app.network.responseModel.MessageDataResponseModel;
import com.dallalin.app.network.responseModel.QuestionsResponseModel;
import com.dallalin.app.network.responseModel.QuestionsResponseModel.DataEditAnswerResponseModel.QuestionsEditAnswerResponseModel;
import com.dallalin.app.network.responseModel.TopicsListResponseModel;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Questions and answers: ask_questions_list (the workspace's questions, or those like a text being
 * typed), ask_question, add_question_with_answer, answer_a_question and edit_answer (multipart,
 * with a video and its thumbnail stored and served under /files/, an MP4 video streamed); topics: workspace_topics and create_topic.
 * Every method answers 404 for an unknown workspace and 403 for one the account has not joined.
 */
final class QuestionHandlers {

    /** Questions and topics per page of a list. */
    static final int PAGE_SIZE = 10;

    /** Words too common to make two questions alike. */
    private static final Set<String> COMMON_WORDS = new LinkedHashSet<>(Arrays.asList(
            "the", "and", "for", "are", "was", "what", "how", "who", "why", "when", "where", "which",
            "with", "does", "this", "that", "you", "your", "can", "our", "there", "about"));

    private final BackendState state;
    private final QuestionStore store;
    private final NotificationStore notifications;

    QuestionHandlers(BackendState state, QuestionStore store, NotificationStore notifications) {
        this.state = state;
        this.store = store;
        this.notifications = notifications;
    }

    void register(Map<String, ApiHandler> handlers) {
        handlers.put("ask_questions_list", this::askQuestionsList);
        handlers.put("ask_question", this::askQuestion);
        handlers.put("add_question_with_answer", this::addQuestionWithAnswer);
        handlers.put("answer_a_question", this::answerAQuestion);
        handlers.put("edit_answer", this::editAnswer);
        handlers.put("workspace_topics", this::workspaceTopics);
        handlers.put("create_topic", this::createTopic);
    }

    /**
     * {workspace_id, community_id, page, search_cont?}: one page of the workspace's questions
     * (those of the group and those asked in none, when community_id is given), each with its
     * answers. With search_cont, only questions sharing a word with it (a word being typed matches
     * the words it starts), the most alike first; otherwise the newest first.
     */
    private ApiReply askQuestionsList(ApiRequest request) {
        String workspaceId = text(request.param("workspace_id"));
        ApiReply refused = refused(state, workspaceId, request.account());
        if (refused != null) {
            return refused;
        }
        String communityId = text(request.param("community_id"));
        List<String> searched = words(text(request.param("search_cont")));
        List<QuestionsEditAnswerResponseModel> found = new ArrayList<>();
        List<Integer> scores = new ArrayList<>();
        synchronized (store) {
            for (QuestionStore.Question question : store.questions(workspaceId)) {
                if (!communityId.isEmpty() && !question.communityId.isEmpty() && !question.communityId.equals(communityId)) {
                    continue;
                }
                int score = likeness(searched, words(question.text));
                if (!searched.isEmpty() && score == 0) {
                    continue;
                }
                int at = 0;
                while (at < scores.size() && scores.get(at) >= score) {
                    at++;
                }
                scores.add(at, score);
                found.add(at, listed(question, request.account()));
            }
        }
        int page = number(request.param("page"), 1);
        QuestionsResponseModel.DataEditAnswerResponseModel data = new QuestionsResponseModel.DataEditAnswerResponseModel();
        data.setQuestions(page(found, page));
        data.setCurrentPage(page);
        data.setTotalPages(pages(found.size()));
        QuestionsResponseModel reply = new QuestionsResponseModel();
        reply.setStatus(200);
        reply.setData(data);
        return ApiReply.ok(reply);
    }

    /**
     * {workspace_id, question, user_id, community_id, dallalin_id, keywords, topic_id[]}: stores a
     * question asked by the token's account, to the member user_id names (to everyone when it is
     * empty or the asker), in that group and learn map; 400 for an empty question or a user_id
     * that is not a member.
     */
    private ApiReply askQuestion(ApiRequest request) {
        String workspaceId = text(request.param("workspace_id"));
        ApiReply refused = refused(state, workspaceId, request.account());
        if (refused != null) {
            return refused;
        }
        String text = text(request.param("question"));
        if (text.isEmpty()) {
            return ApiReply.error(400, "Please write your question.");
        }
        String userId = text(request.param("user_id"));
        Account askedTo = userId.isEmpty() ? request.account() : state.account(userId);
        if (askedTo == null || !state.isMember(state.workspace(workspaceId), askedTo)) {
            return ApiReply.error(400, "The person you ask is not a member of this workspace.");
        }
        synchronized (store) {
            QuestionStore.Question question = store.addQuestion(workspaceId, request.account(), text);
            question.askedTo = askedTo;
            question.communityId = text(request.param("community_id"));
            question.learnMapId = text(request.param("dallalin_id"));
            question.keywords.addAll(list(request.param("keywords")));
            addTopics(question, ids(request.json().get("topic_id")));
            notifications.add(askedTo, request.account(), NotificationStore.QUESTION_ASKED, workspaceId, question.getId(), "");
        }
        CommonResponse reply = new CommonResponse();
        reply.setStatus(200);
        reply.setMessage(askedTo == request.account() ? "Your question has been posted."
                : "Your question has been sent to " + name(askedTo) + ".");
        return ApiReply.ok(reply);
    }

    /**
     * Multipart {workspace_id, question, answer, external_link, keywords, topic_id ["id",...],
     * video, thumbnail}: stores the token's account's question with its own answer, the video and
     * thumbnail kept and served back; 400 for an empty question or an answer with neither text nor
     * video. Replies with the question and its answers.
     */
    private ApiReply addQuestionWithAnswer(ApiRequest request) {
        FormData form = new FormData(request);
        ApiReply refused = refused(state, form.text("workspace_id"), request.account());
        if (refused != null) {
            return refused;
        }
        if (form.text("question").isEmpty()) {
            return ApiReply.error(400, "Please write your question.");
        }
        if (form.text("answer").isEmpty() && form.file("video") == null) {
            return ApiReply.error(400, "Please give your answer: a text or a video.");
        }
        synchronized (store) {
            QuestionStore.Question question = store.addQuestion(form.text("workspace_id"), request.account(), form.text("question"));
            question.keywords.addAll(list(form.text("keywords")));
            addTopics(question, ids(json(form.text("topic_id"))));
            QuestionStore.Answer answer = store.addAnswer(question, request.account(), "");
            fill(answer, form);
            return ApiReply.ok(questionWithAnswers(question, answer, request.account(), "Your question and answer have been posted."));
        }
    }

    /**
     * Multipart {workspace_id, question_id, answer, external_link, keywords, topic_id,
     * dallalin_id ["id",...], other_ways_to_ask, video, thumbnail}: stores the token's account's
     * answer to the question (its topics are added to the question's); 404 for a question not in
     * the workspace, 400 for an answer with neither text nor video.
     */
    private ApiReply answerAQuestion(ApiRequest request) {
        FormData form = new FormData(request);
        ApiReply refused = refused(state, form.text("workspace_id"), request.account());
        if (refused != null) {
            return refused;
        }
        synchronized (store) {
            QuestionStore.Question question = store.question(form.text("question_id"));
            if (question == null || !question.getWorkspaceId().equals(form.text("workspace_id"))) {
                return ApiReply.error(404, "This question no longer exists.");
            }
            if (form.text("answer").isEmpty() && form.file("video") == null) {
                return ApiReply.error(400, "Please give your answer: a text or a video.");
            }
            addTopics(question, ids(json(form.text("topic_id"))));
            QuestionStore.Answer answer = store.addAnswer(question, request.account(), "");
            fill(answer, form);
            notifications.add(question.getAsker(), request.account(), NotificationStore.ANSWERED, question.getWorkspaceId(), question.getId(), answer.getId());
            return ApiReply.ok(questionWithAnswers(question, answer, request.account(), "Your answer has been posted."));
        }
    }

    /**
     * Multipart {workspace_id, answer_id, question, del_video, answer, external_link, keywords,
     * topic_id, dallalin_id, other_ways_to_ask, video, thumbnail}: replaces the answer's text,
     * link, keywords, other ways to ask and learn maps with those sent, its video when a new one
     * comes (del_video "true" removes it); the asker may also change the question's text. 404 for
     * an unknown answer, 403 for another member's answer, 400 when neither text nor video would be
     * left. Replies with the question, the edited answer in its fields.
     */
    private ApiReply editAnswer(ApiRequest request) {
        FormData form = new FormData(request);
        ApiReply refused = refused(state, form.text("workspace_id"), request.account());
        if (refused != null) {
            return refused;
        }
        synchronized (store) {
            QuestionStore.Answer answer = store.answer(form.text("answer_id"));
            if (answer == null || !answer.getQuestion().getWorkspaceId().equals(form.text("workspace_id"))) {
                return ApiReply.error(404, "This answer no longer exists.");
            }
            if (answer.getAuthor() != request.account()) {
                return ApiReply.error(403, "You can only edit your own answers.");
            }
            boolean videoLeft = form.file("video") != null || (answer.hasVideo() && !"true".equals(form.text("del_video")));
            if (form.text("answer").isEmpty() && !videoLeft) {
                return ApiReply.error(400, "Please give your answer: a text or a video.");
            }
            QuestionStore.Question question = answer.getQuestion();
            if (question.getAsker() == request.account() && !form.text("question").isEmpty()) {
                question.text = form.text("question");
            }
            addTopics(question, ids(json(form.text("topic_id"))));
            if ("true".equals(form.text("del_video"))) {
                answer.videoUrl = "";
                answer.uploadedVideoUrl = "";
                answer.thumbnailUrl = "";
            }
            answer.keywords.clear();
            answer.otherWaysToAsk.clear();
            fill(answer, form);
            EditAnswerResponseModel.DataEntity data = new EditAnswerResponseModel.DataEntity();
            data.setAttributes(entity(question, answer, request.account()));
            EditAnswerResponseModel reply = new EditAnswerResponseModel();
            reply.setData(data);
            return ApiReply.ok(reply);
        }
    }

    /**
     * {workspace_id, flag, page, search_cont?}: one page of the workspace's topics by name (those
     * whose name contains search_cont; only the account's favourites when flag is true), each with
     * its number of answered questions.
     */
    private ApiReply workspaceTopics(ApiRequest request) {
        String workspaceId = text(request.param("workspace_id"));
        ApiReply refused = refused(state, workspaceId, request.account());
        if (refused != null) {
            return refused;
        }
        String search = text(request.param("search_cont")).toLowerCase(Locale.ROOT);
        boolean favourites = "true".equals(request.param("flag"));
        List<TopicsListResponseModel.DataEntity.TopicsEntity> found = new ArrayList<>();
        synchronized (store) {
            List<QuestionStore.Topic> topics = store.topics(workspaceId);
            topics.sort((a, b) -> a.getName().compareToIgnoreCase(b.getName()));
            for (QuestionStore.Topic topic : topics) {
                if (!topic.getName().toLowerCase(Locale.ROOT).contains(search)
                        || (favourites && !topic.favouredBy.contains(request.account()))) {
                    continue;
                }
                TopicsListResponseModel.DataEntity.TopicsEntity entity = new TopicsListResponseModel.DataEntity.TopicsEntity();
                entity.setTopic_id(topic.getId());
                entity.setName(topic.getName());
                entity.setIs_favourite(topic.favouredBy.contains(request.account()));
                int answered = 0;
                for (QuestionStore.Question question : store.questions(workspaceId)) {
                    if (question.topics.contains(topic) && !question.answers.isEmpty()) {
                        answered++;
                    }
                }
                entity.setTotal_questions(answered);
                found.add(entity);
            }
        }
        int page = number(request.param("page"), 1);
        TopicsListResponseModel.DataEntity data = new TopicsListResponseModel.DataEntity();
        data.setTopics(page(found, page));
        data.setCurrent_page(page);
        data.setTotal_pages(pages(found.size()));
        TopicsListResponseModel reply = new TopicsListResponseModel();
        reply.setStatus(200);
        reply.setData(data);
        return ApiReply.ok(reply);
    }

    /**
     * {workspace_id, name}: stores a topic of the workspace and replies with it; 400 for an empty
     * name or one the workspace has already (case ignored).
     */
    private ApiReply createTopic(ApiRequest request) {
        String workspaceId = text(request.param("workspace_id"));
        ApiReply refused = refused(state, workspaceId, request.account());
        if (refused != null) {
            return refused;
        }
        String name = text(request.param("name"));
        if (name.isEmpty()) {
            return ApiReply.error(400, "Please enter a topic name.");
        }
        QuestionStore.Topic topic;
        synchronized (store) {
            if (store.topicNamed(workspaceId, name) != null) {
                return ApiReply.error(400, "The topic \"" + name + "\" already exists.");
            }
            topic = store.addTopic(workspaceId, request.account(), name);
        }
        TopicsListResponseModel.DataEntity.TopicsEntity data = new TopicsListResponseModel.DataEntity.TopicsEntity();
        data.setTopic_id(topic.getId());
        data.setName(topic.getName());
        MessageDataResponseModel<TopicsListResponseModel.DataEntity.TopicsEntity> reply = new MessageDataResponseModel<>();
        reply.setMessage("Topic created");
        reply.setData(data);
        return ApiReply.ok(reply);
    }

    // ---- Replies ----

    /**
     * The question as the app's lists and upload broadcasts carry it, with one of its answers (or
     * none) in the answer fields. Call under the store's lock.
     */
    static QuestionsEntity entity(QuestionStore.Question question, QuestionStore.Answer answer, Account viewer) {
        QuestionsEntity entity = new QuestionsEntity();
        entity.setQuestion_id(question.getId());
        entity.setQuestion(question.text);
        entity.setWorkSpaceId(question.getWorkspaceId());
        entity.setFrom_user_id(question.getAsker().getId());
        entity.setAsked_from_username(name(question.getAsker()));
        entity.setAsked_from_profile("");
        entity.setTo_user_id(question.askedTo.getId());
        entity.setAsked_to_username(name(question.askedTo));
        entity.setAsked_to_profile("");
        entity.setQuestion_timestamp(ago(question.getCreatedAt()));
        entity.setHas_answer(!question.answers.isEmpty());
        entity.setAnswers_count(question.answers.size());
        entity.setSelf_answering(answer != null && answer.getAuthor() == question.getAsker());
        entity.setIs_favourite(question.favouredBy.contains(viewer));
        entity.setFavorite_count(question.favouredBy.size());
        entity.setIs_upvoted(question.upvoters.contains(viewer));
        entity.setUpvote_count(question.upvoters.size());
        entity.setComment_count(answer == null ? 0 : answer.comments.size());
        entity.setIs_uploaded("true");
        entity.setDeep_link(InvitationLinks.questionLink(question, null));
        LearnmapsEditAnswerResponseModel learnMap = new LearnmapsEditAnswerResponseModel();
        if (!question.learnMapId.isEmpty()) {
            learnMap.setId(question.learnMapId);
            learnMap.setName("");
        }
        entity.setDallalin(learnMap);
        ArrayList<TopicsEntity> topics = new ArrayList<>();
        for (QuestionStore.Topic topic : question.topics) {
            TopicsEntity topicEntity = new TopicsEntity();
            topicEntity.setTopic_id(topic.getId());
            topicEntity.setName(topic.getName());
            topicEntity.setTopic_name(topic.getName());
            topicEntity.setUser_id(topic.getCreator().getId());
            topicEntity.setIs_favourite(topic.favouredBy.contains(viewer));
            topics.add(topicEntity);
        }
        entity.setTopics(topics);
        Set<String> keywords = new LinkedHashSet<>(question.keywords);
        if (answer != null) {
            keywords.addAll(answer.keywords);
            entity.setAnswer_id(answer.getId());
            entity.setAnswer(answer.text);
            entity.setExternal_link(answer.externalLink);
            entity.setHas_video(answer.hasVideo());
            entity.setVideo_url(answer.videoUrl);
            entity.setThumbnail_url(answer.thumbnailUrl);
            entity.setAnswer_timestamp(ago(answer.getCreatedAt()));
        } else {
            entity.setAnswer("");
            entity.setExternal_link("");
            entity.setVideo_url("");
            entity.setThumbnail_url("");
        }
        entity.setKeywords(new ArrayList<>(keywords));
        return entity;
    }

    /**
     * "just now", "5 minutes ago", "2 hours ago", "3 days ago": the time since the moment, as the
     * lists show it.
     */
    static String ago(long at) {
        long minutes = Math.max(0, System.currentTimeMillis() - at) / 60000;
        if (minutes < 1) return "just now";
        if (minutes < 60) return minutes + (minutes == 1 ? " minute ago" : " minutes ago");
        long hours = minutes / 60;
        if (hours < 24) return hours + (hours == 1 ? " hour ago" : " hours ago");
        long days = hours / 24;
        return days + (days == 1 ? " day ago" : " days ago");
    }

    private AddQuestionWithAnswerResponseModel questionWithAnswers(QuestionStore.Question question, QuestionStore.Answer shown,
                                                                   Account viewer, String message) {
        List<AnswersEditAnswerResponseModel> answers = new ArrayList<>();
        for (QuestionStore.Answer answer : question.answers) {
            AnswersEditAnswerResponseModel bean = new AnswersEditAnswerResponseModel();
            bean.setAnswerId(answer.getId());
            bean.setAnswer(answer.text);
            bean.setAnswerByUserId(answer.getAuthor().getId());
            bean.setAnswerByUsername(name(answer.getAuthor()));
            bean.setAnswerByProfile("");
            bean.setHasVideo(answer.hasVideo());
            bean.setVideoUrl(answer.videoUrl);
            bean.setThumbnailUrl(answer.thumbnailUrl);
            bean.setExternalLink(answer.externalLink);
            bean.setIsUploaded(true);
            bean.setAnswerTimestamp(ago(answer.getCreatedAt()));
            bean.setKeywords(new ArrayList<>(answer.keywords));
            bean.setOtherWaysToAsk(new ArrayList<>(answer.otherWaysToAsk));
            bean.setLearnmaps(learnMaps(answer));
            bean.setCommentCount(answer.comments.size());
            bean.setFavoriteCount(answer.favouredBy.size());
            bean.setUpvoteCount(answer.upvoters.size());
            bean.setViewCount(0);
            bean.setIsFavourite(answer.favouredBy.contains(viewer));
            bean.setIsUpvoted(answer.upvoters.contains(viewer));
            bean.setDeepLink(InvitationLinks.questionLink(question, answer));
            answers.add(bean);
        }
        AttributesEditAnswerResponseModel attributes = new AttributesEditAnswerResponseModel();
        attributes.setQuestion(entity(question, shown, viewer));
        attributes.setAnswers(answers);
        DataEditAnswerResponseModel data = new DataEditAnswerResponseModel();
        data.setId(question.getId());
        data.setType("question");
        data.setAttributes(attributes);
        AddQuestionWithAnswerResponseModel reply = new AddQuestionWithAnswerResponseModel();
        reply.setStatus(200);
        reply.setType("question");
        reply.setMessage(message);
        reply.setData(data);
        return reply;
    }

    /**
     * A question of a list, with all its answers (the app shows the first).
     */
    static QuestionsEditAnswerResponseModel listed(QuestionStore.Question question, Account viewer) {
        List<QuestionsEditAnswerResponseModel.AnswersEditAnswerResponseModel> answers = new ArrayList<>();
        for (QuestionStore.Answer answer : question.answers) {
            QuestionsEditAnswerResponseModel.AnswersEditAnswerResponseModel bean = new QuestionsEditAnswerResponseModel.AnswersEditAnswerResponseModel();
            bean.setAnswerId(answer.getId());
            bean.setAnswer(answer.text);
            bean.setAnswerByUserId(answer.getAuthor().getId());
            bean.setAnswerByUsername(name(answer.getAuthor()));
            bean.setThumbnailUrl(answer.thumbnailUrl);
            bean.setUpvoteCount(answer.upvoters.size());
            bean.setCommentCount(answer.comments.size());
            bean.setDeepLink(InvitationLinks.questionLink(question, answer));
            bean.setLearnmaps(learnMaps(answer));
            answers.add(bean);
        }
        QuestionsEditAnswerResponseModel listed = new QuestionsEditAnswerResponseModel();
        listed.setQuestion(entity(question, question.answers.isEmpty() ? null : question.answers.get(0), viewer));
        listed.setAnswers(answers);
        return listed;
    }

    /**
     * The learn maps linked to an answer that are not archived since, with their names and
     * descriptions as they are now.
     */
    static List<AnswerBean.LearnmapsEditAnswerResponseModel> learnMaps(QuestionStore.Answer answer) {
        List<AnswerBean.LearnmapsEditAnswerResponseModel> learnMaps = new ArrayList<>();
        for (LearnMapStore.LearnMap map : answer.learnMaps) {
            if (map.archived) {
                continue;
            }
            AnswerBean.LearnmapsEditAnswerResponseModel learnMap = new AnswerBean.LearnmapsEditAnswerResponseModel();
            learnMap.setId(map.id);
            learnMap.setName(map.name);
            learnMap.setDescription(map.description);
            learnMaps.add(learnMap);
        }
        return learnMaps;
    }

    // ---- Helpers ----

    /**
     * 404 for an unknown workspace, 403 when the account has not joined it, else null.
     */
    static ApiReply refused(BackendState state, String workspaceId, Account account) {
        Workspace workspace = state.workspace(workspaceId);
        if (workspace == null) {
            return ApiReply.error(404, "Workspace not found");
        }
        if (!state.isMember(workspace, account)) {
            return ApiReply.error(403, "You are not a member of this workspace");
        }
        return null;
    }

    /**
     * Sets the answer from an answer form: text, link, keywords, other ways to ask, learn maps,
     * and the video and thumbnail when they come.
     */
    private void fill(QuestionStore.Answer answer, FormData form) {
        answer.text = form.text("answer");
        answer.externalLink = form.text("external_link");
        answer.keywords.addAll(list(form.text("keywords")));
        answer.otherWaysToAsk.addAll(list(form.text("other_ways_to_ask")));
        store.linkLearnMaps(answer, ids(json(form.text("dallalin_id"))));
        MultipartForm.Part video = form.file("video");
        if (video != null) {
            String name = state.storeFile(video.fileName, video.bytes);
            String stream = state.files.stream(name);
            answer.uploadedVideoUrl = form.request.baseUrl() + "/files/" + name;
            answer.videoUrl = stream == null ? "" : form.request.baseUrl() + "/files/" + stream;
            MultipartForm.Part thumbnail = form.file("thumbnail");
            answer.thumbnailUrl = thumbnail == null ? ""
                    : form.request.baseUrl() + "/files/" + state.storeFile(thumbnail.fileName, thumbnail.bytes);
        }
    }

    /**
     * Adds the workspace's topics of those ids that the question does not have yet.
     */
    private void addTopics(QuestionStore.Question question, List<String> topicIds) {
        for (String id : topicIds) {
            QuestionStore.Topic topic = store.topic(id);
            if (topic != null && topic.getWorkspaceId().equals(question.getWorkspaceId()) && !question.topics.contains(topic)) {
                question.topics.add(topic);
            }
        }
    }

    static <T> List<T> page(List<T> all, int page) {
        int from = Math.min(all.size(), Math.max(0, (page - 1) * PAGE_SIZE));
        return new ArrayList<>(all.subList(from, Math.min(all.size(), from + PAGE_SIZE)));
    }

    static int pages(int count) {
        return Math.max(1, (count + PAGE_SIZE - 1) / PAGE_SIZE);
    }

    /**
     * How many of the searched words the question's words have, or start with for the last one
     * (still being typed).
     */
    private static int likeness(List<String> searched, List<String> words) {
        int score = 0;
        for (int i = 0; i < searched.size(); i++) {
            for (String word : words) {
                if (word.equals(searched.get(i)) || (i == searched.size() - 1 && word.startsWith(searched.get(i)))) {
                    score++;
                    break;
                }
            }
        }
        return score;
    }

    /**
     * The lower-case words of a text, without the common ones and those under three letters.
     */
    static List<String> words(String text) {
        List<String> words = new ArrayList<>();
        for (String word : text.toLowerCase(Locale.ROOT).split("[^\\p{L}\\p{N}]+")) {
            if (word.length() >= 3 && !COMMON_WORDS.contains(word) && !words.contains(word)) {
                words.add(word);
            }
        }
        return words;
    }

    /**
     * The comma-separated items of a text, trimmed, without empty ones.
     */
    private static List<String> list(String text) {
        List<String> items = new ArrayList<>();
        for (String item : text(text).split(",")) {
            if (!item.trim().isEmpty()) {
                items.add(item.trim());
            }
        }
        return items;
    }

    /**
     * A JSON text, or null when it is empty or not JSON.
     */
    private static JsonElement json(String text) {
        try {
            return text.isEmpty() ? null : JsonParser.parseString(text);
        } catch (RuntimeException e) {
            return null;
        }
    }

    /**
     * The ids of a JSON array (["1","2"] or [1,2]); none for anything else.
     */
    private static List<String> ids(JsonElement element) {
        List<String> ids = new ArrayList<>();
        if (element != null && element.isJsonArray()) {
            JsonArray array = element.getAsJsonArray();
            for (JsonElement id : array) {
                if (id.isJsonPrimitive() && !id.getAsString().trim().isEmpty()) {
                    ids.add(id.getAsString().trim());
                }
            }
        }
        return ids;
    }

    static int number(String text, int otherwise) {
        try {
            return Integer.parseInt(text(text));
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    static String name(Account account) {
        return account.getFullName() == null || account.getFullName().isEmpty() ? account.getUsername() : account.getFullName();
    }

    static String text(String value) {
        return value == null ? "" : value.trim();
    }
}
