package com.rentedex.ctp.organization.manager;

import com.rentedex.ctp.common.exceptions.BusinessException;
import java.util.HashMap;

/**
 * Department details for the administration pages. Spring bean: departmentManager.
 */
public interface DepartmentManager {

	HashMap viewDept(Long id) throws BusinessException;

}
