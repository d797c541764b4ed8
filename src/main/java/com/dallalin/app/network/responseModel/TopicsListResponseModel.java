package com.dallalin.app.network.responseModel;

import java.util.List;

/**
 * Gson response of workspace_topics: one page of the workspace's topics, for the topic picker and
 * the Explore topics tab.
 */
public class TopicsListResponseModel {

    /**
     * Status code inside the body; callers treat 200 as success.
     */
    private int status;
    private DataEntity data;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public DataEntity getData() {
        return data;
    }

    public void setData(DataEntity data) {
        this.data = data;
    }

    /**
     * One page of topics with its paging position.
     */
    public static class DataEntity {

        private List<TopicsEntity> topics;
        private int total_pages;
        private int current_page;

        public List<TopicsEntity> getTopics() {
            return topics;
        }

        public void setTopics(List<TopicsEntity> topics) {
            this.topics = topics;
        }

        public int getTotal_pages() {
            return total_pages;
        }

        public void setTotal_pages(int total_pages) {
            this.total_pages = total_pages;
        }

        public int getCurrent_page() {
            return current_page;
        }

        public void setCurrent_page(int current_page) {
            this.current_page = current_page;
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
