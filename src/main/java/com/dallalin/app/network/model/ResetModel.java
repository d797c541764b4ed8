/*
 * Nests the new dates under course, beside the collection and workspace ids. Callers build a
 * CourseEditAnswerResponseModel, fill in the checklist ids and date strings, and attach it with
 * setCourse. The class converts nothing, so the dates must already be in UTC when they are set.
 */
package com.dallalin.app.network.model;

import java.util.List;

/**
 * Request body for reset_duedate: new start and end dates for checklists of a course.
 */
public class ResetModel {

    private String collectionId;
    private String workspaceId;
    /**
     * If this is left null, no checklists or dates are sent.
     */
    private CourseEditAnswerResponseModel course;

    public String getCollectionId() {
        return collectionId;
    }

    public void setCollectionId(String collectionId) {
        this.collectionId = collectionId;
    }

    public String getWorkspaceId() {
        return workspaceId;
    }

    public void setWorkspaceId(String workspaceId) {
        this.workspaceId = workspaceId;
    }

    public CourseEditAnswerResponseModel getCourse() {
        return course;
    }

    public void setCourse(CourseEditAnswerResponseModel course) {
        this.course = course;
    }

    /**
     * The checklists to change and their new dates. On "reset all" AssigneesActivity passes an
     * empty checklist id list.
     */
    public static class CourseEditAnswerResponseModel {

        /**
         * An empty list still sends an empty array, unlike null, which leaves the key out.
         */
        private List<String> checklistIds;
        /**
         * Start date, converted to UTC by DurationActivity.
         */
        private String startDate;
        /**
         * End date, converted to UTC by DurationActivity. Built from an empty date when the end
         * date box is unchecked.
         */
        private String endDate;

        public List<String> getChecklistIds() {
            return checklistIds;
        }

        public void setChecklistIds(List<String> checklistIds) {
            this.checklistIds = checklistIds;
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
    }
}
