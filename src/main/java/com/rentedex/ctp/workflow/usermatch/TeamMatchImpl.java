/*
 * Picks who carries out a workflow node that is bound to a work group. findMatchedOrgVo turns the
 * previous node's id into an organisation target: the group's own department when the group's type
 * is not 1 and the department exists, otherwise the group itself. getMatchedUsers loads the
 * group's members through orgManager and puts them in a result with a localized match message.
 * Both methods need orgManager to be injected through its setter before they are called.
 */
package com.rentedex.ctp.workflow.usermatch;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.organization.OrgConstants;
import com.rentedex.ctp.organization.bo.V3xOrgDepartment;
import com.rentedex.ctp.organization.bo.V3xOrgMember;
import com.rentedex.ctp.organization.bo.V3xOrgTeam;
import com.rentedex.ctp.organization.manager.OrgManager;
import com.rentedex.ctp.workflow.util.WorkflowUtil;
import com.rentedex.ctp.workflow.vo.WorkflowOrgnazitionVO;
import com.rentedex.ctp.workflow.wapi.HumenNodeMatchAbstract;
import com.rentedex.ctp.workflow.wapi.WorkflowNodeUsersMatchResult;

import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 *<p>标题: 工作组节点执行人匹配</p>
 */

public class TeamMatchImpl extends HumenNodeMatchAbstract{
	public static final Logger log = Logger.getLogger(TeamMatchImpl.class);
	@Override
	public String getCatagory() {
		return "default";
	}
	@Override
	public String getTypeId() {
		return "Team";
	}
	@Override
	public String getTypeName() {
		return ResourceUtil.getString("workflow.branchGroup.6");
	}
	@Override
	public int getOrder() {
		return 0;
	}
	@Override
	public WorkflowOrgnazitionVO findMatchedOrgVo(String preNodeType, String preNodeId,
			Map<String, Object> formDataMap, String baseMasterId) {

		WorkflowOrgnazitionVO vo = new WorkflowOrgnazitionVO();
		V3xOrgTeam team = null;
		try {
			// Long.parseLong throws NumberFormatException for a null or non-numeric id; the catch
			// below logs it, and the method then returns the plain Team result.
			team = orgManager.getTeamById(Long.parseLong(preNodeId));//根据ID获取工作组
		    if(team!=null){
		    	Long depId = team.getDepId();//获得工作组所属部门ID
		    	V3xOrgDepartment department = orgManager.getDepartmentById(depId);//获得部门
		    	// All three conditions must hold to match by department. For example, a team of
		    	// type 2 in existing department 100 yields id "100" typed Department; a team of
		    	// type 1, or one with no department, falls through to the Team result.
		    	if(team.getType() != 1 && depId != null  && null!= department) {//类型不为1且部门存在时按部门匹配
		    		vo.setId(depId.toString());
		        	vo.setRealTypeName(ResourceUtil.getString("workflow.match.log.teamOfDept", department.getName()));
		        	vo.setType(OrgConstants.ORGENT_TYPE.Department);
		        	return vo;
		        }	
		    }
		} catch (Exception e) {
			// The error is logged with an empty message and not rethrown, so the caller always
			// gets a VO.
			log.error("", e);
		}
		// Reached when the team is not found, when the department test fails, or when a lookup
		// throws; preNodeId is returned unchanged as a Team entity.
		vo.setId(preNodeId);
        vo.setType(OrgConstants.ORGENT_TYPE.Team);
        return vo;
	}
	@Override
	public WorkflowNodeUsersMatchResult getMatchedUsers(String partyId,
			Map<String, Object> matchContext) throws BusinessException {
		WorkflowNodeUsersMatchResult result = new WorkflowNodeUsersMatchResult();
        // Starts as an empty string, and every branch below replaces it, so the result always
        // carries some message.
        String matchMsg = "";
        try{
            Long teamId = Long.parseLong(partyId);
            V3xOrgTeam team = orgManager.getTeamById(teamId);
            List<V3xOrgMember> members = null;
            if(null!=team){
                // Members are looked up by the literal type key "Team" and the raw partyId string,
                // not by the parsed Long.
                members = orgManager.getMembersByType("Team", partyId);
                result.setMembers(members);
                matchMsg = ResourceUtil.getString("workflow.match.log.matchRet",WorkflowUtil.getMemberNames(members), getTypeName());
            }
            else{
                // When there is no team, members stays null, nothing is set on the result, and the
                // matchRet2 message is used instead.
                matchMsg = ResourceUtil.getString("workflow.match.log.matchRet2", WorkflowUtil.getMemberNames(members), getTypeName());
            }
        }
        catch(Throwable e){
            matchMsg = ResourceUtil.getString("workflow.match.log.matchError", e.getMessage(), getTypeName());
            log.error(matchMsg, e);
        }
        
        // Runs on the success path and the error path alike.
        result.setNodeOrgType(getTypeName());
        result.setMatchRuleMsg(matchMsg);
        return result;
	}
	
	private OrgManager orgManager;

	public OrgManager getOrgManager() {
		return orgManager;
	}

	public void setOrgManager(OrgManager orgManager) {
		this.orgManager = orgManager;
	}
}
