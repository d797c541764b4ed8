/*
 * Has the same two fields as ChoicesBean, option text and a correct flag, but is a separate type.
 * Values have to be copied field by field in either direction.
 */
package com.dallalin.app.network.model;

/**
 * Editable copy of a quiz answer choice, used by CreateQuizActivity and QuizOptionsAdapter. The
 * screen edits these copies, so the loaded choices stay as they were and unsaved changes can be
 * detected by comparing the two.
 */
public class TempChoiceBean {

    private String option;
    /**
     * Stays false until it is set.
     */
    private boolean isCorrect;

    public String getOption() {
        return option;
    }

    public void setOption(String option) {
        this.option = option;
    }

    public boolean isIsCorrect() {
        return isCorrect;
    }

    public void setIsCorrect(boolean isCorrect) {
        this.isCorrect = isCorrect;
    }
}
