/*
 * Resolves the members that fill a workflow role for a starting user by delegating to the injected
 * WorkflowApiManager. Both collaborators arrive through setters.
 */
package com.rentedex.ctp.common.template.manager;

import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.organization.bo.V3xOrgMember;
import com.rentedex.ctp.organization.manager.OrgManager;
import com.rentedex.ctp.workflow.wapi.WorkflowApiManager;

import java.util.List;

import org.apache.commons.logging.Log;

public class TemplateInsManagerImpl implements TemplateInsManager {
	
	private OrgManager orgManager;
	private WorkflowApiManager wapi;         

	public OrgManager getOrgManager() {
		return orgManager;
	}

	public void setOrgManager(OrgManager orgManager) {
		this.orgManager = orgManager;
	}
	
	private static final Log LOG = CtpLogFactory.getLog(TemplateInsManagerImpl.class);

	/**
	 * Returns the list from wapi.getMembersByRoleId unchanged for the role id and starting user.
	 * setWapi must have been called first.
	 */
	@Override 
	public List<V3xOrgMember> parseNodeMembers(String roleId,
			Long startUserId) {
		List<V3xOrgMember> members = wapi.getMembersByRoleId(roleId, startUserId);
		
		return members;
	}

	public WorkflowApiManager getWapi() {
		return wapi;
	}

	public void setWapi(WorkflowApiManager wapi) {
		this.wapi = wapi;
	}
	
		
}
