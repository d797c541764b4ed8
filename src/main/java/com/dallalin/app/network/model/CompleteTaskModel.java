/*
 * A flat holder of ids with no checks of its own. The fields that are filled decide which request
 * it serves. A caller that reuses one instance for two different calls has to clear the fields
 * from the first call.
 */
package com.dallalin.app.network.model;

import java.util.List;

/**
 * Request body of complete_task, and also of delete_collection and archive_collection, which reuse
 * it to name the collections and their workspace. Each call sets only the fields it needs; Gson
 * leaves the null ones out.
 */
public class CompleteTaskModel {

    /**
     * Checklist (run) the tasks belong to, for complete_task.
     */
    private String checklistId;
    /**
     * Tasks to mark complete.
     */
    private List<String> taskIds;
    /**
     * Collections to delete or archive.
     */
    private List<String> collectionIds;
    /**
     * The workspace the listed collections belong to; it goes with collectionIds.
     */
    private String workspaceId;

    public String getChecklistId() {
        return checklistId;
    }

    public void setChecklistId(String checklistId) {
        this.checklistId = checklistId;
    }

    public List<String> getTaskIds() {
        return taskIds;
    }

    /**
     * Stored by reference, so later changes the caller makes to the list alter the body.
     */
    public void setTaskIds(List<String> taskIds) {
        this.taskIds = taskIds;
    }

    public List<String> getCollectionIds() {
        return collectionIds;
    }

    public void setCollectionIds(List<String> collectionIds) {
        this.collectionIds = collectionIds;
    }

    public String getWorkspaceId() {
        return workspaceId;
    }

    public void setWorkspaceId(String workspaceId) {
        this.workspaceId = workspaceId;
    }
}
