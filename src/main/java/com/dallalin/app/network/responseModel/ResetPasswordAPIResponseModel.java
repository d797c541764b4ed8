/*
 * Models the reset-password response as an envelope of data, type, message and status. Its data
 * holds an id, a type and an attributes block with the account's token, contact details, pictures
 * and profile flags. The fields carry no @SerializedName, so a reflective JSON mapper such as Gson
 * binds them by their names as written, and renaming a field changes the key it reads. status, the
 * attribute id and every boolean are primitives, so a missing key leaves 0 or false, never null.
 */
package com.dallalin.app.network.responseModel;

public class ResetPasswordAPIResponseModel {

    private DataEntity data;
    private String type;
    private String message;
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
     * DataEntity and AttributesEntity are inner classes, not static ones, so creating one in Java
     * code needs an enclosing instance, for example outer.new DataEntity().
     */
    public class DataEntity {

        private AttributesEntity attributes;
        /**
         * id is a String at this level but an int inside AttributesEntity, so code that matches
         * the two must convert one side.
         */
        private String id;
        /**
         * type occurs both on the envelope and here; each getter returns only its own level's
         * value.
         */
        private String type;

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

        public class AttributesEntity {

            /**
             * auth_token is kept only as a plain field; nothing in this class stores it elsewhere
             * or clears it.
             */
            private String auth_token;
            private String cover_pic;
            private String deep_link;
            private String device_token;
            private String device_type;
            private String email;
            private String full_name;
            /**
             * id is an int, so with Gson a JSON value beyond the int range or with a fraction
             * makes parsing fail instead of mapping into it.
             */
            private int id;
            /**
             * The four is_ flags default to false when absent, so a missing is_public reads the
             * same as an explicit false.
             */
            private boolean is_first;
            private boolean is_follower;
            private boolean is_influencer;
            private boolean is_public;
            private String mobile_number;
            private String profile_pic;
            private String username;

            public void setAuth_token(String auth_token) {
                this.auth_token = auth_token;
            }

            public void setCover_pic(String cover_pic) {
                this.cover_pic = cover_pic;
            }

            public void setDeep_link(String deep_link) {
                this.deep_link = deep_link;
            }

            public void setDevice_token(String device_token) {
                this.device_token = device_token;
            }

            public void setDevice_type(String device_type) {
                this.device_type = device_type;
            }

            public void setEmail(String email) {
                this.email = email;
            }

            public void setFull_name(String full_name) {
                this.full_name = full_name;
            }

            public void setId(int id) {
                this.id = id;
            }

            public void setIs_first(boolean is_first) {
                this.is_first = is_first;
            }

            public void setIs_follower(boolean is_follower) {
                this.is_follower = is_follower;
            }

            public void setIs_influencer(boolean is_influencer) {
                this.is_influencer = is_influencer;
            }

            public void setIs_public(boolean is_public) {
                this.is_public = is_public;
            }

            public void setMobile_number(String mobile_number) {
                this.mobile_number = mobile_number;
            }

            public void setProfile_pic(String profile_pic) {
                this.profile_pic = profile_pic;
            }

            public void setUsername(String username) {
                this.username = username;
            }

            public String getAuth_token() {
                return auth_token;
            }

            public String getCover_pic() {
                return cover_pic;
            }

            public String getDeep_link() {
                return deep_link;
            }

            public String getDevice_token() {
                return device_token;
            }

            public String getDevice_type() {
                return device_type;
            }

            public String getEmail() {
                return email;
            }

            public String getFull_name() {
                return full_name;
            }

            public int getId() {
                return id;
            }

            public boolean isIs_first() {
                return is_first;
            }

            public boolean isIs_follower() {
                return is_follower;
            }

            public boolean isIs_influencer() {
                return is_influencer;
            }

            public boolean isIs_public() {
                return is_public;
            }

            public String getMobile_number() {
                return mobile_number;
            }

            public String getProfile_pic() {
                return profile_pic;
            }

            public String getUsername() {
                return username;
            }
        }
    }
}
