/*
 * Node-user matcher for department roles, covering the Department_Role and
 * BusinessDepartment_BusinessRole type ids. getMatchedUsers expects the party id as a department
 * id and a role joined by one underscore and splits it. Depending on the rup flag in the match
 * context, it fetches that role's members through getMembersByDepartmentRoleOfUp or
 * getMembersByDepartmentRole on the injected OrgManager. findMatchedOrgVo keeps only the
 * department part of the previous node's id. Failures in getMatchedUsers, including a malformed
 * id, are caught, logged and returned as a result with the error message and no members.
 */
package com.rentedex.ctp.workflow.usermatch;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.organization.OrgConstants;
import com.rentedex.ctp.organization.bo.V3xOrgMember;
import com.rentedex.ctp.organization.manager.OrgManager;
import com.rentedex.ctp.workflow.util.WorkflowUtil;
import com.rentedex.ctp.workflow.vo.WorkflowOrgnazitionVO;
import com.rentedex.ctp.workflow.wapi.HumenNodeMatchAbstract;
import com.rentedex.ctp.workflow.wapi.WorkflowNodeUsersMatchResult;

import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * <p>Title       : 部门角色</p>
 */
public class DepartmentRoleMatchImpl extends HumenNodeMatchAbstract {

    public static final Logger log = Logger.getLogger(DepartmentRoleMatchImpl.class);

    private OrgManager orgManager;

    /**
     * 构造函数，什么都不干
     */
    public DepartmentRoleMatchImpl() {

    }

    public String getCatagory() {
        return "default";
    }

    public String getTypeId() {
        return "Department_Role,BusinessDepartment_BusinessRole";
    }

    public String getTypeName() {
        return ResourceUtil.getString("workflow.match.log.matchType.deptRole");
    }

    public int getOrder() {
        return 0;
    }

    /**
     * previous condition
     */
    public WorkflowOrgnazitionVO findMatchedOrgVo(String preNodeType, String preNodeId,
            Map<String, Object> formDataMap, String baseMasterId) {
        // the department id is the part before the first "_"
        String previouNodeId = preNodeId.split("_")[0];
        // Example: preNodeId "100_manager" becomes org id "100", typed as a department with the
        // localized dept-role name.
        WorkflowOrgnazitionVO vo = new WorkflowOrgnazitionVO();
        vo.setId(previouNodeId);
        vo.setRealTypeName(ResourceUtil.getString("workflow.match.log.matchType.deptRole"));
        vo.setType(OrgConstants.ORGENT_TYPE.Department);

        return vo;
    }

    /**
     * 得到人员列表
     * @param partyId departmentId_role
     */
    public WorkflowNodeUsersMatchResult getMatchedUsers(String partyId,
            Map<String, Object> matchContext) throws BusinessException {
        try {
            // The context must hold a Boolean under rup. A missing or non-Boolean entry throws on
            // unboxing or casting, and the catch below turns this into an error result.
            boolean rup = (Boolean) matchContext.get("rup");
            String[] ts = partyId.split("_");
            // Exactly two parts are required: "100_manager" gives department 100 and role manager.
            // "100" or a role with its own underscore such as "100_a_b" raises a
            // BusinessException, which the catch also turns into an error result whose message
            // includes that text.
            if (ts.length != 2) {
                throw new BusinessException("传入的ID错误" + partyId);
            }
            // The department part must parse as a long; otherwise NumberFormatException goes to
            // the same catch.
            Long departmentId = Long.parseLong(ts[0]);
            String role = ts[1];
            // Starts as null and is always assigned by one of the two branches before it is stored
            // in the result.
            List<V3xOrgMember> members = null;
            if (rup) {
                members = orgManager.getMembersByDepartmentRoleOfUp(departmentId, role);
            }
            else {
                members = orgManager.getMembersByDepartmentRole(departmentId, role);
            }
            WorkflowNodeUsersMatchResult result = new WorkflowNodeUsersMatchResult();
            result.setMembers(members);
            String matchMsg = ResourceUtil.getString("workflow.match.log.matchRet",
                    WorkflowUtil.getMemberNames(members), getTypeName());
            result.setMatchRuleMsg(matchMsg);
            result.setNodeOrgType(getTypeName());
            return result;
        }
        catch (Throwable e) {
            // A new result is built on failure, so callers see the matchError message and type
            // name but no members.
            WorkflowNodeUsersMatchResult result = new WorkflowNodeUsersMatchResult();
            String matchMsg = ResourceUtil.getString("workflow.match.log.matchError", e.getMessage(),
                    getTypeName());
            result.setMatchRuleMsg(matchMsg);
            result.setNodeOrgType(getTypeName());
            log.error(matchMsg, e);
            return result;
        }
    }

    public OrgManager getOrgManager() {
        return orgManager;
    }

    public void setOrgManager(OrgManager orgManager) {
        this.orgManager = orgManager;
    }
}
