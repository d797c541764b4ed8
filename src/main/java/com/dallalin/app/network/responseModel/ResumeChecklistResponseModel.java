/*
 * Models a checklist resume response: a status code plus data holding the checklist, its
 * collection and its task list, each bound to its JSON key through @SerializedName.
 */
package com.dallalin.app.network.responseModel;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ResumeChecklistResponseModel {
    @SerializedName("data")
    private DataEditAnswerResponseModel data;
    @SerializedName("status")
    private Integer status;

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public DataEditAnswerResponseModel getData() {
        return data;
    }

    public void setData(DataEditAnswerResponseModel data) {
        this.data = data;
    }

    /**
     * This static nested type shares its simple name with the one in
     * ProfilesQuestionsResponseModel but is a separate type, so refer to it through its outer
     * class. ChecklistDataModel, CollectionsResponseModel and TasksResponseModel need no import
     * because they come from this package.
     */
    public static class DataEditAnswerResponseModel {
        @SerializedName("checklist")
        private ChecklistDataModel checklist;
        @SerializedName("collection")
        private CollectionsResponseModel collection;
        @SerializedName("tasks")
        private List<TasksResponseModel> tasks;

        public ChecklistDataModel getChecklist() {
            return checklist;
        }

        public void setChecklist(ChecklistDataModel checklist) {
            this.checklist = checklist;
        }

        public CollectionsResponseModel getCollection() {
            return collection;
        }

        public void setCollection(CollectionsResponseModel collection) {
            this.collection = collection;
        }

        public List<TasksResponseModel> getTasks() {
            return tasks;
        }

        public void setTasks(List<TasksResponseModel> tasks) {
            this.tasks = tasks;
        }

    }
}
