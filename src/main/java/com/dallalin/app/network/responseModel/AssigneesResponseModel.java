/*
 * Gson fills the list of assigned users and the single task from the reply; nothing here links an
 * entry of itemUsers to task.userIds. @SerializedName on every field fixes the JSON keys, so
 * renaming a Java field leaves the mapping unchanged.
 */
package com.dallalin.app.network.responseModel;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Response of get_assignees: the users assigned to one item of a blueprint checklist, and the
 * task that holds the assignment.
 */
public class AssigneesResponseModel {

    @SerializedName("itemUsers")
    private List<UsersDetailResponseModel> itemUsers;
    @SerializedName("task")
    private TaskEditAnswerResponseModel task;

    /**
     * Null when "itemUsers" is missing; an empty JSON array gives an empty list instead.
     */
    public List<UsersDetailResponseModel> getItemUsers() {
        return itemUsers;
    }

    public void setItemUsers(List<UsersDetailResponseModel> itemUsers) {
        this.itemUsers = itemUsers;
    }

    public TaskEditAnswerResponseModel getTask() {
        return task;
    }

    public void setTask(TaskEditAnswerResponseModel task) {
        this.task = task;
    }

    /**
     * The task: who it is assigned to and its dates, which are shown for every assigned user.
     */
    public static class TaskEditAnswerResponseModel {

        @SerializedName("userIds")
        private List<String> userIds;
        /**
         * Dates stay strings exactly as sent, with no parsing or time-zone handling here, so their
         * format is whatever the server sends.
         */
        @SerializedName("startDate")
        private String startDate;
        @SerializedName("endDate")
        private String endDate;
        @SerializedName("createdAt")
        private String createdAt;

        /**
         * Returns the live list of ids, not a copy.
         */
        public List<String> getUserIds() {
            return userIds;
        }

        public void setUserIds(List<String> userIds) {
            this.userIds = userIds;
        }

        public String getStartDate() {
            return startDate;
        }

        public void setStartDate(String startDate) {
            this.startDate = startDate;
        }

        public String getEndDate() {
            return endDate;
        }

        public void setEndDate(String endDate) {
            this.endDate = endDate;
        }

        public String getCreatedAt() {
            return createdAt;
        }

        public void setCreatedAt(String createdAt) {
            this.createdAt = createdAt;
        }
    }
}
