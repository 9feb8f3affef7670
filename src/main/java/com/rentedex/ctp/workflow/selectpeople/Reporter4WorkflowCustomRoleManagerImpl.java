/*
 * Resolves workflow participants for a custom reporter role. For each listed member, or for the
 * current node user when the node type is a department, it looks up that person's reporter through
 * OrgManager and collects the valid ones. getRoleName and getRoleText identify the role and give
 * its localized label. orgManager must be injected through its setter before getMatcherMember
 * runs.
 */
package com.rentedex.ctp.workflow.selectpeople;

import com.rentedex.ctp.common.i18n.ResourceBundleUtil;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.organization.bo.V3xOrgMember;
import com.rentedex.ctp.organization.manager.OrgManager;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.workflow.wapi.WorkflowCustomRoleManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;

public class Reporter4WorkflowCustomRoleManagerImpl implements WorkflowCustomRoleManager {

	private static final Log	log = CtpLogFactory.getLog(SelectPeoplePanel4NodeImpl.class);
	
	private static final String ReciprocalRoleReporter = "ReciprocalRoleReporter";

	private OrgManager orgManager;



    public void setOrgManager(OrgManager orgManager) {
        this.orgManager = orgManager;
    }

    @Override
	public List<V3xOrgMember> getMatcherMember(String nodeMemberId, String nodeMemberType, Long accountId,
			boolean up, String startAccountId, String senderId, String currentNodeUserId,
			Map<String, Object> data) {

		// A blank id string returns this empty list, while a run that finds no reporters returns
		// null, so callers must handle both.
		List<V3xOrgMember> memberList = new ArrayList<V3xOrgMember>();
		if(Strings.isBlank(nodeMemberId)){
			return memberList;
		}
		// Ids are comma-separated; for example "101,102" with type Member looks up the reporters
		// of members 101 and 102.
		String[] nodeId=nodeMemberId.split(",");
		for(int i=0;i<nodeId.length;i++){
			try {
				V3xOrgMember currentMember = null;
				if("Member".equalsIgnoreCase(nodeMemberType)){
					currentMember = orgManager.getMemberById(Long.valueOf(nodeId[i]));
				}else if("Department".equalsIgnoreCase(nodeMemberType)){
					// The department branch ignores nodeId[i] and resolves the current node user,
					// so a list of three ids adds that user's reporter three times.
					if(null != currentNodeUserId && !"".equals(currentNodeUserId)){
						currentMember = orgManager.getMemberById(Long.valueOf(currentNodeUserId));
					}
				}
				if(null != currentMember){
					Long reporterId = currentMember.getReporter();
					// A null or -1 reporter id means the member is skipped.
					if(null != reporterId && reporterId != -1){
						V3xOrgMember reporterMember = orgManager.getMemberById(reporterId);
						if(reporterMember.isValid()){
							memberList.add(reporterMember);
						}
					}
				}
			} catch (Exception e) {
				// Any failure for one id, such as a non-numeric id in Long.valueOf, is logged and
				// only that id is skipped.
				log.error("", e);
			}
		}
		if(memberList.size()==0){
			return null;
		}else{
			return memberList;
		}
	}

	@Override
	public String getRoleName() {
		return ReciprocalRoleReporter;
	}

	@Override
	public String getRoleText() {
		return ResourceBundleUtil.getString("com.rentedex.v3x.organization.resources.i18n.OrganizationResources", "member.report2");
	}

}
