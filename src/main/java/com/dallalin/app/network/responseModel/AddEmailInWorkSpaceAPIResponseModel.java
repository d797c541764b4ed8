/*
 * Holds the reply after an email is added to a workspace. An envelope of message, type and status
 * wraps data, which has an id, a type and attributes describing a user. There are no name
 * annotations; field names match the JSON keys in the samples. The getters and setters only read
 * and assign fields.
 */
package com.dallalin.app.network.responseModel;

public class AddEmailInWorkSpaceAPIResponseModel {

    /**
     * data : {"id", "type", "attributes"}
     * message : successfully sent
     * type : invite
     * status : 200
     */

    private DataEntity data;
    private String message;
    private String type;
    /**
     * A primitive int, so a missing status reads 0, not 200.
     */
    private int status;

    public void setData(DataEntity data) {
        this.data = data;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public DataEntity getData() {
        return data;
    }

    public String getMessage() {
        return message;
    }

    public String getType() {
        return type;
    }

    public int getStatus() {
        return status;
    }

    /**
     * A non-static inner class, so each DataEntity belongs to an enclosing response object and
     * must be built through one.
     */
    public class DataEntity {
        /**
         * id : 27
         * type : user
         */

        private String id;
        private String type;
        /**
         * Null until it is set. Reach user fields through getData().getAttributes(), checking each
         * step for null.
         */
        private AttributesEntity attributes;

        public void setId(String id) {
            this.id = id;
        }

        public void setType(String type) {
            this.type = type;
        }

        public void setAttributes(AttributesEntity attributes) {
            this.attributes = attributes;
        }

        public String getId() {
            return id;
        }

        public String getType() {
            return type;
        }

        public AttributesEntity getAttributes() {
            return attributes;
        }

        /**
         * Also a non-static inner class, nested two deep. Creating one needs a DataEntity, which
         * in turn needs an enclosing response object.
         */
        public class AttributesEntity {
            /**
             * id : 27
             * device_token : null
             * device_type : ios
             * is_influencer : false
             * is_first : true
             * is_follower : false
             * is_public : false
             */

            private int id;
            private String username;
            private String email;
            private String full_name;
            /**
             * The sample shows null, so callers should expect this field to be absent.
             */
            private String device_token;
            private String profile_pic;
            private String device_type;
            private String mobile_number;
            /**
             * All four boolean flags in this class are primitives, so any flag that is never set
             * reads false.
             */
            private boolean is_influencer;
            private boolean is_first;
            private String cover_pic;
            private String auth_token;
            /**
             * Like the other flags, this reads false until setIs_follower is called.
             */
            private boolean is_follower;
            private boolean is_public;
            private String deep_link;

            public void setId(int id) {
                this.id = id;
            }

            public void setUsername(String username) {
                this.username = username;
            }

            public void setEmail(String email) {
                this.email = email;
            }

            public void setFull_name(String full_name) {
                this.full_name = full_name;
            }

            public void setDevice_token(String device_token) {
                this.device_token = device_token;
            }

            public void setProfile_pic(String profile_pic) {
                this.profile_pic = profile_pic;
            }

            public void setDevice_type(String device_type) {
                this.device_type = device_type;
            }

            public void setMobile_number(String mobile_number) {
                this.mobile_number = mobile_number;
            }

            public void setIs_influencer(boolean is_influencer) {
                this.is_influencer = is_influencer;
            }

            public void setIs_first(boolean is_first) {
                this.is_first = is_first;
            }

            public void setCover_pic(String cover_pic) {
                this.cover_pic = cover_pic;
            }

            public void setAuth_token(String auth_token) {
                this.auth_token = auth_token;
            }

            public void setIs_follower(boolean is_follower) {
                this.is_follower = is_follower;
            }

            public void setIs_public(boolean is_public) {
                this.is_public = is_public;
            }

            public void setDeep_link(String deep_link) {
                this.deep_link = deep_link;
            }

            public int getId() {
                return id;
            }

            public String getUsername() {
                return username;
            }

            public String getEmail() {
                return email;
            }

            public String getFull_name() {
                return full_name;
            }

            public String getDevice_token() {
                return device_token;
            }

            public String getProfile_pic() {
                return profile_pic;
            }

            public String getDevice_type() {
                return device_type;
            }

            public String getMobile_number() {
                return mobile_number;
            }

            public boolean isIs_influencer() {
                return is_influencer;
            }

            public boolean isIs_first() {
                return is_first;
            }

            public String getCover_pic() {
                return cover_pic;
            }

            public String getAuth_token() {
                return auth_token;
            }

            public boolean isIs_follower() {
                return is_follower;
            }

            public boolean isIs_public() {
                return is_public;
            }

            public String getDeep_link() {
                return deep_link;
            }
        }
    }
}
