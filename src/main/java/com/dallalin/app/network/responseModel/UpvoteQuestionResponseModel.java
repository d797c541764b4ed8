package com.dallalin.app.network.responseModel;

/**
 * Gson response of upvote_questions: the question's upvote count after the signed-in user's vote.
 * Same JSON as UpVoteAnswerResponseModel's.
 */
public class UpvoteQuestionResponseModel extends UpVoteAnswerResponseModel {
}
