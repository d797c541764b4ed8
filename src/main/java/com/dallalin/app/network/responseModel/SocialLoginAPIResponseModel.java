/*
 * Holds the reply to a social login request as a three-level object tree. The outer model carries
 * status, message and type beside a DataEntity, which carries an id, a type and an
 * AttributesEntity with the user's profile, device and token fields plus several yes/no flags.
 * Each level is a plain bean of private fields with paired getters and setters and no logic, so
 * values arrive only through the setters or through a mapper that fills the fields directly.
 * Readers walk getData().getAttributes() to reach the user fields, and either step can return null
 * when that level was never set.
 */
package com.dallalin.app.network.responseModel;

/**
 * No constructor is declared, so a fresh instance starts with data, type and message null and
 * status 0; nothing checks these values when they are set.
 */
public class SocialLoginAPIResponseModel {
    private DataEntity data;
    private String type;
    private String message;
    /**
     * Kept as a primitive, so an absent value reads as 0 and cannot be told apart from a real 0.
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
     * A non-static inner class: creating one in code needs an enclosing instance, as in outer.new
     * DataEntity(), and each DataEntity keeps a hidden reference to that outer model.
     */
    public class DataEntity {
        private String id;
        private String type;
        /**
         * Null until setAttributes is called, so getAttributes().getX() chains must check for null
         * first.
         */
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
         * Also non-static, so it needs a DataEntity instance to be created; boolean getters put an
         * is prefix in front of the unchanged field name, giving names such as isIs_public.
         */
        public class AttributesEntity {
            private String profile_pic;
            private String full_name;
            private String device_token;
            private String device_type;
            private String auth_token;
            private String username;
            private String deep_link;
            private String cover_pic;
            private String email;
            private String mobile_number;
            /**
             * The user id here is an int, while DataEntity.id above is a String; the two are
             * separate values and nothing keeps them in step.
             */
            private int id;
            /**
             * The seven boolean flags default to false when not set, so a missing flag and an
             * explicit false look the same to callers.
             */
            private boolean existing_user;
            private boolean is_follower;
            private boolean is_public;
            private boolean is_first;
            private boolean is_influencer;
            private boolean is_invited;

            public void setIs_influencer(boolean is_influencer) {
                this.is_influencer = is_influencer;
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

            public void setFull_name(String full_name) {
                this.full_name = full_name;
            }

            public void setDevice_token(String device_token) {
                this.device_token = device_token;
            }

            public void setIs_public(boolean is_public) {
                this.is_public = is_public;
            }

            public void setId(int id) {
                this.id = id;
            }

            public void setMobile_number(String mobile_number) {
                this.mobile_number = mobile_number;
            }

            public void setAuth_token(String auth_token) {
                this.auth_token = auth_token;
            }

            public void setEmail(String email) {
                this.email = email;
            }

            public void setIs_follower(boolean is_follower) {
                this.is_follower = is_follower;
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

            public String getFull_name() {
                return full_name;
            }

            public String getDevice_token() {
                return device_token;
            }

            public boolean isIs_public() {
                return is_public;
            }

            public int getId() {
                return id;
            }

            public String getMobile_number() {
                return mobile_number;
            }

            public String getAuth_token() {
                return auth_token;
            }

            public String getEmail() {
                return email;
            }

            public boolean isIs_follower() {
                return is_follower;
            }

            public String getDeep_link() {
                return deep_link;
            }

            public String getUsername() {
                return username;
            }

            public boolean isIs_invited() {
                return is_invited;
            }

            public void setIs_invited(boolean is_invited) {
                this.is_invited = is_invited;
            }

            public boolean isExisting_user() {
                return existing_user;
            }

            public void setExisting_user(boolean existing_user) {
                this.existing_user = existing_user;
            }
        }
    }
}
