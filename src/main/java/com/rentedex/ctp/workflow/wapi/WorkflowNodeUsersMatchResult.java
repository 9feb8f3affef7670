/*
 * Carries the outcome of matching users to a workflow node: the matched people, a message about
 * the matching rule, the node's organization type, its process modes, dynamic form masters and an
 * alert text. The people are held in two forms, a member list and a member-post list. When its own
 * list is empty, each getter converts the other list, so callers may set either one. Setting one
 * list never updates the other stored list, and the conversion runs again on every read.
 */
package com.rentedex.ctp.workflow.wapi;

import com.rentedex.ctp.organization.bo.MemberPost;
import com.rentedex.ctp.organization.bo.V3xOrgMember;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.workflow.util.WorkflowApiUtil;

import java.io.Serializable;
import java.util.List;

public class WorkflowNodeUsersMatchResult implements Serializable {

    private List<V3xOrgMember> members;
    private List<MemberPost> memberPosts;
    private String matchRuleMsg;
    private String nodeOrgType;
    private List<String> processMode;
    private List<?> dynamicFormMasters;

    // 节点人员匹配告警信息
    private String humenNodeMatchAlertMsg;

    /**
     * If memberPosts is empty by Strings.isEmpty, the result is built from members through
     * WorkflowApiUtil. A non-empty memberPosts is returned as stored and takes precedence over
     * members.
     */
    public List<MemberPost> getMemberPosts() {
        if (Strings.isEmpty(memberPosts)) {
            return WorkflowApiUtil.convertMembersToMemberPosts(members);
        }
        return memberPosts;
    }

    public void setMemberPosts(List<MemberPost> memberPosts) {
        this.memberPosts = memberPosts;
    }

    public List<?> getDynamicFormMasters() {
        return dynamicFormMasters;
    }

    public void setDynamicFormMasters(List<?> dynamicFormMasters) {
        this.dynamicFormMasters = dynamicFormMasters;
    }

    /**
     * Mirrors getMemberPosts: an empty members list is rebuilt from memberPosts, and otherwise
     * members is returned as stored.
     */
    public List<V3xOrgMember> getMembers() {
        if (Strings.isEmpty(members)) {
            return WorkflowApiUtil.convertMemberPostToMember(memberPosts);
        }
        return members;
    }

    public void setMembers(List<V3xOrgMember> members) {
        this.members = members;
    }

    public String getMatchRuleMsg() {
        return matchRuleMsg;
    }

    public void setMatchRuleMsg(String matchRuleMsg) {
        this.matchRuleMsg = matchRuleMsg;
    }

    public String getNodeOrgType() {
        return nodeOrgType;
    }

    public void setNodeOrgType(String nodeOrgType) {
        this.nodeOrgType = nodeOrgType;
    }

    public List<String> getProcessMode() {
        return processMode;
    }

    public void setProcessMode(List<String> processMode) {
        this.processMode = processMode;
    }

    public String getHumenNodeMatchAlertMsg() {
        return humenNodeMatchAlertMsg;
    }

    public void setHumenNodeMatchAlertMsg(String humenNodeMatchAlertMsg) {
        this.humenNodeMatchAlertMsg = humenNodeMatchAlertMsg;
    }
}
