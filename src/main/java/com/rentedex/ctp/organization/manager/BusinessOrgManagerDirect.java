package com.rentedex.ctp.organization.manager;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.organization.bo.V3xOrgAccount;
import com.rentedex.ctp.organization.bo.V3xOrgMember;
import java.util.List;
import java.util.Set;

/**
 * Business organisations (units of type business) and what a member may reach in them. Spring bean:
 * businessOrgManagerDirect.
 */
public interface BusinessOrgManagerDirect {

	List<V3xOrgAccount> getAccessBusiness(Long memberId, Long accountId) throws BusinessException;

	Set<Long> getAccessBusinessMember(Long memberId, Long businessId) throws BusinessException;

	List<V3xOrgMember> getMembersByDepartment(Long deptId, boolean firstLayer) throws BusinessException;

}
