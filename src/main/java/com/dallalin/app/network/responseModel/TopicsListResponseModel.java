/*
 * Maps the reply as the inherited status and data envelope around one DataEntity, whose topics
 * list sits beside the paging fields that PageBean supplies.
 */
package com.dallalin.app.network.responseModel;

import java.util.List;

/**
 * Gson response of workspace_topics: one page of the workspace's topics, for the topic picker and
 * the Explore topics tab.
 */
public class TopicsListResponseModel extends StatusDataResponseModel<TopicsListResponseModel.DataEntity> {

    /**
     * One page of topics with its paging position.
     */
    public static class DataEntity extends PageBean {

        /**
         * Null rather than empty when the reply has no "topics" key, since Gson leaves absent
         * fields unset.
         */
        private List<TopicsEntity> topics;

        public List<TopicsEntity> getTopics() {
            return topics;
        }

        public void setTopics(List<TopicsEntity> topics) {
            this.topics = topics;
        }

        /**
         * One topic. Its JSON (Gson) is handed to the topic detail screen, which parses it back
         * into this class.
         */
        public static class TopicsEntity {

            private String topic_id;
            private String name;
            /**
             * Number of answered questions under the topic, shown on the topic detail screen.
             */
            private int total_questions;
            /**
             * False when the key is missing. The accessor isIs_favourite keeps the full field name
             * after the "is" prefix.
             */
            private boolean is_favourite;

            public String getTopic_id() {
                return topic_id;
            }

            public void setTopic_id(String topic_id) {
                this.topic_id = topic_id;
            }

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }

            /**
             * Zero when the key is missing, which is Gson's default for an int.
             */
            public int getTotal_questions() {
                return total_questions;
            }

            public void setTotal_questions(int total_questions) {
                this.total_questions = total_questions;
            }

            public boolean isIs_favourite() {
                return is_favourite;
            }

            public void setIs_favourite(boolean is_favourite) {
                this.is_favourite = is_favourite;
            }
        }
    }
}
