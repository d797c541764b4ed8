/*
 * Pairs one QuestionsEntity with a list of answers whose type the subclass chooses. Different
 * replies can share this pairing while each carries its own answer fields.
 */
package com.dallalin.app.network.responseModel;

import com.dallalin.app.network.model.QuestionsEntity;

import java.util.List;

/**
 * A question and the answers given to it.
 *
 * @param <A> type of one answer
 */
public class QuestionAnswersBean<A> {

    private QuestionsEntity question;
    /**
     * Lists show the first answer, and an empty list hides the answer block; callers check size()
     * before reading it. Mutable: the topic list removes a deleted answer locally.
     */
    private List<A> answers;

    public QuestionsEntity getQuestion() {
        return question;
    }

    public void setQuestion(QuestionsEntity question) {
        this.question = question;
    }

    /**
     * Returns the stored list itself, so removing an answer through it changes this bean.
     */
    public List<A> getAnswers() {
        return answers;
    }

    public void setAnswers(List<A> answers) {
        this.answers = answers;
    }
}
