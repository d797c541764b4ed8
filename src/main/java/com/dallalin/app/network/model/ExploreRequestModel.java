/*
 * Fields only, with no accessors. flag and page are primitives, so they are always sent, as false
 * and 0 when never assigned. Page 0 falls below the first page of 1.
 */
package com.dallalin.app.network.model;

/**
 * Request body shared by workspace_profiles, LM_assign_users, workspace_topics, workspace_answers
 * and questions_list. Callers assign the fields directly, so they are public; Gson sends them under
 * these names, and fields left null are omitted.
 */
public class ExploreRequestModel {

    /**
     * Each caller sets only the ids its endpoint uses, and the rest stay null.
     */
    public String workspace_id;
    public String enterprise_id;
    public String community_id;
    /**
     * True asks for the signed-in user's favourites only.
     */
    public boolean flag;
    /**
     * Page to fetch, from 1.
     */
    public int page;
    /**
     * Search text; set only when the user has typed something.
     */
    public String search_cont;
    /**
     * The "Bearer " token, also sent in the body by the questions list.
     */
    public String jwt_token;
}
