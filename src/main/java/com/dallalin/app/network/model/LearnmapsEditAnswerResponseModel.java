/*
 * An id and name pair with accessors, filled from JSON and read back, with no logic.
 */
package com.dallalin.app.network.model;

/**
 * The learning map a question belongs to, as stored in QuestionsEntity's dallalin field.
 */
public class LearnmapsEditAnswerResponseModel {

    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
