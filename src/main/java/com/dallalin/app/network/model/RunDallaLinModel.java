/*
 * Three strings set through the setters and sent unchanged; this class builds neither the
 * prefilled name nor the date.
 */
package com.dallalin.app.network.model;

/**
 * Request body of run_checklist, which starts a new run (checklist) of a learning map; the learning
 * map id goes in the URL.
 */
public class RunDallaLinModel {

    /**
     * Name of the run, prefilled as user_date_mapname.
     */
    private String name;
    private String workspaceId;
    /**
     * Passed through as text; no format or time zone is applied here.
     */
    private String startDate;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getWorkspaceId() {
        return workspaceId;
    }

    public void setWorkspaceId(String workspaceId) {
        this.workspaceId = workspaceId;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }
}
