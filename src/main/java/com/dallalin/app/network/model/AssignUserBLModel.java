/*
 * Nests the assignment details under step, beside the ids of the collection, checklist and
 * workspace they apply to. Callers build a StepEditAnswerResponseModel, fill only the part they
 * change, and attach it with setStep before sending. The outer object holds no logic and does not
 * check that step is present.
 */
package com.dallalin.app.network.model;

import java.util.List;

/**
 * Request body for assign_user_BL: assigns users to items of a blueprint learning map's
 * checklist, or sets their due date.
 */
public class AssignUserBLModel {

    private String collectionId;
    private String checklistId;
    private String workspaceId;
    /**
     * If this is left null, the request carries only the ids and no assignment details.
     */
    private StepEditAnswerResponseModel step;

    public String getCollectionId() {
        return collectionId;
    }

    public void setCollectionId(String collectionId) {
        this.collectionId = collectionId;
    }

    public String getChecklistId() {
        return checklistId;
    }

    public void setChecklistId(String checklistId) {
        this.checklistId = checklistId;
    }

    public String getWorkspaceId() {
        return workspaceId;
    }

    public void setWorkspaceId(String workspaceId) {
        this.workspaceId = workspaceId;
    }

    public StepEditAnswerResponseModel getStep() {
        return step;
    }

    public void setStep(StepEditAnswerResponseModel step) {
        this.step = step;
    }

    /**
     * The items the assignment is for, and what to set on them. A field the caller does not set
     * stays null and Gson leaves it out: AssignChecklistActivity sends userIds, DueDateActivity
     * sends endDate.
     */
    public static class StepEditAnswerResponseModel {

        /**
         * When the assignment applies relative to actionStepId; the callers send "before".
         */
        private String action;
        /**
         * Id of the step that action is measured against.
         */
        private String actionStepId;
        /**
         * The items the users or date apply to; each id is sent as given, in list order.
         */
        private List<String> itemIds;
        /**
         * An empty list is still sent as an empty array, which is a different value from a null
         * list that is left out.
         */
        private List<String> userIds;
        /**
         * Due date in UTC, formatted as yyyy-MM-dd'T'HH:mm:ss'Z'.
         */
        private String startDate;
        /**
         * A plain string with no format check here, so it must already be in the same UTC form
         * described for startDate.
         */
        private String endDate;

        public String getAction() {
            return action;
        }

        public void setAction(String action) {
            this.action = action;
        }

        public String getActionStepId() {
            return actionStepId;
        }

        public void setActionStepId(String actionStepId) {
            this.actionStepId = actionStepId;
        }

        public List<String> getItemIds() {
            return itemIds;
        }

        public void setItemIds(List<String> itemIds) {
            this.itemIds = itemIds;
        }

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
    }
}
