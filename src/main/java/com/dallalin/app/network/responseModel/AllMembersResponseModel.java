/*
 * Both lists share one class, and Gson leaves a key that is absent from a reply as null, so after
 * a get_all_members reply assigeUserIds is null, and the reverse holds for the other call.
 */
package com.dallalin.app.network.responseModel;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A list of user ids. get_all_members (a group's "allMembers") fills memberIds, and
 * get_course_assigneeIds (a course's "dallalin-assignees") fills assigeUserIds.
 */
public class AllMembersResponseModel {

    /**
     * Status code in the body. AssignChecklistActivity treats 200 as success.
     */
    @SerializedName("status")
    private Integer status;
    /**
     * Ids of the group's members.
     */
    @SerializedName("memberIds")
    private List<String> memberIds;
    /**
     * Ids of the users assigned to the course. The spelling "assige" is the one the callers use.
     */
    @SerializedName("assigeUserIds")
    private List<String> assigeUserIds;

    /**
     * Integer rather than int, so a reply without "status" yields null; comparing it by unboxing,
     * as in getStatus() == 200, would then throw a NullPointerException.
     */
    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    /**
     * Returns the stored list itself, not a copy, so changes made through it change this model.
     */
    public List<String> getMemberIds() {
        return memberIds;
    }

    public void setMemberIds(List<String> memberIds) {
        this.memberIds = memberIds;
    }

    public List<String> getAssigeUserIds() {
        return assigeUserIds;
    }

    public void setAssigeUserIds(List<String> assigeUserIds) {
        this.assigeUserIds = assigeUserIds;
    }
}
