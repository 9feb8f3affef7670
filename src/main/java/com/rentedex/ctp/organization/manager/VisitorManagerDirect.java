package com.rentedex.ctp.organization.manager;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.organization.bo.OrganizationMessage;
import com.rentedex.ctp.organization.bo.V3xOrgVisitor;

/**
 * Visitors (guests registered by a unit). Spring bean: visitorManagerDirect.
 */
public interface VisitorManagerDirect {

	OrganizationMessage addVisitor(V3xOrgVisitor visitor) throws BusinessException;

	OrganizationMessage updateVisitor(V3xOrgVisitor visitor) throws BusinessException;

}
