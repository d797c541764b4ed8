/*
 * Holds one page of entries together with the page count and the current page. The entry type is
 * left to the subclass, so each reply can add its own fields.
 */
package com.dallalin.app.network.responseModel;

import java.util.List;

/**
 * One page of questions with its paging position, the data of the question lists.
 *
 * @param <Q> type of one entry of the page
 */
public class QuestionsPageBean<Q> {

    private List<Q> questions;
    private int totalPages;
    /**
     * Both counters are primitive ints and read 0 until set. questions stays null until set, so
     * check it before calling size().
     */
    private int currentPage;

    public List<Q> getQuestions() {
        return questions;
    }

    public void setQuestions(List<Q> questions) {
        this.questions = questions;
    }

    public int getTotalPages() {
        return totalPages;
    }

    public void setTotalPages(int totalPages) {
        this.totalPages = totalPages;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }
}
