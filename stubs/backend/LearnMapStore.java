// Part of the backend stand-in: an in-process HTTP server that stands in for the app's servers
// (BuildConfig.BASE_URL, BASE_URL_FB, BASE_URL_ENT and the absolute /api/... addresses). Not the
// real backend. This class is its learning maps (collections), kept in memory.
package backend;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Learning maps by id, each in one workspace and owned by the account that made it: its steps
 * (items), publish and archive state and the accounts that favour it; the quizzes of its quiz steps
 * by id; and the media records of its video and image steps. Handlers change them only while
 * holding this store's lock (synchronized on it).
 */
final class LearnMapStore {

    /**
     * One learning map: "course" or "blueprint" (a checklist).
     */
    static final class LearnMap {
        final String id;
        final String workspaceId;
        final Account owner;
        String name;
        String description = "";
        final String type;
        boolean published;
        boolean archived;
        final List<Step> steps = new ArrayList<>();
        final Set<Account> favouredBy = new LinkedHashSet<>();

        LearnMap(String id, String workspaceId, Account owner, String name, String type) {
            this.id = id;
            this.workspaceId = workspaceId;
            this.owner = owner;
            this.name = name;
            this.type = type;
        }

        /**
         * The steps in the order of their index (1-based; equal indexes keep their order).
         */
        List<Step> orderedSteps() {
            List<Step> ordered = new ArrayList<>(steps);
            ordered.sort(Comparator.comparingInt(step -> step.index));
            return ordered;
        }

        Step step(String stepId) {
            for (Step step : steps) {
                if (step.id.equals(stepId)) {
                    return step;
                }
            }
            return null;
        }
    }

    /**
     * One step or section header of a map. type is "editor", "web_content", "quiz", "video" or
     * "image"; content is the text, the link or, for a quiz, its quiz id.
     */
    static final class Step {
        final String id;
        String name;
        String type;
        String content = "";
        String mediaDownloadURL = "";
        String mediaThumbURL = "";
        int index;
        boolean header;

        Step(String id) {
            this.id = id;
        }
    }

    /**
     * The media record of a video or image step (create_step, update_step): the names of its files
     * in the FileStore, null until uploaded.
     */
    static final class Media {
        final String mapId;
        final String type;
        String objectFile;
        String thumbnailFile;

        Media(String mapId, String type) {
            this.mapId = mapId;
            this.type = type;
        }
    }

    /**
     * The questions of a quiz step and the share of right answers it needs (0-100).
     */
    static final class Quiz {
        final String id;
        final String mapId;
        final List<Question> questions = new ArrayList<>();
        double percentage;

        Quiz(String id, String mapId) {
            this.id = id;
            this.mapId = mapId;
        }

        Question question(String questionId) {
            for (Question question : questions) {
                if (question.id.equals(questionId)) {
                    return question;
                }
            }
            return null;
        }
    }

    static final class Question {
        final String id;
        String text;
        String answer;
        int index;
        final List<Choice> choices = new ArrayList<>();

        Question(String id) {
            this.id = id;
        }
    }

    static final class Choice {
        final String option;
        final boolean correct;

        Choice(String option, boolean correct) {
            this.option = option;
            this.correct = correct;
        }
    }

    /**
     * One run of a map (a checklist, as the app calls it): made by run_checklist, or for a
     * course's assignee; one task per step of the map as it was then. completed is set when its
     * last task is done and cleared by complete_checklist (reactivate).
     */
    static final class Run {
        final String id;
        final LearnMap map;
        final Account runner;
        final String name;
        final String startDate;
        boolean completed;
        final List<Task> tasks = new ArrayList<>();

        Run(String id, LearnMap map, Account runner, String name, String startDate) {
            this.id = id;
            this.map = map;
            this.runner = runner;
            this.name = name;
            this.startDate = startDate;
        }

        Task task(String taskId) {
            for (Task task : tasks) {
                if (task.id.equals(taskId)) {
                    return task;
                }
            }
            return null;
        }

        int completedTasks() {
            return (int) tasks.stream().filter(task -> task.completed).count();
        }
    }

    /**
     * One step of a run, to be done by its users (the runner, and whoever it is assigned to).
     * quizPassed: check_result found its quiz passed.
     */
    static final class Task {
        final String id;
        final Run run;
        final Step step;
        boolean completed;
        boolean quizPassed;
        final Set<Account> users = new LinkedHashSet<>();

        Task(String id, Run run, Step step) {
            this.id = id;
            this.run = run;
            this.step = step;
        }
    }

    private final Map<String, LearnMap> maps = new LinkedHashMap<>();
    private final Map<String, Run> runs = new LinkedHashMap<>();
    private final Map<String, Map<String, String>> quizAnswers = new HashMap<>();
    private int nextRunId = 1;
    private int nextTaskId = 1;
    private final Map<String, Quiz> quizzes = new HashMap<>();
    private final Map<String, Media> media = new HashMap<>();
    private int nextMapId = 1;
    private int nextStepId = 1;
    private int nextQuizId = 1;
    private int nextQuestionId = 1;

    synchronized LearnMap add(String workspaceId, Account owner, String name, String type) {
        LearnMap map = new LearnMap("lm" + nextMapId++, workspaceId, owner, name, type);
        maps.put(map.id, map);
        return map;
    }

    synchronized LearnMap map(String id) {
        return id == null ? null : maps.get(id);
    }

    /**
     * The map that holds the step, or null.
     */
    synchronized LearnMap mapOfStep(String stepId) {
        for (LearnMap map : maps.values()) {
            if (map.step(stepId) != null) {
                return map;
            }
        }
        return null;
    }

    /**
     * The maps of a workspace, newest first.
     */
    synchronized List<LearnMap> mapsOf(String workspaceId) {
        List<LearnMap> found = new ArrayList<>();
        for (LearnMap map : maps.values()) {
            if (map.workspaceId.equals(workspaceId)) {
                found.add(0, map);
            }
        }
        return found;
    }

    /**
     * Removes the map with its quizzes and media records; returns the FileStore names of the
     * files its media held.
     */
    synchronized List<String> remove(LearnMap map) {
        maps.remove(map.id);
        runs.values().removeIf(run -> run.map == map);
        quizzes.values().removeIf(quiz -> quiz.mapId.equals(map.id));
        List<String> files = new ArrayList<>();
        media.values().removeIf(record -> {
            if (!record.mapId.equals(map.id)) {
                return false;
            }
            files.add(record.objectFile);
            files.add(record.thumbnailFile);
            return true;
        });
        files.removeIf(name -> name == null);
        return files;
    }

    /**
     * Appends a step (index after the last one); a quiz step gets a new, empty quiz as its content.
     */
    synchronized Step addStep(LearnMap map, String name, String type, boolean header) {
        Step step = new Step("st" + nextStepId++);
        step.name = name;
        step.type = type;
        step.header = header;
        for (Step other : map.steps) {
            step.index = Math.max(step.index, other.index);
        }
        step.index++;
        if ("quiz".equals(type)) {
            step.content = addQuiz(map).id;
        }
        map.steps.add(step);
        return step;
    }

    synchronized Quiz addQuiz(LearnMap map) {
        Quiz quiz = new Quiz("qz" + nextQuizId++, map.id);
        quizzes.put(quiz.id, quiz);
        return quiz;
    }

    synchronized Quiz quiz(String id) {
        return id == null ? null : quizzes.get(id);
    }

    synchronized Question addQuestion(Quiz quiz) {
        Question question = new Question("qn" + nextQuestionId++);
        question.index = quiz.questions.size() + 1;
        quiz.questions.add(question);
        return question;
    }

    synchronized Media media(String stepId) {
        return stepId == null ? null : media.get(stepId);
    }

    synchronized void putMedia(String stepId, Media record) {
        media.put(stepId, record);
    }

    synchronized Media removeMedia(String stepId) {
        return stepId == null ? null : media.remove(stepId);
    }

    /**
     * Starts a run of the map for the runner: one task per step, in the steps' order, each to be
     * done by the runner.
     */
    synchronized Run addRun(LearnMap map, Account runner, String name, String startDate) {
        Run run = new Run("cl" + nextRunId++, map, runner, name, startDate);
        for (Step step : map.orderedSteps()) {
            Task task = new Task("tk" + nextTaskId++, run, step);
            task.users.add(runner);
            run.tasks.add(task);
        }
        runs.put(run.id, run);
        return run;
    }

    synchronized void removeRun(String id) {
        runs.remove(id);
    }

    synchronized Run run(String id) {
        return id == null ? null : runs.get(id);
    }

    /**
     * The runs of the map, oldest first.
     */
    synchronized List<Run> runsOf(LearnMap map) {
        List<Run> found = new ArrayList<>();
        for (Run run : runs.values()) {
            if (run.map == map) {
                found.add(run);
            }
        }
        return found;
    }

    /**
     * The runs of the workspace's maps, newest first.
     */
    synchronized List<Run> runsIn(String workspaceId) {
        List<Run> found = new ArrayList<>();
        for (Run run : runs.values()) {
            if (run.map.workspaceId.equals(workspaceId)) {
                found.add(0, run);
            }
        }
        return found;
    }

    /**
     * The answers (question id to option) the account gave to the quiz, in that run ("" outside
     * a run); kept until the quiz is answered again.
     */
    synchronized Map<String, String> quizAnswers(Account account, String runId, String quizId) {
        return quizAnswers.computeIfAbsent(account.getId() + "/" + runId + "/" + quizId, key -> new HashMap<>());
    }
}
