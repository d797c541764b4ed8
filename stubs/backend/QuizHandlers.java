// Part of the backend stand-in: an in-process HTTP server that stands in for the app's servers
// (BuildConfig.BASE_URL, BASE_URL_FB, BASE_URL_ENT and the absolute /api/... addresses). Not the
// real backend. This class serves the quizzes of quiz steps.
package backend;

import static backend.LearnMapHandlers.GSON;
import static backend.LearnMapHandlers.Refused;
import static backend.LearnMapHandlers.editable;
import static backend.LearnMapHandlers.guard;
import static backend.LearnMapHandlers.visible;

import com.dallalin.app.network.model.CreateQuestionModel;
import com.dallalin.app.network.model.DeleteQuestionModel;
import com.dallalin.app.network.model.UpdateSettingsModel;
import com.dallalin.app.network.responseModel.CreateQuestionResponseModel;
import com.dallalin.app.network.responseModel.DeleteUserResponseModel;
import com.dallalin.app.network.responseModel.QuizQuestionsResponseModel;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * get_quiz_questions, create_question, update_question_info, delete_quiz_question,
 * rearranage_questions and update_settings. A quiz is named by its id, the content of its quiz
 * step; the members of the map's workspace may read it, the map's editors change it.
 */
final class QuizHandlers {

    private final BackendState state;
    private final LearnMapStore store;

    QuizHandlers(BackendState state, LearnMapStore store) {
        this.state = state;
        this.store = store;
    }

    void register(Map<String, ApiHandler> handlers) {
        handlers.put("get_quiz_questions", guard(this::questions));
        handlers.put("create_question", guard(this::createQuestion));
        handlers.put("update_question_info", guard(this::updateQuestion));
        handlers.put("delete_quiz_question", guard(this::deleteQuestions));
        handlers.put("rearranage_questions", guard(this::rearrange));
        handlers.put("update_settings", guard(this::updateSettings));
    }

    private LearnMapStore.Quiz quiz(String quizId, Account account, boolean edit) {
        LearnMapStore.Quiz quiz = store.quiz(quizId);
        if (quiz == null) {
            throw new Refused(404, "This quiz no longer exists.");
        }
        if (edit) {
            editable(state, store, quiz.mapId, account);
        } else {
            visible(state, store, quiz.mapId, account);
        }
        return quiz;
    }

    /**
     * The quiz's questions in order, with its settings.
     */
    static QuizQuestionsResponseModel reply(LearnMapStore.Quiz quiz) {
        ArrayList<QuizQuestionsResponseModel.QuestionBean.QuestionListBean> list = new ArrayList<>();
        List<LearnMapStore.Question> ordered = new ArrayList<>(quiz.questions);
        ordered.sort(Comparator.comparingInt(question -> question.index));
        for (LearnMapStore.Question question : ordered) {
            QuizQuestionsResponseModel.QuestionBean.QuestionListBean bean = new QuizQuestionsResponseModel.QuestionBean.QuestionListBean();
            bean.setId(question.id);
            bean.setQuestion(question.text);
            bean.setAnswer(question.answer);
            bean.setIndex(question.index);
            ArrayList<QuizQuestionsResponseModel.QuestionBean.QuestionListBean.ChoicesBean> choices = new ArrayList<>();
            for (LearnMapStore.Choice choice : question.choices) {
                QuizQuestionsResponseModel.QuestionBean.QuestionListBean.ChoicesBean choiceBean =
                        new QuizQuestionsResponseModel.QuestionBean.QuestionListBean.ChoicesBean();
                choiceBean.setOption(choice.option);
                choiceBean.setIsCorrect(choice.correct);
                choices.add(choiceBean);
            }
            bean.setChoices(choices);
            list.add(bean);
        }
        QuizQuestionsResponseModel.QuestionBean.SettingBean setting = new QuizQuestionsResponseModel.QuestionBean.SettingBean();
        setting.setPercentage(quiz.percentage);
        QuizQuestionsResponseModel.QuestionBean question = new QuizQuestionsResponseModel.QuestionBean();
        question.setQuestionList(list);
        question.setSetting(setting);
        QuizQuestionsResponseModel reply = new QuizQuestionsResponseModel();
        reply.setQuestion(question);
        return reply;
    }

    /**
     * /api/questions/{quizId}.
     */
    private ApiReply questions(ApiRequest request) {
        synchronized (store) {
            return ApiReply.ok(reply(quiz(request.arg(0), request.account(), false)));
        }
    }

    /**
     * {questionId: the quiz id, questionInfo}: adds the question after the last one.
     */
    private ApiReply createQuestion(ApiRequest request) {
        CreateQuestionModel body = GSON.fromJson(request.json(), CreateQuestionModel.class);
        synchronized (store) {
            LearnMapStore.Quiz quiz = quiz(body.getQuestionId(), request.account(), true);
            CreateQuestionModel.QuestionInfoBean info = checked(body.getQuestionInfo());
            fill(store.addQuestion(quiz), info);
        }
        return ApiReply.ok(new CreateQuestionResponseModel());
    }

    /**
     * /{quizId}/{questionId} {questionInfo}: replaces the question's text, choices and answer (and
     * index, when sent).
     */
    private ApiReply updateQuestion(ApiRequest request) {
        CreateQuestionModel body = GSON.fromJson(request.json(), CreateQuestionModel.class);
        synchronized (store) {
            LearnMapStore.Question question = quiz(request.arg(0), request.account(), true).question(request.arg(1));
            if (question == null) {
                return ApiReply.error(404, "This question no longer exists.");
            }
            CreateQuestionModel.QuestionInfoBean info = checked(body.getQuestionInfo());
            fill(question, info);
            if (info.getIndex() != null) {
                question.index = info.getIndex();
            }
        }
        return ApiReply.ok(new CreateQuestionResponseModel());
    }

    /**
     * A question needs its text, options, none of them blank, and one marked right whose text is
     * the answer.
     */
    private static CreateQuestionModel.QuestionInfoBean checked(CreateQuestionModel.QuestionInfoBean info) {
        if (info == null || info.getQuestion() == null || info.getQuestion().trim().isEmpty()) {
            throw new Refused(400, "Please add the question.");
        }
        if (info.getChoices() == null || info.getChoices().isEmpty()
                || info.getChoices().stream().anyMatch(choice -> choice.getOption() == null || choice.getOption().trim().isEmpty())) {
            throw new Refused(400, "Please fill in every option.");
        }
        if (info.getChoices().stream().noneMatch(choice -> choice.isIsCorrect() && choice.getOption().equals(info.getAnswer()))) {
            throw new Refused(400, "Please mark the correct answer.");
        }
        return info;
    }

    private static void fill(LearnMapStore.Question question, CreateQuestionModel.QuestionInfoBean info) {
        question.text = info.getQuestion().trim();
        question.answer = info.getAnswer();
        question.choices.clear();
        for (CreateQuestionModel.QuestionInfoBean.ChoicesBean choice : info.getChoices()) {
            question.choices.add(new LearnMapStore.Choice(choice.getOption(), choice.isIsCorrect()));
        }
    }

    /**
     * /{quizId} {questionListIds}: removes the questions (404, removing none, if one is unknown)
     * and numbers the rest 1, 2, ... in their order.
     */
    private ApiReply deleteQuestions(ApiRequest request) {
        DeleteQuestionModel body = GSON.fromJson(request.json(), DeleteQuestionModel.class);
        synchronized (store) {
            LearnMapStore.Quiz quiz = quiz(request.arg(0), request.account(), true);
            if (body.getQuestionListIds() == null || body.getQuestionListIds().isEmpty()) {
                return ApiReply.error(400, "No question was chosen.");
            }
            for (String id : body.getQuestionListIds()) {
                if (quiz.question(id) == null) {
                    return ApiReply.error(404, "This question no longer exists.");
                }
            }
            quiz.questions.removeIf(question -> body.getQuestionListIds().contains(question.id));
            quiz.questions.sort(Comparator.comparingInt(question -> question.index));
            for (int i = 0; i < quiz.questions.size(); i++) {
                quiz.questions.get(i).index = i + 1;
            }
            return ApiReply.ok(reply(quiz));
        }
    }

    /**
     * /{quizId} {questionList: [{id, index, ...}]}: gives each question its new index; 400
     * (changing none) when a question is not in the quiz.
     */
    private ApiReply rearrange(ApiRequest request) {
        QuizQuestionsResponseModel.QuestionBean body = GSON.fromJson(request.json(), QuizQuestionsResponseModel.QuestionBean.class);
        synchronized (store) {
            LearnMapStore.Quiz quiz = quiz(request.arg(0), request.account(), true);
            if (body.getQuestionList() == null) {
                return ApiReply.error(400, "questionList is required");
            }
            for (QuizQuestionsResponseModel.QuestionBean.QuestionListBean bean : body.getQuestionList()) {
                if (quiz.question(bean.getId()) == null) {
                    return ApiReply.error(400, "A question in the new order is not in this quiz.");
                }
            }
            for (QuizQuestionsResponseModel.QuestionBean.QuestionListBean bean : body.getQuestionList()) {
                quiz.question(bean.getId()).index = bean.getIndex();
            }
            return ApiReply.ok(reply(quiz));
        }
    }

    /**
     * /{quizId} {setting: {percentage}}: the pass percentage, 0-100 (else 400).
     */
    private ApiReply updateSettings(ApiRequest request) {
        UpdateSettingsModel body = GSON.fromJson(request.json(), UpdateSettingsModel.class);
        Double percentage = body.getSetting() == null ? null : body.getSetting().getPercentage();
        if (percentage == null || percentage < 0 || percentage > 100) {
            return ApiReply.error(400, "percentage should be within 0 - 100");
        }
        synchronized (store) {
            quiz(request.arg(0), request.account(), true).percentage = percentage;
        }
        return ApiReply.ok(new DeleteUserResponseModel());
    }
}
