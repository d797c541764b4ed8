// Part of the backend stand-in: an in-process HTTP server that stands in for the app's servers
// (BuildConfig.BASE_URL, BASE_URL_FB, BASE_URL_ENT and the absolute /api/... addresses). Not the
// real backend. This class serves running learning maps: runs (checklists) and their tasks,
// quizzes answered in them, their activity log, and the To-Do tab.
package backend;

import static backend.LearnMapHandlers.GSON;
import static backend.LearnMapHandlers.Refused;
import static backend.LearnMapHandlers.blank;
import static backend.LearnMapHandlers.guard;
import static backend.LearnMapHandlers.memberOf;
import static backend.LearnMapHandlers.visible;

import com.dallalin.app.network.model.CompleteQuestionModel;
import com.dallalin.app.network.model.CompleteTaskModel;
import com.dallalin.app.network.model.RunDallaLinModel;
import com.dallalin.app.network.responseModel.CheckResultResponseModel;
import com.dallalin.app.network.responseModel.ChecklistDataModel;
import com.dallalin.app.network.responseModel.CollectionsResponseModel;
import com.dallalin.app.network.responseModel.CompleteChecklistResponseModel;
import com.dallalin.app.network.responseModel.CompleteTaskResponseModel;
import com.dallalin.app.network.responseModel.CompletedTaskResponseModel;
import com.dallalin.app.network.responseModel.DeleteUserResponseModel;
import com.dallalin.app.network.responseModel.LMActivitiesResponseModel;
import com.dallalin.app.network.responseModel.ResumeChecklistResponseModel;
import com.dallalin.app.network.responseModel.RunChecklistResponseModel;
import com.dallalin.app.network.responseModel.SendEmailResponseModel;
import com.dallalin.app.network.responseModel.TasksResponseModel;
import com.dallalin.app.network.responseModel.ToDoChecklistResponseModel;
import com.dallalin.app.network.responseModel.ToDoResponseModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * run_checklist, get_tasks, get_completed_task, complete_task, complete_question, check_result,
 * complete_checklist, get_activities, sendActivityEmail, get_todo_checklist and todo_list. A run
 * is seen and changed by the users of its tasks (its runner first); its map's owner and the
 * workspace's admins see it too.
 */
final class RunHandlers {

    private final BackendState state;
    private final LearnMapStore store;
    private final QuestionStore questions;

    RunHandlers(BackendState state, LearnMapStore store, QuestionStore questions) {
        this.state = state;
        this.store = store;
        this.questions = questions;
    }

    void register(Map<String, ApiHandler> handlers) {
        handlers.put("run_checklist", guard(this::runChecklist));
        handlers.put("get_tasks", guard(this::tasks));
        handlers.put("get_completed_task", guard(this::completedTask));
        handlers.put("complete_task", guard(this::completeTask));
        handlers.put("complete_question", guard(this::completeQuestion));
        handlers.put("check_result", guard(this::checkResult));
        handlers.put("complete_checklist", guard(this::completeChecklist));
        handlers.put("get_activities", guard(this::activities));
        handlers.put("sendActivityEmail", guard(this::sendActivityEmail));
        handlers.put("get_todo_checklist", guard(this::todoChecklist));
        handlers.put("todo_list", this::todoList);
    }

    // ---- Runs and tasks ----

    private static boolean takesPart(LearnMapStore.Run run, Account account) {
        return run.tasks.stream().anyMatch(task -> task.users.contains(account)) || run.runner == account;
    }

    /**
     * The run, if the account may see it (takes part, owns its map or administers its
     * workspace): else 404 or 403.
     */
    private LearnMapStore.Run run(String runId, Account account, boolean change) {
        LearnMapStore.Run run = store.run(runId);
        if (run == null) {
            throw new Refused(404, "This checklist no longer exists.");
        }
        Workspace workspace = memberOf(state, run.map.workspaceId, account);
        if (!takesPart(run, account) && (change || run.map.owner != account && !state.isAdmin(workspace, account))) {
            throw new Refused(403, "This checklist is not yours.");
        }
        return run;
    }

    /**
     * /{mapId} {name, workspaceId, startDate}: 201 with a new run of the map for the user, one
     * task per step; 400 for a blank name or a map without steps, 403 for someone else's draft.
     */
    private ApiReply runChecklist(ApiRequest request) {
        RunDallaLinModel body = GSON.fromJson(request.json(), RunDallaLinModel.class);
        Account account = request.account();
        String name = body.getName() == null ? "" : body.getName().trim();
        if (name.isEmpty()) {
            return ApiReply.error(400, "Please enter valid checklist name");
        }
        LearnMapStore.Run run;
        synchronized (store) {
            LearnMapStore.LearnMap map = visible(state, store, request.arg(0), account);
            if (!map.published && map.owner != account) {
                return ApiReply.error(403, "This learning map is not published yet.");
            }
            if (map.steps.isEmpty()) {
                return ApiReply.error(400, "This learning map has no steps to run.");
            }
            run = store.addRun(map, account, name, body.getStartDate() == null ? "" : body.getStartDate());
        }
        RunChecklistResponseModel reply = new RunChecklistResponseModel();
        reply.setChecklist(checklist(run));
        return ApiReply.created(reply);
    }

    private static ChecklistDataModel checklist(LearnMapStore.Run run) {
        ChecklistDataModel checklist = blank(ChecklistDataModel.class);
        checklist.setId(run.id);
        checklist.setName(run.name);
        checklist.setCollectionId(run.map.id);
        checklist.setIsCompleted(run.completed);
        return checklist;
    }

    private static TasksResponseModel task(LearnMapStore.Task task) {
        TasksResponseModel reply = blank(TasksResponseModel.class);
        reply.setId(task.id);
        reply.setItemId(task.step.id);
        reply.setChecklistId(task.run.id);
        reply.setCollectionId(task.run.map.id);
        reply.setCreatedByUserId(task.run.runner.getId());
        reply.setStartDate(task.run.startDate);
        reply.setEndDate("");
        reply.setAction("");
        reply.setActionStepId("");
        reply.setEnableStartDate(false);
        reply.setEnableEndDate(false);
        reply.setIsCompleted(task.completed);
        reply.setStep(LearnMapHandlers.item(task.step));
        List<String> userIds = new ArrayList<>();
        task.users.forEach(user -> userIds.add(user.getId()));
        reply.setUserIds(userIds);
        reply.setQuestions(new ArrayList<>());
        return reply;
    }

    /**
     * /api/tasks/checklist/{runId}?collectionId=&type=: the run, its map and its tasks.
     */
    private ApiReply tasks(ApiRequest request) {
        ResumeChecklistResponseModel.DataEditAnswerResponseModel data = new ResumeChecklistResponseModel.DataEditAnswerResponseModel();
        synchronized (store) {
            LearnMapStore.Run run = run(request.arg(0), request.account(), false);
            data.setChecklist(checklist(run));
            CollectionsResponseModel collection = new CollectionsResponseModel();
            collection.setName(run.map.name);
            collection.setDescription(run.map.description);
            collection.setType(run.map.type);
            data.setCollection(collection);
            List<TasksResponseModel> tasks = new ArrayList<>();
            run.tasks.forEach(task -> tasks.add(task(task)));
            data.setTasks(tasks);
        }
        ResumeChecklistResponseModel reply = new ResumeChecklistResponseModel();
        reply.setStatus(200);
        reply.setData(data);
        return ApiReply.ok(reply);
    }

    /**
     * /api/tasks/completed-task/{runId}: whether every task of the run is done.
     */
    private ApiReply completedTask(ApiRequest request) {
        CompletedTaskResponseModel reply = new CompletedTaskResponseModel();
        synchronized (store) {
            LearnMapStore.Run run = run(request.arg(0), request.account(), false);
            reply.setAllTaskCompleted(run.completedTasks() == run.tasks.size());
        }
        return ApiReply.ok(reply);
    }

    /**
     * {checklistId, taskIds}: marks the tasks done (those already done come back as unable); the
     * last one completes the run. 400 while the run is completed or for a quiz not yet passed,
     * 404 for a task not in the run (changing none).
     */
    private ApiReply completeTask(ApiRequest request) {
        CompleteTaskModel body = GSON.fromJson(request.json(), CompleteTaskModel.class);
        CompleteTaskResponseModel reply = new CompleteTaskResponseModel();
        synchronized (store) {
            LearnMapStore.Run run = run(body.getChecklistId(), request.account(), true);
            if (run.completed) {
                return ApiReply.error(400, "This checklist is completed. Reactivate it to change it.");
            }
            List<String> ids = body.getTaskIds() == null ? new ArrayList<>() : body.getTaskIds();
            for (String id : ids) {
                LearnMapStore.Task task = run.task(id);
                if (task == null) {
                    return ApiReply.error(404, "This step is not in the checklist.");
                }
                if ("quiz".equals(task.step.type) && !task.quizPassed) {
                    return ApiReply.error(400, "Pass the quiz to complete this step.");
                }
            }
            List<String> done = new ArrayList<>();
            List<String> unable = new ArrayList<>();
            for (String id : ids) {
                LearnMapStore.Task task = run.task(id);
                (task.completed ? unable : done).add(id);
                task.completed = true;
            }
            run.completed = run.completedTasks() == run.tasks.size();
            reply.setCompletedTask(done);
            reply.setUnableToCompleteTask(unable);
        }
        reply.setStatus(200);
        return ApiReply.ok(reply);
    }

    /**
     * /{runId}: reopens a completed run (its tasks stay done); 400 when it is not completed.
     */
    private ApiReply completeChecklist(ApiRequest request) {
        CompleteChecklistResponseModel reply = new CompleteChecklistResponseModel();
        synchronized (store) {
            LearnMapStore.Run run = run(request.arg(0), request.account(), true);
            if (!run.completed) {
                return ApiReply.error(400, "This checklist is not completed yet.");
            }
            run.completed = false;
            reply.setMessage(run.name + " is active again.");
        }
        return ApiReply.ok(reply);
    }

    // ---- Quizzes in a run ----

    /**
     * The quiz, if the user may see its map, and (named) the run's task whose step it is.
     */
    private LearnMapStore.Quiz quiz(String quizId, String runId, String taskId, Account account) {
        LearnMapStore.Quiz quiz = store.quiz(quizId);
        if (quiz == null) {
            throw new Refused(404, "This quiz no longer exists.");
        }
        visible(state, store, quiz.mapId, account);
        if (runId != null && !runId.isEmpty()) {
            LearnMapStore.Task task = run(runId, account, true).task(taskId);
            if (task == null || !quizId.equals(task.step.content)) {
                throw new Refused(404, "This quiz is not a step of the checklist.");
            }
        }
        return quiz;
    }

    /**
     * {quizId, questionId, answer, checklistId?, taskId?}: keeps the user's answer to the
     * question (in that run, or outside any); 400 for an answer that is not one of its options.
     */
    private ApiReply completeQuestion(ApiRequest request) {
        CompleteQuestionModel body = GSON.fromJson(request.json(), CompleteQuestionModel.class);
        synchronized (store) {
            LearnMapStore.Quiz quiz = quiz(body.getQuizId(), body.getChecklistId(), body.getTaskId(), request.account());
            LearnMapStore.Question question = quiz.question(body.getQuestionId());
            if (question == null) {
                return ApiReply.error(404, "This question no longer exists.");
            }
            if (question.choices.stream().noneMatch(choice -> choice.option.equals(body.getAnswer()))) {
                return ApiReply.error(400, "Please choose one of the options.");
            }
            store.quizAnswers(request.account(), text(body.getChecklistId()), quiz.id).put(question.id, body.getAnswer());
        }
        return ApiReply.ok(new DeleteUserResponseModel());
    }

    /**
     * {quizId, checklistId?, taskId?}: the share of the quiz's questions the user answered
     * right, and whether it reaches the quiz's percentage (which lets complete_task complete the
     * task); 400 while a question is unanswered.
     */
    private ApiReply checkResult(ApiRequest request) {
        String runId = text(request.param("checklistId"));
        CheckResultResponseModel reply = new CheckResultResponseModel();
        synchronized (store) {
            LearnMapStore.Quiz quiz = quiz(request.param("quizId"), runId, request.param("taskId"), request.account());
            Map<String, String> answers = store.quizAnswers(request.account(), runId, quiz.id);
            int right = 0;
            for (LearnMapStore.Question question : quiz.questions) {
                if (!answers.containsKey(question.id)) {
                    return ApiReply.error(400, "Please answer every question");
                }
                if (answers.get(question.id).equals(question.answer)) {
                    right++;
                }
            }
            reply.setScore(quiz.questions.isEmpty() ? 100 : Math.round(right * 100f / quiz.questions.size()));
            reply.setPercentage(quiz.percentage);
            reply.setPassed(reply.getScore() >= quiz.percentage);
            if (!runId.isEmpty()) {
                store.run(runId).task(request.param("taskId")).quizPassed = reply.isPassed();
            }
        }
        return ApiReply.ok(reply);
    }

    // ---- Activity log ----

    /**
     * The runs of the map the user may see in its log (all for its owner or an admin, else
     * their own), oldest first.
     */
    private List<LearnMapStore.Run> logged(ApiRequest request) {
        Account account = request.account();
        LearnMapStore.LearnMap map = visible(state, store, request.param("collectionId"), account);
        boolean all = map.owner == account || state.isAdmin(state.workspace(map.workspaceId), account);
        List<LearnMapStore.Run> runs = store.runsOf(map);
        runs.removeIf(run -> !all && !takesPart(run, account));
        return runs;
    }

    private static LMActivitiesResponseModel.ActivityInfoBean activity(LearnMapStore.Run run) {
        LMActivitiesResponseModel.ActivityInfoBean row = new LMActivitiesResponseModel.ActivityInfoBean();
        int done = run.completedTasks();
        row.setCompleteTask(done);
        row.setTotalTask(run.tasks.size());
        row.setPercentage(Math.round(done * 100f / run.tasks.size()));
        row.setStatus(done == 0 ? "Not Started" : done == run.tasks.size() ? "Completed" : "In Progress");
        LMActivitiesResponseModel.ActivityInfoBean.CheckListInfoBean checklist = new LMActivitiesResponseModel.ActivityInfoBean.CheckListInfoBean();
        checklist.setName(run.name);
        row.setCheckListInfo(checklist);
        List<LMActivitiesResponseModel.ActivityInfoBean.UserListBean> users = new ArrayList<>();
        List<Account> taking = new ArrayList<>();
        run.tasks.forEach(task -> task.users.stream().filter(user -> !taking.contains(user)).forEach(taking::add));
        for (Account user : taking) {
            LMActivitiesResponseModel.ActivityInfoBean.UserListBean bean = new LMActivitiesResponseModel.ActivityInfoBean.UserListBean();
            bean.setAvatar("");
            users.add(bean);
        }
        row.setUserList(users);
        LMActivitiesResponseModel.ActivityInfoBean.UserInfoBean runner = new LMActivitiesResponseModel.ActivityInfoBean.UserInfoBean();
        runner.setUsername(run.runner.getUsername());
        runner.setAvatar("");
        row.setUserInfo(runner);
        return row;
    }

    /**
     * {workspaceId, collectionId, type, next}: one page (LearnMapHandlers.PAGE) of the map's
     * runs, each with its progress; next is the offset of the page after it, "" at the end.
     */
    private ApiReply activities(ApiRequest request) {
        String next = text(request.param("next"));
        int offset = next.matches("\\d+") ? Integer.parseInt(next) : 0;
        List<LMActivitiesResponseModel.ActivityInfoBean> rows = new ArrayList<>();
        List<LearnMapStore.Run> runs;
        synchronized (store) {
            runs = logged(request);
            for (int i = offset; i < Math.min(runs.size(), offset + LearnMapHandlers.PAGE); i++) {
                rows.add(activity(runs.get(i)));
            }
        }
        LMActivitiesResponseModel reply = new LMActivitiesResponseModel();
        reply.setActivityInfo(rows);
        reply.setNext(runs.size() > offset + LearnMapHandlers.PAGE ? String.valueOf(offset + LearnMapHandlers.PAGE) : "");
        return ApiReply.ok(reply);
    }

    /**
     * {workspaceId, collectionId, type}: mails the whole log to the user as CSV lines (name,
     * user, done/total, percent, status).
     */
    private ApiReply sendActivityEmail(ApiRequest request) {
        StringBuilder csv = new StringBuilder("Name,User,Steps,Progress,Status");
        String mapName;
        synchronized (store) {
            for (LearnMapStore.Run run : logged(request)) {
                LMActivitiesResponseModel.ActivityInfoBean row = activity(run);
                csv.append('\n').append(run.name).append(',').append(run.runner.getUsername()).append(',')
                        .append(row.getCompleteTask()).append('/').append(row.getTotalTask()).append(',')
                        .append((int) row.getPercentage()).append("%,").append(row.getStatus());
            }
            mapName = store.map(request.param("collectionId")).name;
        }
        String to = request.account().getEmail();
        state.sendMail(to, "Activity of " + mapName, csv.toString());
        SendEmailResponseModel reply = new SendEmailResponseModel();
        reply.setMessage("The activity of " + mapName + " has been sent to " + to + ".");
        return ApiReply.ok(reply);
    }

    // ---- To-Do ----

    /**
     * /{workspaceId} {type: course | checklist | step, search | next}: one page of the user's
     * To-Do entries of that type, newest run first: the runs of courses, the runs of checklists
     * (blueprints), or the tasks given to them; search matches the map's, run's or step's name.
     */
    private ApiReply todoChecklist(ApiRequest request) {
        Account account = request.account();
        String workspaceId = request.arg(0);
        memberOf(state, workspaceId, account);
        String type = text(request.param("type"));
        String search = text(request.param("search")).trim().toLowerCase();
        String next = text(request.param("next"));
        int offset = search.isEmpty() && next.matches("\\d+") ? Integer.parseInt(next) : 0;
        List<ToDoChecklistResponseModel.DataEditAnswerResponseModel.ChecklistsEditAnswerResponseModel> found = new ArrayList<>();
        synchronized (store) {
            for (LearnMapStore.Run run : store.runsIn(workspaceId)) {
                if (type.equals("step")) {
                    for (LearnMapStore.Task task : run.tasks) {
                        if (task.users.contains(account) && matches(search, run.map.name, task.step.name)) {
                            found.add(entry(run, "step", task));
                        }
                    }
                } else if (run.runner == account && type.equals(run.map.type.equals("course") ? "course" : "checklist")
                        && matches(search, run.map.name, run.name)) {
                    found.add(entry(run, type, null));
                }
            }
        }
        ToDoChecklistResponseModel.DataEditAnswerResponseModel data = new ToDoChecklistResponseModel.DataEditAnswerResponseModel();
        data.setChecklists(new ArrayList<>(found.subList(Math.min(offset, found.size()), Math.min(found.size(), offset + LearnMapHandlers.PAGE))));
        data.setNext(found.size() > offset + LearnMapHandlers.PAGE ? String.valueOf(offset + LearnMapHandlers.PAGE) : "");
        ToDoChecklistResponseModel.DataEditAnswerResponseModel.UserEditAnswerResponseModel user = new ToDoChecklistResponseModel.DataEditAnswerResponseModel.UserEditAnswerResponseModel();
        user.setAvatar("");
        data.setUser(user);
        ToDoChecklistResponseModel reply = new ToDoChecklistResponseModel();
        reply.setData(data);
        return ApiReply.ok(reply);
    }

    private static boolean matches(String search, String... names) {
        for (String name : names) {
            if (name.toLowerCase().contains(search)) {
                return true;
            }
        }
        return false;
    }

    private static ToDoChecklistResponseModel.DataEditAnswerResponseModel.ChecklistsEditAnswerResponseModel entry(
            LearnMapStore.Run run, String type, LearnMapStore.Task task) {
        ToDoChecklistResponseModel.DataEditAnswerResponseModel.ChecklistsEditAnswerResponseModel entry =
                new ToDoChecklistResponseModel.DataEditAnswerResponseModel.ChecklistsEditAnswerResponseModel();
        entry.setId(run.id);
        entry.setName(run.map.name);
        entry.setType(type);
        if (task != null) {
            entry.setTask(task(task));
            return entry;
        }
        ToDoChecklistResponseModel.DataEditAnswerResponseModel.ChecklistsEditAnswerResponseModel.ChecklistEditAnswerResponseModel checklist =
                new ToDoChecklistResponseModel.DataEditAnswerResponseModel.ChecklistsEditAnswerResponseModel.ChecklistEditAnswerResponseModel();
        checklist.setId(run.id);
        checklist.setCollectionId(run.map.id);
        checklist.setName(run.name);
        int done = run.completedTasks();
        checklist.setProgress(run.completed ? "Complete" : done > 0 ? "In Progress" : "Not Started");
        List<String> taskIds = new ArrayList<>();
        run.tasks.forEach(each -> taskIds.add(each.id));
        checklist.setTaskIds(taskIds);
        entry.setChecklist(checklist);
        return entry;
    }

    /**
     * {workspace_id, enterprise_id, page, search_cont}: one page (QuestionHandlers.PAGE_SIZE) of
     * the workspace's unanswered questions waiting for the user: asked to them, or to everyone
     * by someone else; newest first, those whose text holds search_cont when it is given.
     */
    private ApiReply todoList(ApiRequest request) {
        Account account = request.account();
        Workspace workspace = state.workspace(text(request.param("workspace_id")));
        if (workspace == null || !state.isMember(workspace, account)) {
            return ApiReply.error(403, "You are not a member of this workspace.");
        }
        String search = text(request.param("search_cont")).trim().toLowerCase();
        List<ToDoResponseModel.DataEditAnswerResponseModel.QuestionsEditAnswerResponseModel> found = new ArrayList<>();
        synchronized (questions) {
            for (QuestionStore.Question question : questions.questions(workspace.getId())) {
                boolean waiting = question.askedTo == account && question.getAsker() != account
                        || question.askedTo == question.getAsker() && question.getAsker() != account;
                if (waiting && question.answers.isEmpty() && question.text.toLowerCase().contains(search)) {
                    ToDoResponseModel.DataEditAnswerResponseModel.QuestionsEditAnswerResponseModel row =
                            new ToDoResponseModel.DataEditAnswerResponseModel.QuestionsEditAnswerResponseModel();
                    row.setQuestion(QuestionHandlers.entity(question, null, account));
                    found.add(row);
                }
            }
        }
        String pageText = text(request.param("page"));
        int page = pageText.matches("\\d+") ? Math.max(1, Integer.parseInt(pageText)) : 1;
        int size = QuestionHandlers.PAGE_SIZE;
        ToDoResponseModel.DataEditAnswerResponseModel data = new ToDoResponseModel.DataEditAnswerResponseModel();
        data.setQuestions(new ArrayList<>(found.subList(Math.min(found.size(), (page - 1) * size), Math.min(found.size(), page * size))));
        data.setCurrentPage(page);
        data.setTotalPages(Math.max(1, (found.size() + size - 1) / size));
        ToDoResponseModel reply = new ToDoResponseModel();
        reply.setStatus(200);
        reply.setData(data);
        return ApiReply.ok(reply);
    }

    private static String text(String value) {
        return value == null ? "" : value;
    }
}
