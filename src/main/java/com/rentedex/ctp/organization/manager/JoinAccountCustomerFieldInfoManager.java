package com.rentedex.ctp.organization.manager;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.organization.po.JoinAccount;
import java.lang.reflect.Method;

/**
 * Custom fields of external units. Spring bean: joinAccountCustomerFieldInfoManager.
 */
public interface JoinAccountCustomerFieldInfoManager {

	/** The getter of JoinAccount for the custom field column. */
	Method getGetMethod(String columnName);

	JoinAccount getByDepartmentId(Long departmentId) throws BusinessException;

}
