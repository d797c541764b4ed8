package com.dallalin.app.network.responseModel;

import com.dallalin.app.network.model.QuestionsEntity;

import java.util.List;

/**
 * Reply of workspace_questions and community_questions: one page of the home feed, each question
 * with its answers. Callers treat status 200 as success.
 */
public class WorkSpaceQuestionsResponseModel {

    /**
     * Primitive int, so a missing "status" reads as 0.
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
     * The page of questions and the paging numbers.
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
         * One feed entry: the question and the answers given to it.
         */
        public static class QuestionsEditAnswerResponseModel {

            private QuestionsEntity question;
            /**
             * The feed shows the first entry; an empty list hides the answer block.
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
             * One answer. The feed stores it as JSON under "answer_details" for the edit screen,
             * which reads it back with this class.
             */
            public static class AnswersEditAnswerResponseModel {

                private String answerId;
                /**
                 * Answer text; empty when the answer is a video only.
                 */
                private String answer;
                private String answer_by_user_id;
                private String answer_by_username;
                private String videoUrl;
                /**
                 * Empty when the answer has no video.
                 */
                private String thumbnailUrl;
                private String externalLink;
                /**
                 * Share link of the answer.
                 */
                private String deepLink;
                /**
                 * Other wordings of the question that this answer covers.
                 */
                private List<String> otherWaysToAsk;
                private int upvoteCount;
                private int commentCount;
                /**
                 * Learning maps linked to the answer; may be null.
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

                public String getAnswer_by_user_id() {
                    return answer_by_user_id;
                }

                public void setAnswer_by_user_id(String answer_by_user_id) {
                    this.answer_by_user_id = answer_by_user_id;
                }

                public String getAnswer_by_username() {
                    return answer_by_username;
                }

                public void setAnswer_by_username(String answer_by_username) {
                    this.answer_by_username = answer_by_username;
                }

                public String getVideoUrl() {
                    return videoUrl;
                }

                public void setVideoUrl(String videoUrl) {
                    this.videoUrl = videoUrl;
                }

                public String getThumbnailUrl() {
                    return thumbnailUrl;
                }

                public void setThumbnailUrl(String thumbnailUrl) {
                    this.thumbnailUrl = thumbnailUrl;
                }

                public String getExternalLink() {
                    return externalLink;
                }

                public void setExternalLink(String externalLink) {
                    this.externalLink = externalLink;
                }

                public String getDeepLink() {
                    return deepLink;
                }

                public void setDeepLink(String deepLink) {
                    this.deepLink = deepLink;
                }

                public List<String> getOtherWaysToAsk() {
                    return otherWaysToAsk;
                }

                public void setOtherWaysToAsk(List<String> otherWaysToAsk) {
                    this.otherWaysToAsk = otherWaysToAsk;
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

                public List<LearnmapsEditAnswerResponseModel> getLearnmaps() {
                    return learnmaps;
                }

                public void setLearnmaps(List<LearnmapsEditAnswerResponseModel> learnmaps) {
                    this.learnmaps = learnmaps;
                }

                /**
                 * A learning map linked to an answer.
                 */
                public static class LearnmapsEditAnswerResponseModel {

                    private String id;
                    private String name;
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
