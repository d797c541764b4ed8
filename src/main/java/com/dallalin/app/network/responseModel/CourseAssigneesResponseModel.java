/*
 * Maps one page of course assignees: Gson fills the list and the next cursor, and each entry nests
 * the user's details, a checklist id and three date strings. All keys are bound by
 * @SerializedName, so fields can be renamed in Java without changing the JSON they read.
 */
package com.dallalin.app.network.responseModel;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One page of a course's assignees, as returned by get_course_assignees.
 */
public class CourseAssigneesResponseModel {

    /**
     * Null when the reply has no assignees key, since Gson creates no list for a missing key.
     */
    @SerializedName("assignees")
    private List<AssigneesEditAnswerResponseModel> assignees;
    /**
     * Cursor of the following page, sent back as the "next" parameter.
     */
    @SerializedName("next")
    private String next;

    public List<AssigneesEditAnswerResponseModel> getAssignees() {
        return assignees;
    }

    public void setAssignees(List<AssigneesEditAnswerResponseModel> assignees) {
        this.assignees = assignees;
    }

    public String getNext() {
        return next;
    }

    public void setNext(String next) {
        this.next = next;
    }

    /**
     * One assignee: the user, the checklist made for them from the course, and its dates.
     */
    public static class AssigneesEditAnswerResponseModel {

        /**
         * Reuses UsersDetailResponseModel, so the keys inside userData follow that class.
         */
        @SerializedName("userData")
        private UsersDetailResponseModel userData;
        @SerializedName("checklistId")
        private String checklistId;
        /**
         * startDate, endDate and createdOn stay as the raw JSON strings; no parsing or formatting
         * happens here.
         */
        @SerializedName("startDate")
        private String startDate;
        @SerializedName("endDate")
        private String endDate;
        @SerializedName("createdOn")
        private String createdOn;

        public UsersDetailResponseModel getUserData() {
            return userData;
        }

        public void setUserData(UsersDetailResponseModel userData) {
            this.userData = userData;
        }

        public String getChecklistId() {
            return checklistId;
        }

        public void setChecklistId(String checklistId) {
            this.checklistId = checklistId;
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

        public String getCreatedOn() {
            return createdOn;
        }

        public void setCreatedOn(String createdOn) {
            this.createdOn = createdOn;
        }
    }
}
