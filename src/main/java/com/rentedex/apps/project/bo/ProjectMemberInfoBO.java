package com.rentedex.apps.project.bo;

/**
 * One member of a project and the role he has in it (table project_member).
 */
public class ProjectMemberInfoBO {

    /** project manager */
    public static final int memberType_manager = 0;
    /** person in charge */
    public static final int memberType_charge = 1;
    /** plain member */
    public static final int memberType_member = 2;
    /** assistant */
    public static final int memberType_assistant = 3;

    private Long projectId;
    private Long memberId;
    private int memberType;

    public Long getProjectId() {
        return projectId;
    }

    public void setProjectId(Long projectId) {
        this.projectId = projectId;
    }

    public Long getMemberId() {
        return memberId;
    }

    public void setMemberId(Long memberId) {
        this.memberId = memberId;
    }

    public int getMemberType() {
        return memberType;
    }

    public void setMemberType(int memberType) {
        this.memberType = memberType;
    }
}
