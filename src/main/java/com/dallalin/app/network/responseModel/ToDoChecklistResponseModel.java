/*
 * Maps one page of To-Do entries. The data holder carries the entry list, the signed-in user and
 * the next cursor. Each entry carries either a checklist (run) or a task, depending on its type.
 * Paging works by sending next back on the following call, so the caller keeps the last cursor it
 * received. Because checklist and task exclude each other, code that reads an entry must branch on
 * type before touching either object, or it will meet a null.
 */
package com.dallalin.app.network.responseModel;

import java.util.List;

/**
 * Gson response of get_todo_checklist: one page of the signed-in user's To-Do entries of one type
 * (checklist, course or step), with a cursor for the next page.
 */
public class ToDoChecklistResponseModel extends DataResponseModel<ToDoChecklistResponseModel.DataEditAnswerResponseModel> {

    /**
     * One page of entries, the user they belong to and the cursor.
     */
    public static class DataEditAnswerResponseModel {

        /**
         * Entries in the order the reply lists them. This is null when the key is absent, so check
         * it before iterating.
         */
        private List<ChecklistsEditAnswerResponseModel> checklists;
        /**
         * Held once for the whole page, not once per entry.
         */
        private UserEditAnswerResponseModel user;
        /**
         * Cursor of the following page, sent back as "next".
         */
        private String next;

        public List<ChecklistsEditAnswerResponseModel> getChecklists() {
            return checklists;
        }

        public void setChecklists(List<ChecklistsEditAnswerResponseModel> checklists) {
            this.checklists = checklists;
        }

        public UserEditAnswerResponseModel getUser() {
            return user;
        }

        public void setUser(UserEditAnswerResponseModel user) {
            this.user = user;
        }

        /**
         * Read after each page and sent with the next request; a missing key leaves it null.
         */
        public String getNext() {
            return next;
        }

        public void setNext(String next) {
            this.next = next;
        }

        /**
         * One To-Do entry. A checklist or course entry carries its checklist (run); a step entry
         * carries its task instead, with checklist null.
         */
        public static class ChecklistsEditAnswerResponseModel {

            /**
             * For a step entry, the id of the checklist (run) the task belongs to.
             */
            private String id;
            /**
             * Name of the learning map.
             */
            private String name;
            /**
             * "checklist", "course" or "step"; passed on when the tasks are loaded.
             */
            private String type;
            private ChecklistEditAnswerResponseModel checklist;
            private TasksResponseModel task;

            public String getId() {
                return id;
            }

            public void setId(String id) {
                this.id = id;
            }

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }

            public String getType() {
                return type;
            }

            public void setType(String type) {
                this.type = type;
            }

            public ChecklistEditAnswerResponseModel getChecklist() {
                return checklist;
            }

            public void setChecklist(ChecklistEditAnswerResponseModel checklist) {
                this.checklist = checklist;
            }

            public TasksResponseModel getTask() {
                return task;
            }

            public void setTask(TasksResponseModel task) {
                this.task = task;
            }

            /**
             * The checklist (run) of an entry.
             */
            public static class ChecklistEditAnswerResponseModel {

                /**
                 * id identifies this run and collectionId its collection. They are separate keys,
                 * and neither is derived from the other.
                 */
                private String id;
                private String collectionId;
                private String name;
                /**
                 * "Complete", "In Progress", or anything else for not started.
                 */
                private String progress;
                /**
                 * Tasks of the run; the first one is opened.
                 */
                private List<String> taskIds;

                public String getId() {
                    return id;
                }

                public void setId(String id) {
                    this.id = id;
                }

                public String getCollectionId() {
                    return collectionId;
                }

                public void setCollectionId(String collectionId) {
                    this.collectionId = collectionId;
                }

                public String getName() {
                    return name;
                }

                public void setName(String name) {
                    this.name = name;
                }

                /**
                 * Matched as a whole string, so "In progress" with a lower-case p would fall into
                 * the not-started case.
                 */
                public String getProgress() {
                    return progress;
                }

                public void setProgress(String progress) {
                    this.progress = progress;
                }

                /**
                 * Null or empty means there is no task to open, so check size() before reading
                 * index 0.
                 */
                public List<String> getTaskIds() {
                    return taskIds;
                }

                public void setTaskIds(List<String> taskIds) {
                    this.taskIds = taskIds;
                }
            }
        }

        /**
         * The signed-in user, whose avatar is shown on every row.
         */
        public static class UserEditAnswerResponseModel {

            private String avatar;

            /**
             * Returned as the reply gives it; null when the body has no avatar key.
             */
            public String getAvatar() {
                return avatar;
            }

            public void setAvatar(String avatar) {
                this.avatar = avatar;
            }
        }
    }
}
