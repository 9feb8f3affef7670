package com.rentedex.ctp.organization.manager;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.organization.OrgConstants;
import com.rentedex.ctp.organization.bo.V3xOrgAccount;
import com.rentedex.ctp.organization.bo.V3xOrgMember;
import com.rentedex.ctp.organization.bo.V3xOrgRelationship;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Business organisations (Spring bean businessOrgManagerDirect): accounts whose members and
 * administrators are given by Member_Role relations with the business organisation role
 * (OrgConstants.BUSINESS_ORGANIZATION_ROLE_ID, objective0Id the business).
 */
public class BusinessOrgManagerDirectImpl implements BusinessOrgManagerDirect {

	private OrgManager orgManager;

	public void setOrgManager(OrgManager orgManager) {
		this.orgManager = orgManager;
	}

	private List<V3xOrgRelationship> businessRelations(Long businessId) throws BusinessException {
		EnumMap<OrgConstants.RelationshipObjectiveName, Object> o = new EnumMap<OrgConstants.RelationshipObjectiveName, Object>(
				OrgConstants.RelationshipObjectiveName.class);
		o.put(OrgConstants.RelationshipObjectiveName.objective0Id, businessId);
		o.put(OrgConstants.RelationshipObjectiveName.objective1Id, OrgConstants.BUSINESS_ORGANIZATION_ROLE_ID);
		return orgManager.getV3xOrgRelationship(OrgConstants.RelationshipType.Member_Role, null, null, o);
	}

	/** The businesses of the account (all when null) in which the member is named. */
	public List<V3xOrgAccount> getAccessBusiness(Long memberId, Long accountId) throws BusinessException {
		List<V3xOrgAccount> result = new ArrayList<V3xOrgAccount>();
		for (V3xOrgRelationship r : businessRelations(null)) {
			V3xOrgAccount business = orgManager.getAccountById(r.getObjective0Id());
			if (business != null && business.isValid() && !result.contains(business)
					&& (accountId == null || accountId.equals(business.getSuperior()) || accountId.equals(business.getId()))
					&& getAccessBusinessMember(memberId, business.getId()).contains(memberId)) {
				result.add(business);
			}
		}
		return result;
	}

	/** Ids of the members named in the business (members directly or through their departments, ...). */
	public Set<Long> getAccessBusinessMember(Long memberId, Long businessId) throws BusinessException {
		Set<Long> ids = new LinkedHashSet<Long>();
		for (V3xOrgRelationship r : businessRelations(businessId)) {
			for (V3xOrgMember m : orgManager.getMembersByType(r.getObjective5Id() == null ? "Member" : r.getObjective5Id(), r.getSourceId())) {
				ids.add(m.getId());
			}
		}
		return ids;
	}

	public List<V3xOrgMember> getMembersByDepartment(Long deptId, boolean firstLayer) throws BusinessException {
		return orgManager.getMembersByDepartment(deptId, firstLayer);
	}
}
