/*
 * Holds the single flag Gson reads from the completed-task reply.
 */
package com.dallalin.app.network.responseModel;

/**
 * Gson response of get_completed_task (tasks/completed-task/{checklistId}), asked after each task
 * is completed.
 */
public class CompletedTaskResponseModel {

    /**
     * True once every task of the checklist is done, which opens the completed screen.
     */
    private boolean allTaskCompleted;

    /**
     * Gson leaves a primitive boolean at false when the key is absent, so a missing flag reads as
     * not all tasks done.
     */
    public boolean isAllTaskCompleted() {
        return allTaskCompleted;
    }

    public void setAllTaskCompleted(boolean allTaskCompleted) {
        this.allTaskCompleted = allTaskCompleted;
    }
}
