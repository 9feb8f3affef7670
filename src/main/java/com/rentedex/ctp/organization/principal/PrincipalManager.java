package com.rentedex.ctp.organization.principal;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.organization.bo.OrganizationMessage;
import com.rentedex.ctp.organization.bo.V3xOrgPrincipal;

/**
 * Login names and passwords of members. Spring bean: principalManager.
 */
public interface PrincipalManager {

	boolean isExist(String loginName) throws BusinessException;

	OrganizationMessage update(V3xOrgPrincipal principal) throws BusinessException;

}
