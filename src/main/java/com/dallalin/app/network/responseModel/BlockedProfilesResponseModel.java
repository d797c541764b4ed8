/*
 * Gson fills DataDTO with one page, holding the blocked users plus the page counters. Each page's
 * users list is a new instance, so a caller that shows more than one page has to join the lists
 * itself. The counters come straight from the reply and are not checked against each other here.
 */
package com.dallalin.app.network.responseModel;

import java.util.List;

/**
 * Gson response of blocked_profiles: one page of the profiles the signed-in user has blocked.
 */
public class BlockedProfilesResponseModel extends StatusDataResponseModel<BlockedProfilesResponseModel.DataDTO> {

    /**
     * One page of blocked users with its paging position.
     */
    public static class DataDTO {

        private List<UsersDTO> users;
        /**
         * ints, so a reply missing either counter reads as 0, which cannot be told apart from a
         * real zero.
         */
        private int totalPages;
        private int currentPage;

        /**
         * Null when "users" is absent, and an empty list when the array is empty.
         */
        public List<UsersDTO> getUsers() {
            return users;
        }

        public void setUsers(List<UsersDTO> users) {
            this.users = users;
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
         * A blocked user, as shown by BlockUsersListAdapter.
         */
        public static class UsersDTO {

            /**
             * User id, sent back to unblock the user.
             */
            private String id;
            private String fullName;
            private String username;
            private String profilePic;
            /**
             * Defaults to 0 when the key is missing.
             */
            private int answersCount;

            public String getId() {
                return id;
            }

            public void setId(String id) {
                this.id = id;
            }

            public String getFullName() {
                return fullName;
            }

            public void setFullName(String fullName) {
                this.fullName = fullName;
            }

            public String getUsername() {
                return username;
            }

            public void setUsername(String username) {
                this.username = username;
            }

            public String getProfilePic() {
                return profilePic;
            }

            public void setProfilePic(String profilePic) {
                this.profilePic = profilePic;
            }

            public int getAnswersCount() {
                return answersCount;
            }

            public void setAnswersCount(int answersCount) {
                this.answersCount = answersCount;
            }
        }
    }
}
