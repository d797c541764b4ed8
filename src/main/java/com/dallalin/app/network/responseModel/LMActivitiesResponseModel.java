/*
 * Maps one page of a learning map's activity for Gson. Unlike most replies here, it extends no
 * wrapper class, so activityInfo and next sit at the top level. Each ActivityInfoBean joins
 * numbers (percentage, completed tasks and total tasks), a status string and three nested objects:
 * the run, its assigned users and the single user of a course entry. Only the nested fields that
 * are read are declared, so Gson skips any other keys in those objects.
 */
package com.dallalin.app.network.responseModel;

import java.util.List;

/**
 * Gson response of get_activities: one page of a learning map's activity, one entry per run (or,
 * for a course, per assigned user).
 */
public class LMActivitiesResponseModel {

    /**
     * Null when the key is missing. An empty JSON array gives an empty list.
     */
    private List<ActivityInfoBean> activityInfo;
    /**
     * Cursor of the following page; empty on the last page.
     */
    private String next;

    public List<ActivityInfoBean> getActivityInfo() {
        return activityInfo;
    }

    public void setActivityInfo(List<ActivityInfoBean> activityInfo) {
        this.activityInfo = activityInfo;
    }

    public String getNext() {
        return next;
    }

    public void setNext(String next) {
        this.next = next;
    }

    /**
     * Progress of one run or one course user, as shown by DallaLinActivitiesAdapter.
     */
    public static class ActivityInfoBean {

        /**
         * Completion in percent, for example 42.5.
         */
        private double percentage;
        /**
         * Completed and total task counts, for example 3 of 8. Both parse as 0 when their keys are
         * absent.
         */
        private int completeTask;
        private int totalTask;
        /**
         * "Not Started", "In Progress" or "Completed".
         */
        private String status;
        /**
         * The run, shown for collections other than courses.
         */
        private CheckListInfoBean checkListInfo;
        /**
         * Users assigned to the run; the first three avatars are shown.
         */
        private List<UserListBean> userList;
        /**
         * The user, shown for courses.
         */
        private UserInfoBean userInfo;

        /**
         * Returned as parsed with no rounding, so 42.5 stays 42.5.
         */
        public double getPercentage() {
            return percentage;
        }

        public void setPercentage(double percentage) {
            this.percentage = percentage;
        }

        public int getCompleteTask() {
            return completeTask;
        }

        public void setCompleteTask(int completeTask) {
            this.completeTask = completeTask;
        }

        public int getTotalTask() {
            return totalTask;
        }

        public void setTotalTask(int totalTask) {
            this.totalTask = totalTask;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        /**
         * checkListInfo and userInfo are each null when their key is absent, so readers must check
         * the one they use.
         */
        public CheckListInfoBean getCheckListInfo() {
            return checkListInfo;
        }

        public void setCheckListInfo(CheckListInfoBean checkListInfo) {
            this.checkListInfo = checkListInfo;
        }

        /**
         * Null when absent. Showing the first three avatars means taking the smaller of 3 and the
         * list size, for example 2 for a run with two users.
         */
        public List<UserListBean> getUserList() {
            return userList;
        }

        public void setUserList(List<UserListBean> userList) {
            this.userList = userList;
        }

        public UserInfoBean getUserInfo() {
            return userInfo;
        }

        public void setUserInfo(UserInfoBean userInfo) {
            this.userInfo = userInfo;
        }

        /**
         * The checklist (run) the entry is about.
         */
        public static class CheckListInfoBean {

            /**
             * The run name, the only checklist field declared.
             */
            private String name;

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }
        }

        /**
         * A user assigned to the run.
         */
        public static class UserListBean {

            /**
             * Avatar URL of one assigned user, null if the key is missing.
             */
            private String avatar;

            public String getAvatar() {
                return avatar;
            }

            public void setAvatar(String avatar) {
                this.avatar = avatar;
            }
        }

        /**
         * The user a course entry is about.
         */
        public static class UserInfoBean {

            private String username;
            /**
             * Compared with "", so an empty string when there is no avatar.
             */
            private String avatar;

            /**
             * Name shown for a course entry, read from the key username.
             */
            public String getUsername() {
                return username;
            }

            public void setUsername(String username) {
                this.username = username;
            }

            public String getAvatar() {
                return avatar;
            }

            public void setAvatar(String avatar) {
                this.avatar = avatar;
            }
        }
    }
}
