/*
 * Holds the outcome of a task-completion call: a status plus two lists of string entries, one
 * under completedTask and one under unableToCompleteTask.
 */
package com.dallalin.app.network.responseModel;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CompleteTaskResponseModel {

    /**
     * A boxed Integer that is null when its key is absent; either list is likewise null when its
     * key is missing.
     */
    @SerializedName("status")
    private Integer status;
    @SerializedName("unableToCompleteTask")
    private List<String> unableToCompleteTask;
    @SerializedName("completedTask")
    private List<String> completedTask;

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public List<String> getUnableToCompleteTask() {
        return unableToCompleteTask;
    }

    public void setUnableToCompleteTask(List<String> unableToCompleteTask) {
        this.unableToCompleteTask = unableToCompleteTask;
    }

    public List<String> getCompletedTask() {
        return completedTask;
    }

    public void setCompletedTask(List<String> completedTask) {
        this.completedTask = completedTask;
    }
}
