/*
 * Node-user matcher for the account organisation type, covering both the Account and
 * BusinessAccount type ids. findMatchedOrgVo turns the previous node's id into an account-typed
 * org value object. getMatchedUsers asks the injected OrgManager for the party's members under the
 * Account type and adds a localized message listing their names. A Throwable raised in the try
 * becomes a logged result carrying only the error message and the type name. orgManager must be
 * set before getMatchedUsers runs.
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

public class AccountMatchImpl extends HumenNodeMatchAbstract {
    public static final Logger log = Logger.getLogger(AccountMatchImpl.class);

    private OrgManager orgManager;

    public AccountMatchImpl() {

    }

    @Override
    public String getCatagory() {
        return "default";
    }

    @Override
    public String getTypeId() {
        // Two type ids joined by a comma in one string; getMatchedUsers does not pass this value
        // to OrgManager.
        return "Account,BusinessAccount";
    }

    @Override
    public String getTypeName() {
        return ResourceUtil.getString("group.control.groupAccount");
    }

    @Override
    public int getOrder() {
        return 0;
    }

    /**
     * previous condition
     */
    @Override
    public WorkflowOrgnazitionVO findMatchedOrgVo(String preNodeType, String preNodeId,
            Map<String, Object> formDataMap, String baseMasterId) {
        // preNodeId is used unchanged as the org id; preNodeType, formDataMap and baseMasterId are
        // not read.
        WorkflowOrgnazitionVO vo = new WorkflowOrgnazitionVO();
        vo.setId(preNodeId);
        vo.setType(OrgConstants.ORGENT_TYPE.Account);

        return vo;
    }

    /* 得到人员列表。 */
    @Override
    public WorkflowNodeUsersMatchResult getMatchedUsers(String partyId,
            Map<String, Object> matchContext) throws BusinessException {
        try {
            WorkflowNodeUsersMatchResult result = new WorkflowNodeUsersMatchResult();
            // The lookup type is the literal "Account", not the comma-joined getTypeId() value.
            List<V3xOrgMember> members = orgManager.getMembersByType("Account", partyId);
            result.setMembers(members);
            // The matchRet resource message takes the member names and the localized type name as
            // its arguments.
            String matchMsg = ResourceUtil.getString("workflow.match.log.matchRet",
                    WorkflowUtil.getMemberNames(members), getTypeName());
            result.setMatchRuleMsg(matchMsg);
            result.setNodeOrgType(getTypeName());
            return result;
        }
        catch (Throwable e) {
            // A fresh result is built, so nothing set in the try survives; callers get no members
            // on it, only the message and type name.
            WorkflowNodeUsersMatchResult result = new WorkflowNodeUsersMatchResult();
            String matchMsg = ResourceUtil.getString("workflow.match.log.matchError", e.getMessage(),
                    getTypeName());
            result.setMatchRuleMsg(matchMsg);
            log.error(matchMsg, e);
            result.setNodeOrgType(getTypeName());
            return result;
        }
    }

    public OrgManager getOrgManager() {
        return orgManager;
    }

    /**
     * Injection setter; if it was never called, the lookup throws NullPointerException inside the
     * try, which then comes back as an error result.
     */
    public void setOrgManager(OrgManager orgManager) {
        this.orgManager = orgManager;
    }

}
