/*
 * Holds the reply to a posted question as plain fields with setters and getters. At the top are a
 * type, a message and an int status, plus a data record. The data record has an id, a type and an
 * attributes record of string values such as question, old_question, video_url and keywords. No
 * field carries a SerializedName annotation, so any Gson mapping matches JSON keys to the field
 * names exactly as spelled, noun_pharses included.
 */
package com.dallalin.app.network.responseModel;

public class AskAQuestionAPIResponseModel {

    private DataEntity data;
    private String type;
    private String message;
    /**
     * A primitive int, so a missing status reads as 0 rather than null and cannot be told apart
     * from a real 0.
     */
    private int status;

    public void setData(DataEntity data) {
        this.data = data;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public DataEntity getData() {
        return data;
    }

    public String getType() {
        return type;
    }

    public String getMessage() {
        return message;
    }

    public int getStatus() {
        return status;
    }

    /**
     * A non-static inner class, so constructing one in Java needs an enclosing
     * AskAQuestionAPIResponseModel instance, as in outer.new DataEntity().
     */
    public class DataEntity {
        private AttributesEntity attributes;
        private String id;
        private String type;

        public void setAttributes(AttributesEntity attributes) {
            this.attributes = attributes;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setType(String type) {
            this.type = type;
        }

        public AttributesEntity getAttributes() {
            return attributes;
        }

        public String getId() {
            return id;
        }

        public String getType() {
            return type;
        }

        /**
         * Also an inner class, so creating one in code needs a DataEntity instance, which in turn
         * needs the outer reply.
         */
        public class AttributesEntity {
            private String video_url;
            private String question;
            /**
             * keywords and is_uploaded are typed as String rather than as a list or a boolean, so
             * callers must compare or split the text themselves.
             */
            private String keywords;
            private String noun_pharses;
            private String old_question;
            private String verbs;
            private String thumbnail_url;
            private String is_uploaded;
            private String external_link;
            private String adjectives;

            public void setVideo_url(String video_url) {
                this.video_url = video_url;
            }

            public void setQuestion(String question) {
                this.question = question;
            }

            public void setKeywords(String keywords) {
                this.keywords = keywords;
            }

            public void setNoun_pharses(String noun_pharses) {
                this.noun_pharses = noun_pharses;
            }

            public void setOld_question(String old_question) {
                this.old_question = old_question;
            }

            public void setVerbs(String verbs) {
                this.verbs = verbs;
            }

            public void setThumbnail_url(String thumbnail_url) {
                this.thumbnail_url = thumbnail_url;
            }

            public void setIs_uploaded(String is_uploaded) {
                this.is_uploaded = is_uploaded;
            }

            public void setExternal_link(String external_link) {
                this.external_link = external_link;
            }

            public void setAdjectives(String adjectives) {
                this.adjectives = adjectives;
            }

            public String getVideo_url() {
                return video_url;
            }

            public String getQuestion() {
                return question;
            }

            public String getKeywords() {
                return keywords;
            }

            public String getNoun_pharses() {
                return noun_pharses;
            }

            public String getOld_question() {
                return old_question;
            }

            public String getVerbs() {
                return verbs;
            }

            public String getThumbnail_url() {
                return thumbnail_url;
            }

            public String getIs_uploaded() {
                return is_uploaded;
            }

            public String getExternal_link() {
                return external_link;
            }

            public String getAdjectives() {
                return adjectives;
            }
        }
    }
}
