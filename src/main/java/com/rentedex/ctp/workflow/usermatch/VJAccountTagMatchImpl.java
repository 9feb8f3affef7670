/*
 * Picks who carries out a vjoin account-tag node, where partyId is the id of a tag's enum item.
 * findMatchedOrgVo returns the id unchanged, typed as Account. getMatchedUsers parses the id, asks
 * joinOrgManagerDirect for the members linked to that enum item, and records their names in a
 * match message. Unlike the sibling matchers, the type name and messages are fixed Chinese text,
 * not resource keys. Failures are caught and returned as a result that has no members.
 */
package com.rentedex.ctp.workflow.usermatch;

import com.rentedex.ctp.common.exceptions.BusinessException;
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

/***
 * 单位标签节点
 *
 */

public class VJAccountTagMatchImpl extends HumenNodeMatchAbstract{
	public static final Logger log = Logger.getLogger(VJAccountTagMatchImpl.class);
	
	@Override
	public String getCatagory() {
		return "vjoin";
	}

	@Override
	public String getTypeId() {
		return "JoinAccountTag";
	}

	@Override
	public String getTypeName() {
		// A hard-coded string, so it is not localized through ResourceUtil.
		return "vjoin单位标签";
	}

	@Override
	public int getOrder() {
		return 0;
	}

	@Override
	public WorkflowOrgnazitionVO findMatchedOrgVo(String preNodeType, String preNodeId,
			Map<String, Object> formDataMap, String baseMasterId) {
		WorkflowOrgnazitionVO vo = new WorkflowOrgnazitionVO();
		vo.setId(preNodeId);
        // The tag id is reported under the Account entity type; no separate tag type is used.
        vo.setType(OrgConstants.ORGENT_TYPE.Account);
        return vo;
	}

	@Override
	public WorkflowNodeUsersMatchResult getMatchedUsers(String partyId,
			Map<String, Object> matchContext) throws BusinessException {
		try {
            WorkflowNodeUsersMatchResult result = new WorkflowNodeUsersMatchResult();
            
            //获取标签id数据
            Long enumItemId = Long.parseLong(partyId);
            
            List<V3xOrgMember> members = joinOrgManagerDirect.getMembersByEnumId(enumItemId);            
            result.setMembers(members);
            String matchMsg = "该vjoin单位标签人员匹配结果为"+WorkflowUtil.getMemberNames(members);
            result.setMatchRuleMsg(matchMsg);
            result.setNodeOrgType(getTypeName());
            
            return result;
        }catch (Throwable e) {
            WorkflowNodeUsersMatchResult result = new WorkflowNodeUsersMatchResult();
            String matchMsg = "该单位节点人员匹配发生异常："+e.getMessage();
            result.setMatchRuleMsg(matchMsg);
            log.error(matchMsg, e);
            result.setNodeOrgType(getTypeName());
            return result;
        }
	}
	
	private OrgManager orgManager;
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
