package com.rentedex.ctp.report.access.manager;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.report.core.bo.Report;

/**
 * Access checks for reports. The one-argument isAccess takes no member id; the two-argument form
 * names the member to check.
 */
public interface AccessManager {
	
	/**
	 * 是否具有访问 报表 权限
	 * @param reportId
	 * @return
	 * @throws BusinessException
	 */
	public boolean isAccess(long reportId) throws BusinessException;
	
	/**
	 * 是否具有访问 报表 权限
	 * @param reportId
	 * @param memberId 员工id
	 * @return
	 * @throws BusinessException
	 */
	public boolean isAccess(long reportId, long memberId) throws BusinessException;
	
	
	void filterDataBySystemPlugin(final Report bo) throws BusinessException;

}
