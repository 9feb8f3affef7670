package com.rentedex.ctp.organization.manager;

import com.rentedex.ctp.common.exceptions.BusinessException;
import java.util.List;

/**
 * Moving a department under another unit. Spring bean: moveDeptManager.
 */
public interface MoveDeptManager {

	List<String[]> moveDept(Long deptId, Long accountId) throws BusinessException;

	List<String> validateMoveDept(Long deptId, Long accountId) throws BusinessException;

}
