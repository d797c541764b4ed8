package com.dallalin.app.network.responseModel;

import com.dallalin.app.network.model.QuestionsEntity;

import java.util.List;

/**
 * Gson response of topic_questions: one page of the questions filed under a topic, each with its
 * answers.
 */
public class TopicWiseAnswersResponseModel {

    /**
     * Status code inside the body; callers treat 200 as success.
     */
    private int status;
    private DataEditAnswerResponseModel data;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public DataEditAnswerResponseModel getData() {
        return data;
    }

    public void setData(DataEditAnswerResponseModel data) {
        this.data = data;
    }

    /**
     * One page of questions with its paging position.
     */
    public static class DataEditAnswerResponseModel {

        private List<QuestionsEditAnswerResponseModel> questions;
        private int totalPages;
        private int currentPage;

        public List<QuestionsEditAnswerResponseModel> getQuestions() {
            return questions;
        }

        public void setQuestions(List<QuestionsEditAnswerResponseModel> questions) {
            this.questions = questions;
        }

        public int getTotalPages() {
            return totalPages;
        }

        public void setTotalPages(int totalPages) {
            this.totalPages = totalPages;
        }

        public int getCurrentPage() {
            return currentPage;
        }

        public void setCurrentPage(int currentPage) {
            this.currentPage = currentPage;
        }

        /**
         * A question and its answers. The topic detail list shows the first answer.
         */
        public static class QuestionsEditAnswerResponseModel {

            private QuestionsEntity question;
            /**
             * Mutable: the first answer is removed locally after it is deleted.
             */
            private List<AnswersEditAnswerResponseModel> answers;

            public QuestionsEntity getQuestion() {
                return question;
            }

            public void setQuestion(QuestionsEntity question) {
                this.question = question;
            }

            public List<AnswersEditAnswerResponseModel> getAnswers() {
                return answers;
            }

            public void setAnswers(List<AnswersEditAnswerResponseModel> answers) {
                this.answers = answers;
            }

            /**
             * One answer, as shown by TopicsDetailListAdapter.
             */
            public static class AnswersEditAnswerResponseModel {

                private String answerId;
                /**
                 * Answer text; its length() is read, so it should not be null.
                 */
                private String answer;
                private String answerByUserId;
                private String answerByUsername;
                /**
                 * Changed locally after an upvote call.
                 */
                private int upvoteCount;
                /**
                 * Changed locally after a comment is posted.
                 */
                private int commentCount;
                /**
                 * Compared with "" before loading, so an answer without a thumbnail should carry an
                 * empty string.
                 */
                private String thumbnailUrl;
                /**
                 * Link used when the answer is shared.
                 */
                private String deepLink;
                /**
                 * Learning maps the answer is tagged with.
                 */
                private List<LearnmapsEditAnswerResponseModel> learnmaps;

                public String getAnswerId() {
                    return answerId;
                }

                public void setAnswerId(String answerId) {
                    this.answerId = answerId;
                }

                public String getAnswer() {
                    return answer;
                }

                public void setAnswer(String answer) {
                    this.answer = answer;
                }

                public String getAnswerByUserId() {
                    return answerByUserId;
                }

                public void setAnswerByUserId(String answerByUserId) {
                    this.answerByUserId = answerByUserId;
                }

                public String getAnswerByUsername() {
                    return answerByUsername;
                }

                public void setAnswerByUsername(String answerByUsername) {
                    this.answerByUsername = answerByUsername;
                }

                public int getUpvoteCount() {
                    return upvoteCount;
                }

                public void setUpvoteCount(int upvoteCount) {
                    this.upvoteCount = upvoteCount;
                }

                public int getCommentCount() {
                    return commentCount;
                }

                public void setCommentCount(int commentCount) {
                    this.commentCount = commentCount;
                }

                public String getThumbnailUrl() {
                    return thumbnailUrl;
                }

                public void setThumbnailUrl(String thumbnailUrl) {
                    this.thumbnailUrl = thumbnailUrl;
                }

                public String getDeepLink() {
                    return deepLink;
                }

                public void setDeepLink(String deepLink) {
                    this.deepLink = deepLink;
                }

                public List<LearnmapsEditAnswerResponseModel> getLearnmaps() {
                    return learnmaps;
                }

                public void setLearnmaps(List<LearnmapsEditAnswerResponseModel> learnmaps) {
                    this.learnmaps = learnmaps;
                }

                /**
                 * A learning map attached to an answer.
                 */
                public static class LearnmapsEditAnswerResponseModel {

                    /**
                     * Learning map (collection) id, passed on to open its preview.
                     */
                    private String id;
                    private String name;
                    /**
                     * Compared with "" before it is shown, so an absent value should come as an
                     * empty string.
                     */
                    private String description;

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

                    public String getDescription() {
                        return description;
                    }

                    public void setDescription(String description) {
                        this.description = description;
                    }
                }
            }
        }
    }
}
