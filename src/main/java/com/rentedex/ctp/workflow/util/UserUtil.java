package com.rentedex.ctp.workflow.util;

import com.rentedex.ctp.organization.bo.V3xOrgMember;
import com.rentedex.ctp.workflow.vo.User;

import java.util.ArrayList;
import java.util.List;

/**
 * 组织模型人员与流程用户之间的转换。
 */
public class UserUtil {

    /**
     * 人员转成流程用户（id、名称、单位）。withMainPost 为 true 时带上人员主岗的部门和岗位作为匹配的部门和岗位；
     * onlyValid 为 true 时略过无效的人员。
     */
    public static List<User> v3xOrgMemberToWorkflowUser(List<V3xOrgMember> members, boolean withMainPost, boolean onlyValid) {
        List<User> users = new ArrayList<User>();
        if (members == null) {
            return users;
        }
        for (V3xOrgMember m : members) {
            if (m == null || (onlyValid && !m.isValid())) {
                continue;
            }
            User u = new User();
            u.setId(m.getId());
            u.setName(m.getName());
            u.setAccountId(m.getOrgAccountId());
            if (withMainPost) {
                u.setMatchDepartmentId(m.getOrgDepartmentId());
                u.setMatchPostId(m.getOrgPostId());
            }
            users.add(u);
        }
        return users;
    }
}
