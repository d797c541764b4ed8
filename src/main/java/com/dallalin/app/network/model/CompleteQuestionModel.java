/*
 * Five plain string fields with accessors. Nothing is derived or validated, so every value goes
 * out exactly as the caller set it.
 */
package com.dallalin.app.network.model;

/**
 * Request body of complete_question: one answer of a quiz step, the option the user chose. In a
 * run the checklist and task are named too; a preview leaves them out (Gson drops nulls).
 */
public class CompleteQuestionModel {

    private String quizId;
    private String questionId;
    /**
     * Holds the chosen option as given; nothing here compares it with the correct answer.
     */
    private String answer;
    private String checklistId;
    private String taskId;

    public String getQuizId() {
        return quizId;
    }

    public void setQuizId(String quizId) {
        this.quizId = quizId;
    }

    public String getQuestionId() {
        return questionId;
    }

    public void setQuestionId(String questionId) {
        this.questionId = questionId;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public String getChecklistId() {
        return checklistId;
    }

    public void setChecklistId(String checklistId) {
        this.checklistId = checklistId;
    }

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }
}
