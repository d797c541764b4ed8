package com.dallalin.app.network.responseModel;

/**
 * Response of create_question and update_question_info. CreateQuizActivity acts on the HTTP status
 * code alone (200 reloads the question list) and reads no field of the body, so none is mapped
 * here.
 */
public class CreateQuestionResponseModel {
}
