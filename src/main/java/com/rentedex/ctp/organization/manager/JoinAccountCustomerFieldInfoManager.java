package com.rentedex.ctp.organization.manager;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.organization.po.JoinAccount;

/**
 * Custom fields of external units. Spring bean: joinAccountCustomerFieldInfoManager.
 */
public interface JoinAccountCustomerFieldInfoManager {

	JoinAccount getByDepartmentId(Long departmentId) throws BusinessException;

}
