package com.dallalin.app.network.responseModel;

/**
 * Gson response of topic_questions: one page of the questions filed under a topic, each with its
 * answers. Same JSON as QuestionsResponseModel, whose nested models the topic detail list uses
 * (as TopicWiseAnswersResponseModel.DataEditAnswerResponseModel...).
 */
public class TopicWiseAnswersResponseModel extends QuestionsResponseModel {
}
