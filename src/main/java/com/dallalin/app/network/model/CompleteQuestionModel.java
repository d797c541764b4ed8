package com.dallalin.app.network.model;

/**
 * Request body of complete_question. Its only sender, APICalls.callCompleteQuestionAPI, takes it
 * ready-made and no screen builds one, so it has no fields yet.
 */
public class CompleteQuestionModel {
}
