/*
 * Plain holder for a question together with the identifiers around it: community, enterprise,
 * workspace, user and a dallalin id, plus a token, keywords and topic ids. It has no logic;
 * callers fill it through the setters and read it back through the getters.
 */
package com.dallalin.app.network.model;

public class QuestionsModel {

    String community_id;
    String enterprise_id;
    String jwt_token;
    String workspace_id;
    String user_id;
    String question;
    /**
     * Keywords are held as a single string here, unlike the list of strings kept by
     * QuestionsEntity.
     */
    String keywords;
    String[] topic_id;
    String dallalin_id;

    public String getEnterprise_id() {
        return enterprise_id;
    }

    public void setEnterprise_id(String enterprise_id) {
        this.enterprise_id = enterprise_id;
    }

    public String getJwt_token() {
        return jwt_token;
    }

    public void setJwt_token(String jwt_token) {
        this.jwt_token = jwt_token;
    }

    public String getDallalin_id() {
        return dallalin_id;
    }

    public void setDallalin_id(String dallalin_id) {
        this.dallalin_id = dallalin_id;
    }

    public String getCommunity_id() {
        return community_id;
    }

    public void setCommunity_id(String community_id) {
        this.community_id = community_id;
    }

    public String getWorkspace_id() {
        return workspace_id;
    }

    public void setWorkspace_id(String workspace_id) {
        this.workspace_id = workspace_id;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public String getKeywords() {
        return keywords;
    }

    public void setKeywords(String keywords) {
        this.keywords = keywords;
    }

    public String[] getTopic_id() {
        return topic_id;
    }

    /**
     * The array is stored and returned as given, not copied, so the caller and this object share
     * the same array.
     */
    public void setTopic_id(String[] topic_id) {
        this.topic_id = topic_id;
    }
}
