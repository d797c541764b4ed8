/*
 * Maps only the checklist object of the reply into a ChecklistDataModel; it is null when the body
 * has no checklist key.
 */
package com.dallalin.app.network.responseModel;

/**
 * Gson response of run_checklist: the checklist (run) just started, whose tasks are loaded next.
 */
public class RunChecklistResponseModel {

    private ChecklistDataModel checklist;

    public ChecklistDataModel getChecklist() {
        return checklist;
    }

    public void setChecklist(ChecklistDataModel checklist) {
        this.checklist = checklist;
    }
}
