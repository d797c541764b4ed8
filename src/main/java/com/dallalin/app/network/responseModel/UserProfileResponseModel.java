/*
 * Holds the reply to a user profile request as three nested levels: an outer status, message and
 * type with a DataEntity, which has an id, a type and an AttributesEntity with the profile itself.
 * The attributes cover identity and contact details, tokens, follower, following and answer
 * counts, notification preferences, workspace and enterprise roles, and account state flags. Each
 * class is a plain bean with private fields and paired accessors and no logic, so reading a
 * profile means calling getData().getAttributes() and checking each step for null.
 */
package com.dallalin.app.network.responseModel;

public class UserProfileResponseModel {
    private DataEntity data;
    private String type;
    private String message;
    /**
     * Response-level status as an int; the String status inside AttributesEntity is a separate
     * value.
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
     * Non-static inner class, so it can only be created through an enclosing
     * UserProfileResponseModel instance and keeps a reference to it.
     */
    public class DataEntity {
        private String id;
        private String type;
        private AttributesEntity attributes;

        public void setAttributes(AttributesEntity attributes) {
            this.attributes = attributes;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setType(String type) {
            this.type = type;
        }

        public AttributesEntity getAttributes() {
            return attributes;
        }

        public String getId() {
            return id;
        }

        public String getType() {
            return type;
        }

        /**
         * Also non-static and tied to a DataEntity; accessor names add get or is to the unchanged
         * field name, so the boolean is_public is read with isIs_public.
         */
        public class AttributesEntity {
            private String profile_pic;
            private String full_name;
            private String device_token;
            private String device_type;
            private String auth_token;
            private String username;
            private String bio_text;
            private String deep_link;
            private String cover_pic;
            private String email;
            private String mobile_number;
            /**
             * The user id here is a String; it is stored as given and not checked against
             * DataEntity.id.
             */
            private String id;
            /**
             * Counts are plain ints with no lower bound checked here; an absent count reads as 0,
             * the same as a real zero.
             */
            private int followings_count;
            private int followers_count;
            private int answers_count;
            /**
             * Boolean flags default to false when not set, so a missing is_public or user_approved
             * reads as not public or not approved.
             */
            private boolean is_public;
            private boolean existing_user;
            private boolean is_follow;
            private boolean is_invited;
            private boolean is_first;
            private boolean is_influencer;
            private String website;
            /**
             * The two notification preferences are separate flags; calling one setter does not
             * touch the other.
             */
            private boolean push_notification;
            private boolean email_sms_notification;
            /**
             * Role and enterprise fields are free-form Strings; the class does not restrict them
             * to any set of values.
             */
            private String enterprise_role;
            private String workspace_role;
            private String enterprise_id;
            private boolean user_approved;
            /**
             * Account status as text, distinct from the int status on the outer model.
             */
            private String status;

            /**
             * These accessors sit above the user_banned field they use; Java resolves field names
             * across the whole class body, so the order does not matter.
             */
            public boolean isUser_banned() {
                return user_banned;
            }

            public void setUser_banned(boolean user_banned) {
                this.user_banned = user_banned;
            }

            /**
             * Defaults to false, so a reply without this value reads as not banned.
             */
            private boolean user_banned;

            public String getStatus() {
                return status;
            }

            public void setStatus(String status) {
                this.status = status;
            }

            public boolean isUser_approved() {
                return user_approved;
            }

            public void setUser_approved(boolean user_approved) {
                this.user_approved = user_approved;
            }

            public String getEnterprise_id() {
                return enterprise_id;
            }

            public void setEnterprise_id(String enterprise_id) {
                this.enterprise_id = enterprise_id;
            }

            public String getWorkspace_role() {
                return workspace_role;
            }

            public void setWorkspace_role(String workspace_role) {
                this.workspace_role = workspace_role;
            }

            public String getEnterprise_role() {
                return enterprise_role;
            }

            public void setEnterprise_role(String enterprise_role) {
                this.enterprise_role = enterprise_role;
            }

            public boolean isPush_notification() {
                return push_notification;
            }

            public void setPush_notification(boolean push_notification) {
                this.push_notification = push_notification;
            }

            public boolean isEmail_sms_notification() {
                return email_sms_notification;
            }

            public void setEmail_sms_notification(boolean email_sms_notification) {
                this.email_sms_notification = email_sms_notification;
            }

            public void setIs_influencer(boolean is_influencer) {
                this.is_influencer = is_influencer;
            }

            public void setWebsite(String website) {
                this.website = website;
            }

            public void setIs_follow(boolean is_follow) {
                this.is_follow = is_follow;
            }

            public void setIs_invited(boolean is_invited) {
                this.is_invited = is_invited;
            }

            public void setCover_pic(String cover_pic) {
                this.cover_pic = cover_pic;
            }

            public void setIs_first(boolean is_first) {
                this.is_first = is_first;
            }

            public void setProfile_pic(String profile_pic) {
                this.profile_pic = profile_pic;
            }

            public void setDevice_type(String device_type) {
                this.device_type = device_type;
            }

            public void setFollowings_count(int followings_count) {
                this.followings_count = followings_count;
            }

            public void setFull_name(String full_name) {
                this.full_name = full_name;
            }

            public void setAnswers_count(int answers_count) {
                this.answers_count = answers_count;
            }

            public void setDevice_token(String device_token) {
                this.device_token = device_token;
            }

            public void setFollowers_count(int followers_count) {
                this.followers_count = followers_count;
            }

            public void setIs_public(boolean is_public) {
                this.is_public = is_public;
            }

            public void setBio_text(String bio_text) {
                this.bio_text = bio_text;
            }

            public void setId(String id) {
                this.id = id;
            }

            public void setMobile_number(String mobile_number) {
                this.mobile_number = mobile_number;
            }

            public void setAuth_token(String auth_token) {
                this.auth_token = auth_token;
            }

            public void setExisting_user(boolean existing_user) {
                this.existing_user = existing_user;
            }

            public void setEmail(String email) {
                this.email = email;
            }

            public void setDeep_link(String deep_link) {
                this.deep_link = deep_link;
            }

            public void setUsername(String username) {
                this.username = username;
            }

            public boolean isIs_influencer() {
                return is_influencer;
            }

            public String getWebsite() {
                return website;
            }

            public boolean isIs_follow() {
                return is_follow;
            }

            public boolean isIs_invited() {
                return is_invited;
            }

            public String getCover_pic() {
                return cover_pic;
            }

            public boolean isIs_first() {
                return is_first;
            }

            public String getProfile_pic() {
                return profile_pic;
            }

            public String getDevice_type() {
                return device_type;
            }

            public int getFollowings_count() {
                return followings_count;
            }

            public String getFull_name() {
                return full_name;
            }

            public int getAnswers_count() {
                return answers_count;
            }

            public String getDevice_token() {
                return device_token;
            }

            public int getFollowers_count() {
                return followers_count;
            }

            public boolean isIs_public() {
                return is_public;
            }

            public String getBio_text() {
                return bio_text;
            }

            public String getId() {
                return id;
            }

            public String getMobile_number() {
                return mobile_number;
            }

            public String getAuth_token() {
                return auth_token;
            }

            public boolean isExisting_user() {
                return existing_user;
            }

            public String getEmail() {
                return email;
            }

            public String getDeep_link() {
                return deep_link;
            }

            public String getUsername() {
                return username;
            }
        }
    }
}
