/*
 * Maps one page of group members for Gson. The inherited data payload is a list of DataBean rows,
 * and next is a paging cursor that sits beside it at the top level. Each row pairs a membership
 * uid and a role string with a nested UserInfoBean profile, plus an admin flag that is overwritten
 * after parsing. Every key is pinned with @SerializedName, so renaming a Java field leaves the
 * wire format unchanged.
 */
package com.dallalin.app.network.responseModel;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One page of a group's members, as returned by get_group_members.
 */
public class GroupMembersResponseModel extends DataResponseModel<List<GroupMembersResponseModel.DataBean>> {

    /**
     * Cursor of the following page, sent back as the "next" parameter.
     */
    @SerializedName("next")
    private String next;

    /**
     * Null when the reply has no next key, because Gson then leaves the field unset.
     */
    public String getNext() {
        return next;
    }

    public void setNext(String next) {
        this.next = next;
    }

    /**
     * One member of the group: their membership id, their role in the group and their profile.
     */
    public static class DataBean {

        /**
         * Id of the membership, sent as "memberId" to remove the member.
         */
        @SerializedName("uid")
        private String uid;
        /**
         * The member's role in the group, compared with the group_member, group_admin and admin
         * string resources.
         */
        @SerializedName("role")
        private String role;
        /**
         * Whether the person viewing the list administers the group. GroupMembersActivity sets it on
         * every row after loading a page, and the row menu is shown only when it is true.
         */
        @SerializedName("admin")
        private boolean admin;
        /**
         * Null when the key is missing, so readers of name, avatar or status must check it first.
         */
        @SerializedName("userInfo")
        private UserInfoBean userInfo;

        public String getUid() {
            return uid;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }

        public String getRole() {
            return role;
        }

        public void setRole(String role) {
            this.role = role;
        }

        /**
         * Kotlin callers read this flag both as admin (this getter) and as isAdmin (isAdmin()).
         */
        public boolean getAdmin() {
            return admin;
        }

        /**
         * Returns the same field as getAdmin, so one call to setAdmin changes both views.
         */
        public boolean isAdmin() {
            return admin;
        }

        /**
         * Writes the one flag behind getAdmin and isAdmin. Because the field is a primitive, a
         * missing JSON key already leaves it false.
         */
        public void setAdmin(boolean admin) {
            this.admin = admin;
        }

        public UserInfoBean getUserInfo() {
            return userInfo;
        }

        public void setUserInfo(UserInfoBean userInfo) {
            this.userInfo = userInfo;
        }

        /**
         * The member's profile.
         */
        public static class UserInfoBean {

            /**
             * Display name and e-mail are copied from the reply, and either is null when its key
             * is absent.
             */
            @SerializedName("name")
            private String name;
            @SerializedName("email")
            private String email;
            /**
             * URL of the profile picture; may be null or empty.
             */
            @SerializedName("avatar")
            private String avatar;
            /**
             * Account status; anything other than "user_active" marks the member inactive.
             */
            @SerializedName("status")
            private String status;

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }

            public String getEmail() {
                return email;
            }

            public void setEmail(String email) {
                this.email = email;
            }

            public String getAvatar() {
                return avatar;
            }

            public void setAvatar(String avatar) {
                this.avatar = avatar;
            }

            /**
             * Returns the raw status string unchanged; nothing here maps it to an enum.
             */
            public String getStatus() {
                return status;
            }

            public void setStatus(String status) {
                this.status = status;
            }
        }
    }
}
