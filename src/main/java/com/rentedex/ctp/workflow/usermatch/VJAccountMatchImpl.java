/*
 * Picks who carries out a vjoin account node. findMatchedOrgVo does no lookup and passes preNodeId
 * straight through as an Account entity. getMatchedUsers does not use partyId or matchContext. It
 * fetches members through joinOrgManagerDirect.getAllMembers and returns them with a localized
 * message built from their names. Any Throwable is logged and turned into a result that has only
 * an error message and the node type, with no members.
 */
package com.rentedex.ctp.workflow.usermatch;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.organization.OrgConstants;
import com.rentedex.ctp.organization.bo.V3xOrgMember;
import com.rentedex.ctp.organization.manager.JoinOrgManagerDirect;
import com.rentedex.ctp.organization.manager.OrgManager;
import com.rentedex.ctp.workflow.util.WorkflowUtil;
import com.rentedex.ctp.workflow.vo.WorkflowOrgnazitionVO;
import com.rentedex.ctp.workflow.wapi.HumenNodeMatchAbstract;
import com.rentedex.ctp.workflow.wapi.WorkflowNodeUsersMatchResult;

import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * 
 * 单位节点 
 *
 */

public class VJAccountMatchImpl extends HumenNodeMatchAbstract {
	public static final Logger log = Logger.getLogger(VJAccountMatchImpl.class);
	
	@Override
	public String getCatagory() {
		return "vjoin";
	}

	@Override
	public String getTypeId() {
		return "Account3";
	}

	@Override
	public String getTypeName() {
		return ResourceUtil.getString("sys.role.rolename.vjoinOuterRole");
	}

	@Override
	public int getOrder() {
		return 0;
	}

	@Override
	public WorkflowOrgnazitionVO findMatchedOrgVo(String preNodeType,
			String preNodeId, Map<String, Object> formDataMap,
			String baseMasterId) {
		WorkflowOrgnazitionVO vo = new WorkflowOrgnazitionVO();
		// The id is not parsed or checked here; any string is accepted as the account id.
		vo.setId(preNodeId);
        vo.setType(OrgConstants.ORGENT_TYPE.Account);
        return vo;
	}

	@Override
	public WorkflowNodeUsersMatchResult getMatchedUsers(String partyId,
			Map<String, Object> matchContext) throws BusinessException {
		try {
            WorkflowNodeUsersMatchResult result = new WorkflowNodeUsersMatchResult();
            // partyId plays no part in this query, so every node of this type gets the same list
            // from getAllMembers(null, true, null, null).
            List<V3xOrgMember> members = joinOrgManagerDirect.getAllMembers(null, true, null, null);            
            result.setMembers(members);
            String matchMsg = ResourceUtil.getString("workflow.match.log.matchRet", WorkflowUtil.getMemberNames(members), getTypeName());
            result.setMatchRuleMsg(matchMsg);
            result.setNodeOrgType(getTypeName());
            
            return result;
        }catch (Throwable e) {
            WorkflowNodeUsersMatchResult result = new WorkflowNodeUsersMatchResult();
            String matchMsg = ResourceUtil.getString("workflow.match.log.matchError",e.getMessage(), getTypeName());
            result.setMatchRuleMsg(matchMsg);
            log.error(matchMsg, e);
            result.setNodeOrgType(getTypeName());
            return result;
        }
	}
	
	
    private OrgManager orgManager;
    /**
     * Injected only through its setter (there is no getter); getMatchedUsers dereferences it on
     * every call.
     */
    private JoinOrgManagerDirect joinOrgManagerDirect;



    public OrgManager getOrgManager() {
        return orgManager;
    }

    public void setOrgManager(OrgManager orgManager) {
        this.orgManager = orgManager;
    }

    public void setJoinOrgManagerDirect(JoinOrgManagerDirect joinOrgManagerDirect) {
        this.joinOrgManagerDirect = joinOrgManagerDirect;
    }

}
