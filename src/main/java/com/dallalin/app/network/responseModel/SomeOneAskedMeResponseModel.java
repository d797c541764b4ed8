/*
 * Models a paged list of notifications, each tied to a question that one user asked another. The
 * outer model carries status, message and type and wraps a DataEntity, which holds the current
 * page number, the total page count and the list of NotificationsEntity items for that page. Every
 * class is a bean of private fields with matching getters and setters and no logic of its own, so
 * callers read the page fields and then walk getNotifications(). Any object level can be null if
 * it was never filled, and the int and boolean fields fall back to 0 and false.
 */
package com.dallalin.app.network.responseModel;

import java.util.List;

public class SomeOneAskedMeResponseModel {
    private DataEntity data;
    private String type;
    private String message;
    /**
     * Primitive, so 0 is returned when it was never set.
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
     * Non-static inner class: it can only be built with an enclosing SomeOneAskedMeResponseModel,
     * and it holds a reference to that instance.
     */
    public class DataEntity {
        /**
         * Null until set, not an empty list, so loops over getNotifications() must check for null.
         * The getter returns the same list object it was given, so changes made through it show in
         * the model.
         */
        private List<NotificationsEntity> notifications;
        /**
         * Both page fields are plain ints with no range check here; whether pages count from 0 or
         * 1 is not fixed by this class, and both read 0 when absent.
         */
        private int current_page;
        private int total_pages;

        public void setNotifications(List<NotificationsEntity> notifications) {
            this.notifications = notifications;
        }

        public List<NotificationsEntity> getNotifications() {
            return notifications;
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
         * One notification, keeping both ends of the question: the asker's username, profile and
         * user id and the asked user's username and profile, plus question, answer and video
         * references. Nothing here links has_answer to answer_id or has_video to video_url, so
         * callers should test the flag and the value separately.
         */
        public class NotificationsEntity {

            private String notification_id;
            private String asked_to_profile;
            private String from_user_id;
            private String question;
            private String type;
            private String asked_to_username;
            private String asked_from_username;
            private String question_id;
            private String thumbnail_url;
            private String video_url;
            private String asked_from_profile;
            /**
             * Kept as raw text; any parsing or time zone handling is left to the caller.
             */
            private String timestamp;
            private String answer_id;
            /**
             * is_read, has_answer and has_video default to false when not set.
             */
            private boolean is_read;
            private boolean has_answer;
            private boolean has_video;
            /**
             * Kept as an unparsed String; nothing in this class reads or splits it.
             */
            private String data_string;
            /**
             * Numeric kind held alongside the String type field; the class does not map one to the
             * other, and an unset value reads as 0.
             */
            private int notification_type;

            public String getTimestamp() {
                return timestamp;
            }

            public void setTimestamp(String timestamp) {
                this.timestamp = timestamp;
            }

            public String getAnswer_id() {
                return answer_id;
            }

            public void setAnswer_id(String answer_id) {
                this.answer_id = answer_id;
            }

            public void setNotification_type(int notification_type) {
                this.notification_type = notification_type;
            }

            public void setAsked_from_profile(String asked_from_profile) {
                this.asked_from_profile = asked_from_profile;
            }

            public void setAsked_to_profile(String asked_to_profile) {
                this.asked_to_profile = asked_to_profile;
            }

            public void setQuestion(String question) {
                this.question = question;
            }

            public void setData_string(String data_string) {
                this.data_string = data_string;
            }

            public void setHas_answer(boolean has_answer) {
                this.has_answer = has_answer;
            }

            public void setNotification_id(String notification_id) {
                this.notification_id = notification_id;
            }

            public void setType(String type) {
                this.type = type;
            }

            public void setThumbnail_url(String thumbnail_url) {
                this.thumbnail_url = thumbnail_url;
            }

            public void setQuestion_id(String question_id) {
                this.question_id = question_id;
            }

            public void setHas_video(boolean has_video) {
                this.has_video = has_video;
            }

            public void setAsked_to_username(String asked_to_username) {
                this.asked_to_username = asked_to_username;
            }

            public void setAsked_from_username(String asked_from_username) {
                this.asked_from_username = asked_from_username;
            }

            public void setIs_read(boolean is_read) {
                this.is_read = is_read;
            }

            public void setVideo_url(String video_url) {
                this.video_url = video_url;
            }

            public void setFrom_user_id(String from_user_id) {
                this.from_user_id = from_user_id;
            }

            public int getNotification_type() {
                return notification_type;
            }

            public String getAsked_from_profile() {
                return asked_from_profile;
            }

            public String getAsked_to_profile() {
                return asked_to_profile;
            }

            public String getQuestion() {
                return question;
            }

            public String getData_string() {
                return data_string;
            }

            public boolean isHas_answer() {
                return has_answer;
            }

            public String getNotification_id() {
                return notification_id;
            }

            public String getType() {
                return type;
            }

            public String getThumbnail_url() {
                return thumbnail_url;
            }

            public String getQuestion_id() {
                return question_id;
            }

            public boolean isHas_video() {
                return has_video;
            }

            public String getAsked_to_username() {
                return asked_to_username;
            }

            public String getAsked_from_username() {
                return asked_from_username;
            }

            public boolean isIs_read() {
                return is_read;
            }

            public String getVideo_url() {
                return video_url;
            }

            public String getFrom_user_id() {
                return from_user_id;
            }
        }
    }
}
