// Part of the backend stand-in: an in-process HTTP server that stands in for the app's servers
// (BuildConfig.BASE_URL, BASE_URL_FB, BASE_URL_ENT and the absolute /api/... addresses). Not the
// real backend. This class serves the question feeds, their row actions, comments and notifications.
package backend;

import com.dallalin.app.network.model.QuestionsEntity;
import com.dallalin.app.network.responseModel.AnswerBean;
import com.dallalin.app.network.responseModel.AnswerOfQuestionResponseModel;
import com.dallalin.app.network.responseModel.AnswerResponseModelNew;
import com.dallalin.app.network.responseModel.CommentsResponseModel;
import com.dallalin.app.network.responseModel.CommonResponse;
import com.dallalin.app.network.responseModel.CreateCommentResponseModel;
import com.dallalin.app.network.responseModel.GetAnswerResponseModel;
import com.dallalin.app.network.responseModel.NotificationCountResponseModel;
import com.dallalin.app.network.responseModel.SomeOneAskedMeResponseModel;
import com.dallalin.app.network.responseModel.UpVoteAnswerResponseModel;
import com.dallalin.app.network.responseModel.UpvoteQuestionResponseModel;
import com.dallalin.app.network.responseModel.WorkSpaceAnswersResponseModel;
import com.dallalin.app.network.responseModel.WorkSpaceQuestionsResponseModel.DataEditAnswerResponseModel;
import com.dallalin.app.network.responseModel.WorkSpaceQuestionsResponseModel;
import com.dallalin.app.network.responseModel.WorkSpaceQuestionsResponseModel.DataEditAnswerResponseModel.QuestionsEditAnswerResponseModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import static backend.QuestionHandlers.ago;
import static backend.QuestionHandlers.entity;
import static backend.QuestionHandlers.name;
import static backend.QuestionHandlers.number;
import static backend.QuestionHandlers.page;
import static backend.QuestionHandlers.pages;
import static backend.QuestionHandlers.text;

/**
 * The feeds of a workspace (workspace_questions, of a learn map with dallalin_id;
 * community_questions; workspace_answers), the question and answer screens (answer_of_question_new,
 * answer_of_question, get_answer), the row actions (upvote_questions, upvote_answers,
 * favorite_questions, favorite_answers: each toggles the account's vote or favourite;
 * destroy_answer, destroy_single_answer), comments (get_comments, create_comment) and the
 * notifications (notification_counts, notifications, read_notification). Every method answers 404
 * for an unknown workspace, question or answer and 403 for a workspace the account has not joined.
 */
final class QuestionFeedHandlers {

    private final BackendState state;
    private final QuestionStore store;
    private final NotificationStore notifications;
    private final LearnMapStore learnMaps;

    QuestionFeedHandlers(BackendState state, QuestionStore store, NotificationStore notifications, LearnMapStore learnMaps) {
        this.state = state;
        this.store = store;
        this.notifications = notifications;
        this.learnMaps = learnMaps;
    }

    void register(Map<String, ApiHandler> handlers) {
        handlers.put("workspace_questions", request -> feed(request, false));
        handlers.put("community_questions", request -> feed(request, true));
        handlers.put("workspace_answers", this::workspaceAnswers);
        handlers.put("answer_of_question_new", this::answerOfQuestionNew);
        handlers.put("answer_of_question", this::answerOfQuestion);
        handlers.put("get_answer", this::getAnswer);
        handlers.put("upvote_questions", request -> upvote(request, true));
        handlers.put("upvote_answers", request -> upvote(request, false));
        handlers.put("favorite_questions", request -> favourite(request, true));
        handlers.put("favorite_answers", request -> favourite(request, false));
        handlers.put("destroy_answer", this::destroyAnswer);
        handlers.put("destroy_single_answer", this::destroySingleAnswer);
        handlers.put("get_comments", this::getComments);
        handlers.put("create_comment", this::createComment);
        handlers.put("notification_counts", this::notificationCounts);
        handlers.put("notifications", this::notifications);
        handlers.put("read_notification", this::readNotification);
    }

    /**
     * {workspace_id, community_id, dallalin_id, flag, search_cont, page}: one page of the
     * workspace's questions with their answers. The group feed (community_questions) has only the
     * questions asked in that group; the home feed those of the group sent and of none, and with
     * dallalin_id only those asked from that learn map. search_cont keeps the questions whose
     * question or answers hold every word of it; flag "popular" orders by upvotes and favourites,
     * "favorite" keeps the account's favourites, otherwise the newest come first.
     */
    private ApiReply feed(ApiRequest request, boolean group) {
        String workspaceId = text(request.param("workspace_id"));
        ApiReply refused = QuestionHandlers.refused(state, workspaceId, request.account());
        if (refused != null) {
            return refused;
        }
        String communityId = text(request.param("community_id"));
        Community community = state.community(communityId);
        if (group && (community == null || community.getWorkspace() != state.workspace(workspaceId))) {
            return ApiReply.error(404, "Group not found");
        }
        String learnMapId = text(request.param("dallalin_id"));
        String flag = text(request.param("flag")).toLowerCase(Locale.ROOT);
        String[] searched = text(request.param("search_cont")).toLowerCase(Locale.ROOT).split("\\s+");
        List<QuestionsEditAnswerResponseModel> found = new ArrayList<>();
        synchronized (store) {
            List<QuestionStore.Question> questions = store.questions(workspaceId);
            if (flag.equals("popular")) {
                questions.sort((a, b) -> (b.upvoters.size() + b.favouredBy.size()) - (a.upvoters.size() + a.favouredBy.size()));
            }
            for (QuestionStore.Question question : questions) {
                boolean inGroup = group ? question.communityId.equals(communityId)
                        : communityId.isEmpty() || question.communityId.isEmpty() || question.communityId.equals(communityId);
                if (inGroup && (learnMapId.isEmpty() || question.learnMapId.equals(learnMapId))
                        && (!flag.equals("favorite") || question.favouredBy.contains(request.account()))
                        && holds(question, searched)) {
                    found.add(row(question, request.account()));
                }
            }
        }
        int page = number(request.param("page"), 1);
        DataEditAnswerResponseModel data = new DataEditAnswerResponseModel();
        data.setQuestions(page(found, page));
        data.setCurrentPage(page);
        data.setTotalPages(pages(found.size()));
        WorkSpaceQuestionsResponseModel reply = new WorkSpaceQuestionsResponseModel();
        reply.setStatus(200);
        reply.setData(data);
        return ApiReply.ok(reply);
    }

    /**
     * {workspace_id, flag, search_cont, page}: one page of the workspace's answers, newest first,
     * each with its question (only the account's favourite answers when flag is true).
     */
    private ApiReply workspaceAnswers(ApiRequest request) {
        String workspaceId = text(request.param("workspace_id"));
        ApiReply refused = QuestionHandlers.refused(state, workspaceId, request.account());
        if (refused != null) {
            return refused;
        }
        boolean favourites = "true".equals(request.param("flag"));
        String[] searched = text(request.param("search_cont")).toLowerCase(Locale.ROOT).split("\\s+");
        List<QuestionsEntity> found = new ArrayList<>();
        synchronized (store) {
            for (QuestionStore.Question question : store.questions(workspaceId)) {
                for (int i = question.answers.size() - 1; i >= 0; i--) {
                    QuestionStore.Answer answer = question.answers.get(i);
                    if ((!favourites || answer.favouredBy.contains(request.account())) && holds(question, searched)) {
                        found.add(answerEntity(answer, request.account()));
                    }
                }
            }
        }
        int page = number(request.param("page"), 1);
        WorkSpaceAnswersResponseModel.DataEntity data = new WorkSpaceAnswersResponseModel.DataEntity();
        data.setAnswers(page(found, page));
        data.setCurrent_page(page);
        data.setTotal_pages(pages(found.size()));
        WorkSpaceAnswersResponseModel reply = new WorkSpaceAnswersResponseModel();
        reply.setStatus(200);
        reply.setData(data);
        return ApiReply.ok(reply);
    }

    /**
     * {workspace_id, question_id}: the question (its first answer in the answer fields) with all
     * its answers.
     */
    private ApiReply answerOfQuestionNew(ApiRequest request) {
        synchronized (store) {
            QuestionStore.Question question = store.question(text(request.param("question_id")));
            ApiReply refused = refused(question, request);
            if (refused != null) {
                return refused;
            }
            List<AnswerResponseModelNew.DataEditAnswerResponseModel.AnswersEditAnswerResponseModel> answers = new ArrayList<>();
            for (QuestionStore.Answer answer : question.answers) {
                AnswerResponseModelNew.DataEditAnswerResponseModel.AnswersEditAnswerResponseModel bean = new AnswerResponseModelNew.DataEditAnswerResponseModel.AnswersEditAnswerResponseModel();
                bean.setAnswerId(answer.getId());
                bean.setAnswer(answer.text);
                bean.setAnswerByUserId(answer.getAuthor().getId());
                bean.setAnswerByUsername(name(answer.getAuthor()));
                bean.setAsked_from_profile("");
                bean.setAnswerTimestamp(ago(answer.getCreatedAt()));
                bean.setHasVideo(answer.hasVideo());
                bean.setVideoUrl(answer.videoUrl);
                bean.setThumbnailUrl(answer.thumbnailUrl);
                bean.setExternalLink(answer.externalLink);
                bean.setKeywords(new ArrayList<>(answer.keywords));
                bean.setOtherWaysToAsk(new ArrayList<>(answer.otherWaysToAsk));
                bean.setUpvoteCount(answer.upvoters.size());
                bean.setCommentCount(answer.comments.size());
                bean.setDeepLink(InvitationLinks.questionLink(question, answer));
                bean.setLearnmaps(QuestionHandlers.learnMaps(answer));
                answers.add(bean);
            }
            AnswerResponseModelNew.DataEditAnswerResponseModel data = new AnswerResponseModelNew.DataEditAnswerResponseModel();
            data.setQuestion(named(entity(question, question.answers.isEmpty() ? null : question.answers.get(0), request.account())));
            data.setAnswers(answers);
            AnswerResponseModelNew reply = new AnswerResponseModelNew();
            reply.setStatus(200);
            reply.setData(data);
            return ApiReply.ok(reply);
        }
    }

    /**
     * {workspace_id, question_id}: the question with all its answers, as the answer player reads
     * them.
     */
    private ApiReply answerOfQuestion(ApiRequest request) {
        synchronized (store) {
            QuestionStore.Question question = store.question(text(request.param("question_id")));
            ApiReply refused = refused(question, request);
            if (refused != null) {
                return refused;
            }
            List<AnswerOfQuestionResponseModel.DataEditAnswerResponseModel.AnswersEditAnswerResponseModel> answers = new ArrayList<>();
            for (QuestionStore.Answer answer : question.answers) {
                AnswerOfQuestionResponseModel.DataEditAnswerResponseModel.AnswersEditAnswerResponseModel bean = new AnswerOfQuestionResponseModel.DataEditAnswerResponseModel.AnswersEditAnswerResponseModel();
                bean.setAnswerId(answer.getId());
                bean.setAnswer(answer.text);
                bean.setIsUploaded(true);
                bean.setExternalLink(answer.externalLink);
                bean.setCommentCount(answer.comments.size());
                bean.setFavoriteCount(answer.favouredBy.size());
                bean.setViewCount(0);
                bean.setVideoUrl(answer.videoUrl);
                bean.setThumbnailUrl(answer.thumbnailUrl);
                bean.setAnswerTimestamp(ago(answer.getCreatedAt()));
                bean.setDeepLink(InvitationLinks.questionLink(question, answer));
                bean.setIsUpvoted(answer.upvoters.contains(request.account()));
                bean.setIsFavourite(answer.favouredBy.contains(request.account()));
                bean.setUpvoteCount(answer.upvoters.size());
                bean.setHasVideo(answer.hasVideo());
                bean.setAnswerByUsername(name(answer.getAuthor()));
                bean.setAnswerByUserId(answer.getAuthor().getId());
                bean.setAnswerByProfile("");
                bean.setKeywords(new ArrayList<>(answer.keywords));
                bean.setOtherWaysToAsk(new ArrayList<>(answer.otherWaysToAsk));
                answers.add(bean);
            }
            AnswerOfQuestionResponseModel.DataEditAnswerResponseModel data = new AnswerOfQuestionResponseModel.DataEditAnswerResponseModel();
            data.setQuestion(entity(question, question.answers.isEmpty() ? null : question.answers.get(0), request.account()));
            data.setAnswers(answers);
            data.setCurrentPage(1);
            data.setTotalPages(1);
            AnswerOfQuestionResponseModel reply = new AnswerOfQuestionResponseModel();
            reply.setStatus(200);
            reply.setData(data);
            return ApiReply.ok(reply);
        }
    }

    /**
     * {workspace_id, answer_id}: the answer with its question.
     */
    private ApiReply getAnswer(ApiRequest request) {
        synchronized (store) {
            QuestionStore.Answer answer = store.answer(text(request.param("answer_id")));
            ApiReply refused = refused(answer == null ? null : answer.getQuestion(), request);
            if (refused != null) {
                return refused;
            }
            GetAnswerResponseModel.DataGetAnswerResponseModel data = new GetAnswerResponseModel.DataGetAnswerResponseModel();
            data.setQuestion(answerEntity(answer, request.account()));
            data.setAnswers(new ArrayList<>());
            GetAnswerResponseModel reply = new GetAnswerResponseModel();
            reply.setData(data);
            return ApiReply.ok(reply);
        }
    }

    /**
     * {workspace_id, question_id} or {workspace_id, answer_id}: adds the account's upvote, or
     * takes it back when it has one; replies with the new count.
     */
    private ApiReply upvote(ApiRequest request, boolean ofQuestion) {
        synchronized (store) {
            ApiReply refused = refusedMark(request, ofQuestion);
            if (refused != null) {
                return refused;
            }
            Set<Account> upvoters = marks(request, ofQuestion, true);
            boolean added = upvoters.add(request.account()) || !upvoters.remove(request.account());
            UpVoteAnswerResponseModel.DataEntity data = new UpVoteAnswerResponseModel.DataEntity();
            data.setUpvoteCount(upvoters.size());
            UpVoteAnswerResponseModel reply = ofQuestion ? new UpvoteQuestionResponseModel() : new UpVoteAnswerResponseModel();
            reply.setStatus(200);
            reply.setMessage(added ? "Upvoted" : "Upvote removed");
            reply.setData(data);
            return ApiReply.ok(reply);
        }
    }

    /**
     * {workspace_id, question_id} or {workspace_id, answer_id}: marks it as the account's
     * favourite, or unmarks it when it is one.
     */
    private ApiReply favourite(ApiRequest request, boolean ofQuestion) {
        synchronized (store) {
            ApiReply refused = refusedMark(request, ofQuestion);
            if (refused != null) {
                return refused;
            }
            Set<Account> favouredBy = marks(request, ofQuestion, false);
            boolean added = favouredBy.add(request.account()) || !favouredBy.remove(request.account());
            return ok(added ? "Added to your favourites" : "Removed from your favourites");
        }
    }

    /**
     * {workspace_id, question_id}: deletes the question with all its answers; only its asker or a
     * workspace admin may (403).
     */
    private ApiReply destroyAnswer(ApiRequest request) {
        synchronized (store) {
            QuestionStore.Question question = store.question(text(request.param("question_id")));
            ApiReply refused = refused(question, request);
            if (refused != null) {
                return refused;
            }
            if (question.getAsker() != request.account() && !state.isAdmin(state.workspace(question.getWorkspaceId()), request.account())) {
                return ApiReply.error(403, "Only the person who asked it or an admin can delete this question.");
            }
            store.removeQuestion(question);
            return ok("Question deleted successfully");
        }
    }

    /**
     * {workspace_id, answer_id}: deletes one answer, its question staying; only its author or a
     * workspace admin may (403).
     */
    private ApiReply destroySingleAnswer(ApiRequest request) {
        synchronized (store) {
            QuestionStore.Answer answer = store.answer(text(request.param("answer_id")));
            ApiReply refused = refused(answer == null ? null : answer.getQuestion(), request);
            if (refused != null) {
                return refused;
            }
            if (answer.getAuthor() != request.account()
                    && !state.isAdmin(state.workspace(answer.getQuestion().getWorkspaceId()), request.account())) {
                return ApiReply.error(403, "Only the person who gave it or an admin can delete this answer.");
            }
            store.removeAnswer(answer);
            return ok("Answer deleted successfully");
        }
    }

    /**
     * {workspace_id, answer_id, page}: one page of the answer's comments, the newest first.
     */
    private ApiReply getComments(ApiRequest request) {
        List<CommentsResponseModel.DataEntity.CommentsEntity> found = new ArrayList<>();
        synchronized (store) {
            QuestionStore.Answer answer = store.answer(text(request.param("answer_id")));
            ApiReply refused = refused(answer == null ? null : answer.getQuestion(), request);
            if (refused != null) {
                return refused;
            }
            for (QuestionStore.Comment comment : answer.comments) {
                CommentsResponseModel.DataEntity.CommentsEntity entity = new CommentsResponseModel.DataEntity.CommentsEntity();
                entity.setComment(comment.text);
                entity.setCommented_at(ago(comment.createdAt));
                entity.setCommented_by_username(name(comment.author));
                entity.setCommented_by_profile("");
                found.add(0, entity);
            }
        }
        int page = number(request.param("page"), 1);
        CommentsResponseModel.DataEntity data = new CommentsResponseModel.DataEntity();
        data.setComments(page(found, page));
        data.setCurrent_page(page);
        data.setTotal_pages(pages(found.size()));
        CommentsResponseModel reply = new CommentsResponseModel();
        reply.setStatus(200);
        reply.setData(data);
        return ApiReply.ok(reply);
    }

    /**
     * {workspace_id, answer_id, comment}: stores the account's comment on the answer and tells
     * the answer's author; 400 for an empty comment.
     */
    private ApiReply createComment(ApiRequest request) {
        synchronized (store) {
            QuestionStore.Answer answer = store.answer(text(request.param("answer_id")));
            ApiReply refused = refused(answer == null ? null : answer.getQuestion(), request);
            if (refused != null) {
                return refused;
            }
            String text = text(request.param("comment"));
            if (text.isEmpty()) {
                return ApiReply.error(400, "Please write your comment.");
            }
            answer.comments.add(new QuestionStore.Comment(request.account(), text, System.currentTimeMillis()));
            notifications.add(answer.getAuthor(), request.account(), NotificationStore.COMMENTED,
                    answer.getQuestion().getWorkspaceId(), answer.getQuestion().getId(), answer.getId());
        }
        CreateCommentResponseModel reply = new CreateCommentResponseModel();
        reply.setStatus(200);
        return ApiReply.ok(reply);
    }

    /**
     * {workspace_id}: the account's unread notifications in the workspace, and the questions asked
     * to it there that have no answer yet.
     */
    private ApiReply notificationCounts(ApiRequest request) {
        String workspaceId = text(request.param("workspace_id"));
        ApiReply refused = QuestionHandlers.refused(state, workspaceId, request.account());
        if (refused != null) {
            return refused;
        }
        int unread = 0;
        for (NotificationStore.Notification notification : notifications.of(request.account(), workspaceId)) {
            unread += notification.read ? 0 : 1;
        }
        int unanswered = 0;
        synchronized (store) {
            for (QuestionStore.Question question : store.questions(workspaceId)) {
                unanswered += question.askedTo == request.account() && question.getAsker() != request.account()
                        && question.answers.isEmpty() ? 1 : 0;
            }
        }
        NotificationCountResponseModel.DataEntity data = new NotificationCountResponseModel.DataEntity();
        data.setAll_count(unread);
        data.setUnanswered_count(unanswered);
        NotificationCountResponseModel reply = new NotificationCountResponseModel();
        reply.setData(data);
        return ApiReply.ok(reply);
    }

    /**
     * {workspace_id, tab_name, page}: one page of the account's notifications in the workspace,
     * the newest first; only the unread ones for tab_name "all_unread_notifications".
     */
    private ApiReply notifications(ApiRequest request) {
        String workspaceId = text(request.param("workspace_id"));
        ApiReply refused = QuestionHandlers.refused(state, workspaceId, request.account());
        if (refused != null) {
            return refused;
        }
        boolean unreadOnly = "all_unread_notifications".equals(request.param("tab_name"));
        SomeOneAskedMeResponseModel reply = new SomeOneAskedMeResponseModel();
        SomeOneAskedMeResponseModel.DataEntity data = reply.new DataEntity();
        List<SomeOneAskedMeResponseModel.DataEntity.NotificationsEntity> found = new ArrayList<>();
        synchronized (store) {
            for (NotificationStore.Notification notification : notifications.of(request.account(), workspaceId)) {
                QuestionStore.Question question = store.question(notification.questionId);
                QuestionStore.Answer answer = store.answer(notification.answerId);
                if ((unreadOnly && notification.read) || question == null) {
                    continue;
                }
                SomeOneAskedMeResponseModel.DataEntity.NotificationsEntity entity = data.new NotificationsEntity();
                entity.setNotification_id(notification.id);
                entity.setNotification_type(notification.type);
                entity.setType(notification.type == NotificationStore.QUESTION_ASKED ? "question"
                        : notification.type == NotificationStore.ANSWERED ? "answer" : "comment");
                entity.setData_string(name(notification.sender) + (notification.type == NotificationStore.QUESTION_ASKED ? " asked you: "
                        : notification.type == NotificationStore.ANSWERED ? " answered your question: "
                        : " commented on your answer to: ") + question.text);
                entity.setFrom_user_id(notification.sender.getId());
                entity.setAsked_from_username(name(notification.sender));
                entity.setAsked_from_profile("");
                entity.setAsked_to_username(name(notification.recipient));
                entity.setAsked_to_profile("");
                entity.setQuestion(question.text);
                entity.setQuestion_id(question.getId());
                entity.setAnswer_id(notification.answerId);
                entity.setHas_answer(!question.answers.isEmpty());
                entity.setHas_video(answer != null && answer.hasVideo());
                entity.setVideo_url(answer == null ? "" : answer.videoUrl);
                entity.setThumbnail_url(answer == null ? "" : answer.thumbnailUrl);
                entity.setTimestamp(ago(notification.createdAt));
                entity.setIs_read(notification.read);
                found.add(entity);
            }
        }
        int page = number(request.param("page"), 1);
        data.setNotifications(page(found, page));
        data.setCurrent_page(page);
        data.setTotal_pages(pages(found.size()));
        reply.setStatus(200);
        reply.setData(data);
        return ApiReply.ok(reply);
    }

    /**
     * {notification_id}: marks the account's notification as read; 404 for one it does not have.
     */
    private ApiReply readNotification(ApiRequest request) {
        synchronized (notifications) {
            NotificationStore.Notification notification = notifications.notification(text(request.param("notification_id")));
            if (notification == null || notification.recipient != request.account()) {
                return ApiReply.error(404, "Notification not found");
            }
            notification.read = true;
        }
        return ok("Notification read");
    }

    // ---- Helpers ----

    /**
     * A row of the feeds: the question (its first answer in the answer fields) and its answers.
     */
    private QuestionsEditAnswerResponseModel row(QuestionStore.Question question, Account viewer) {
        List<QuestionsEditAnswerResponseModel.AnswersEditAnswerResponseModel> answers = new ArrayList<>();
        for (QuestionStore.Answer answer : question.answers) {
            QuestionsEditAnswerResponseModel.AnswersEditAnswerResponseModel bean = new QuestionsEditAnswerResponseModel.AnswersEditAnswerResponseModel();
            bean.setAnswerId(answer.getId());
            bean.setAnswer(answer.text);
            bean.setAnswer_by_user_id(answer.getAuthor().getId());
            bean.setAnswer_by_username(name(answer.getAuthor()));
            bean.setVideoUrl(answer.videoUrl);
            bean.setThumbnailUrl(answer.thumbnailUrl);
            bean.setExternalLink(answer.externalLink);
            bean.setOtherWaysToAsk(new ArrayList<>(answer.otherWaysToAsk));
            bean.setUpvoteCount(answer.upvoters.size());
            bean.setCommentCount(answer.comments.size());
            bean.setDeepLink(InvitationLinks.questionLink(question, answer));
            bean.setLearnmaps(QuestionHandlers.learnMaps(answer));
            answers.add(bean);
        }
        QuestionsEditAnswerResponseModel row = new QuestionsEditAnswerResponseModel();
        row.setQuestion(named(entity(question, question.answers.isEmpty() ? null : question.answers.get(0), viewer)));
        row.setAnswers(answers);
        return row;
    }

    /**
     * The answer in a question's fields, with the answer's own counts and favourite.
     */
    private QuestionsEntity answerEntity(QuestionStore.Answer answer, Account viewer) {
        QuestionsEntity entity = named(entity(answer.getQuestion(), answer, viewer));
        entity.setUpvote_count(answer.upvoters.size());
        entity.setIs_upvoted(answer.upvoters.contains(viewer));
        entity.setFavorite_count(answer.favouredBy.size());
        entity.setIs_favourite(answer.favouredBy.contains(viewer));
        return entity;
    }

    /**
     * The question with the name of the learn map it was asked from, as the stored map has it.
     */
    private QuestionsEntity named(QuestionsEntity entity) {
        LearnMapStore.LearnMap map = learnMaps.map(entity.getDallalin().getId());
        if (map != null) {
            entity.getDallalin().setName(map.name);
        }
        return entity;
    }

    /**
     * Whether the question or one of its answers holds every searched word (none searched: true).
     */
    private static boolean holds(QuestionStore.Question question, String[] searched) {
        StringBuilder all = new StringBuilder(question.text);
        for (QuestionStore.Answer answer : question.answers) {
            all.append(' ').append(answer.text);
        }
        String text = all.toString().toLowerCase(Locale.ROOT);
        for (String word : searched) {
            if (!text.contains(word)) {
                return false;
            }
        }
        return true;
    }

    /**
     * refused for the question, or the answer's question, that an upvote or favourite names.
     */
    private ApiReply refusedMark(ApiRequest request, boolean ofQuestion) {
        QuestionStore.Answer answer = ofQuestion ? null : store.answer(text(request.param("answer_id")));
        return refused(ofQuestion ? store.question(text(request.param("question_id"))) : answer == null ? null : answer.getQuestion(), request);
    }

    /**
     * Who upvoted (upvotes) or favoured the question or answer the request names.
     */
    private Set<Account> marks(ApiRequest request, boolean ofQuestion, boolean upvotes) {
        if (ofQuestion) {
            QuestionStore.Question question = store.question(text(request.param("question_id")));
            return upvotes ? question.upvoters : question.favouredBy;
        }
        QuestionStore.Answer answer = store.answer(text(request.param("answer_id")));
        return upvotes ? answer.upvoters : answer.favouredBy;
    }

    /**
     * 404 for a question that no longer exists, 403 when the account is not a member of its
     * workspace, else null.
     */
    private ApiReply refused(QuestionStore.Question question, ApiRequest request) {
        if (question == null) {
            return ApiReply.error(404, "This question or answer no longer exists.");
        }
        return QuestionHandlers.refused(state, question.getWorkspaceId(), request.account());
    }

    private static ApiReply ok(String message) {
        CommonResponse reply = new CommonResponse();
        reply.setStatus(200);
        reply.setMessage(message);
        return ApiReply.ok(reply);
    }
}
