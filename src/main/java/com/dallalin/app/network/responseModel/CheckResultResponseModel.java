/*
 * Three primitives filled by Gson, so absent keys give 0, 0.0 and false.
 */
package com.dallalin.app.network.responseModel;

/**
 * Gson response of check_result: the score of the answers complete_question recorded for a quiz,
 * the share it needs and whether it was reached.
 */
public class CheckResultResponseModel {

    /**
     * Right answers in percent, rounded.
     */
    private int score;
    private double percentage;
    private boolean passed;

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public double getPercentage() {
        return percentage;
    }

    public void setPercentage(double percentage) {
        this.percentage = percentage;
    }

    /**
     * Read from the reply as is; nothing here compares score with percentage, so a score of 80
     * against 75.0 yields passed only if the server says so.
     */
    public boolean isPassed() {
        return passed;
    }

    public void setPassed(boolean passed) {
        this.passed = passed;
    }
}
