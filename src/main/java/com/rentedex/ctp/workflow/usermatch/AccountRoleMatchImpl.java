/*
 * Node-user matcher for account roles, type id Account_Role. findMatchedOrgVo turns the previous
 * node's id into an account-typed org value object. getMatchedUsers passes getTypeId() and the
 * party id to the injected OrgManager and wraps the members in a result, with a localized message
 * naming them. A Throwable raised in the try is logged with the localized matchError message. It
 * comes back as a result that holds that message and the type name but no members.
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

public class AccountRoleMatchImpl extends HumenNodeMatchAbstract {

    public static final Logger log = Logger.getLogger(AccountRoleMatchImpl.class);

    private OrgManager orgManager;

    public AccountRoleMatchImpl() {
    }

    public String getCatagory() {
        return "default";
    }

    public String getTypeId() {
        return "Account_Role";
    }

    public String getTypeName() {
        return ResourceUtil.getString("workflow.match.log.matchType.accountRole");
    }

    public int getOrder() {
        return 0;
    }

    /**
     * previous condition
     */
    public WorkflowOrgnazitionVO findMatchedOrgVo(String preNodeType, String preNodeId,
            Map<String, Object> formDataMap, String baseMasterId) {
        // The whole preNodeId is kept as the org id; unlike the department-post and
        // department-role matchers, nothing is split off at an underscore.
        WorkflowOrgnazitionVO vo = new WorkflowOrgnazitionVO();
        vo.setId(preNodeId);
        vo.setType(OrgConstants.ORGENT_TYPE.Account);

        return vo;
    }

    /* 得到人员列表。 */
    public WorkflowNodeUsersMatchResult getMatchedUsers(String partyId,
            Map<String, Object> matchContext) throws BusinessException {
        try {
            // getTypeId() is the query type, so OrgManager receives exactly Account_Role; changing
            // getTypeId changes which members are found.
            List<V3xOrgMember> members = orgManager.getMembersByType(this.getTypeId(), partyId);
            WorkflowNodeUsersMatchResult result = new WorkflowNodeUsersMatchResult();
            result.setMembers(members);
            // The matchRet message is built from the member names and the localized type name.
            String matchMsg = ResourceUtil.getString("workflow.match.log.matchRet",
                    WorkflowUtil.getMemberNames(members), getTypeName());
            result.setMatchRuleMsg(matchMsg);
            result.setNodeOrgType(getTypeName());
            return result;

        }
        catch (Throwable e) {
            // A new result is used so nothing from the failed try is returned; the matchError
            // message embeds the exception's message and the type name.
            WorkflowNodeUsersMatchResult result = new WorkflowNodeUsersMatchResult();
            String matchMsg = ResourceUtil.getString("workflow.match.log.matchError", e.getMessage(),
                    getTypeName());
            result.setMatchRuleMsg(matchMsg);
            // The node org type is set on both paths, so every returned result names the matcher
            // that produced it.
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
