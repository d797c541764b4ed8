/*
 * Reads the edit_answer reply as data.attributes and reuses QuestionsEntity, so the edited
 * question has the same type as the questions the lists already hold.
 */
package com.dallalin.app.network.responseModel;

import com.dallalin.app.network.model.QuestionsEntity;

/**
 * Gson response of the multipart edit_answer upload. Unlike the add responses, which wrap the
 * question in a "question" object, the updated question here is the data's attributes.
 */
public class EditAnswerResponseModel extends DataResponseModel<EditAnswerResponseModel.DataEntity> {

    /**
     * Holds the edited question.
     */
    public static class DataEntity {

        /**
         * The question with the edited answer, marked uploaded by UploadService and broadcast to
         * the lists.
         */
        private QuestionsEntity attributes;

        /**
         * Null when the reply carries no attributes, so check it before marking or broadcasting
         * the question.
         */
        public QuestionsEntity getAttributes() {
            return attributes;
        }

        public void setAttributes(QuestionsEntity attributes) {
            this.attributes = attributes;
        }
    }
}
