/*
 * Each setter stores its value as given, with no validation, and calling a setter with null takes
 * that field back out of the body.
 */
package com.dallalin.app.network.model;

/**
 * Request body for update_collection. The fields are object types, so the ones a caller does not
 * set stay null and Gson leaves them out: StepsActivity sends name and description, PublishActivity
 * sends only published.
 */
public class UpdateCollectionModel {

    private String name;
    private String description;
    /**
     * Boolean rather than boolean, so an explicit false is still sent while an unset value is left
     * out entirely.
     */
    private Boolean published;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Boolean getPublished() {
        return published;
    }

    public void setPublished(Boolean published) {
        this.published = published;
    }
}
