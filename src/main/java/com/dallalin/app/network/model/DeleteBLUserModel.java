/*
 * Holds ids in two shapes. One is a single collection and checklist with the users to drop; the
 * other is a list of whole checklists. Nothing here makes sure only one shape is filled. Every
 * list is stored as passed, with no copy made.
 */
package com.dallalin.app.network.model;

import java.util.List;

/**
 * Request body for delete_BL_user and delete_course_user: removes assignees from a learning map.
 * A field the caller does not set stays null and Gson leaves it out: the blueprint delete sends
 * collectionId, userIds and checklistId, the course delete sends only checklistIds.
 */
public class DeleteBLUserModel {

    private String collectionId;
    /**
     * Workspace scope, sent by whichever caller sets it.
     */
    private String workspaceId;
    private List<String> userIds;
    private String checklistId;
    /**
     * A plural list of whole checklists, separate from checklistId; filling both fields sends
     * both.
     */
    private List<String> checklistIds;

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

    public List<String> getUserIds() {
        return userIds;
    }

    public void setUserIds(List<String> userIds) {
        this.userIds = userIds;
    }

    public String getChecklistId() {
        return checklistId;
    }

    public void setChecklistId(String checklistId) {
        this.checklistId = checklistId;
    }

    public List<String> getChecklistIds() {
        return checklistIds;
    }

    public void setChecklistIds(List<String> checklistIds) {
        this.checklistIds = checklistIds;
    }
}
