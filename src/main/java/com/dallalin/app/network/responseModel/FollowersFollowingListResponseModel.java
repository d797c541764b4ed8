/*
 * Maps one page of users, for either a follower or a following list, into
 * StatusDataResponseModel's data. The page extends PageBean for its paging position and holds
 * UsersEntity rows. Each row carries display fields plus two flags that can be changed on the
 * loaded object after a block or favourite call. No field has @SerializedName, so the snake_case
 * field names are the JSON keys.
 */
package com.dallalin.app.network.responseModel;

import java.util.List;

/**
 * Gson response of follower_users and following_users: one page of a user's followers or of the
 * users they follow.
 */
public class FollowersFollowingListResponseModel extends StatusDataResponseModel<FollowersFollowingListResponseModel.DataEntity> {

    /**
     * One page of users with its paging position.
     */
    public static class DataEntity extends PageBean {

        /**
         * Null when the page has no users key.
         */
        private List<UsersEntity> users;

        public List<UsersEntity> getUsers() {
            return users;
        }

        public void setUsers(List<UsersEntity> users) {
            this.users = users;
        }

        /**
         * A user in the list, as shown by FollowerFollowingUsersListAdapter.
         */
        public static class UsersEntity {

            private String id;
            private String full_name;
            private String username;
            private String profile_pic;
            /**
             * Reads 0 when the key is absent, the same as a user with no answers.
             */
            private int answers_count;
            /**
             * Whether the signed-in user blocks this user; flipped locally after a block or
             * unblock.
             */
            private boolean is_blocked;
            /**
             * Whether the signed-in user marked this user a favourite; flipped locally after the
             * call.
             */
            private boolean is_favourite;

            public String getId() {
                return id;
            }

            public void setId(String id) {
                this.id = id;
            }

            public String getFull_name() {
                return full_name;
            }

            public void setFull_name(String full_name) {
                this.full_name = full_name;
            }

            public String getUsername() {
                return username;
            }

            public void setUsername(String username) {
                this.username = username;
            }

            public String getProfile_pic() {
                return profile_pic;
            }

            public void setProfile_pic(String profile_pic) {
                this.profile_pic = profile_pic;
            }

            public int getAnswers_count() {
                return answers_count;
            }

            public void setAnswers_count(int answers_count) {
                this.answers_count = answers_count;
            }

            /**
             * Getter names repeat the is prefix because the fields keep the JSON key names. Gson
             * reads fields, not getters, so renaming a getter leaves the mapping intact but
             * renaming a field breaks it.
             */
            public boolean isIs_blocked() {
                return is_blocked;
            }

            /**
             * Changes only this object in memory; nothing here sends the new value to the server.
             */
            public void setIs_blocked(boolean is_blocked) {
                this.is_blocked = is_blocked;
            }

            public boolean isIs_favourite() {
                return is_favourite;
            }

            /**
             * Like setIs_blocked, updates only the local row, so the list shows the new state
             * without a new request.
             */
            public void setIs_favourite(boolean is_favourite) {
                this.is_favourite = is_favourite;
            }
        }
    }
}
