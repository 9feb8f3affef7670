/*
 * Declares the operations for report collection, all restricted by the class annotation to the
 * system administrator role: reading and saving task run times, running one or all tasks, reading
 * online data, listing tasks by name, and paging, deleting and running checks over collector logs.
 */
package com.rentedex.ctp.report.collector.manager;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.organization.OrgConstants;
import com.rentedex.ctp.report.collector.vo.CollectorRuntime;
import com.rentedex.ctp.util.FlipInfo;
import com.rentedex.ctp.util.annotation.AjaxAccess;
import com.rentedex.ctp.util.annotation.CheckRoleAccess;

import java.util.List;
import java.util.Map;

/**
 * 报表统计管理<br>
 * 控制（启动/停止/设置)报表统计任务
 * 统计查询
 */
@CheckRoleAccess(roleTypes={OrgConstants.Role_NAME.SystemAdmin})
public interface RptCollectorControlManager {
	
	// loadRuntime and getAllTask are the only methods here without AjaxAccess; every other
	// operation is exposed for Ajax calls.
	List<CollectorRuntime> loadRuntime() throws BusinessException;
	
	@AjaxAccess
	void saveRuntime(Map<String,Map<String,Object>> views) throws BusinessException;

	@AjaxAccess
	void runTask(boolean isAll,String taskName) throws BusinessException;

	@AjaxAccess
	Map<String, Object> loadOnlineData(int rows) throws BusinessException; 
	
	Map<String,RptCollectorTask> getAllTask() throws BusinessException; 
	
	@AjaxAccess
	FlipInfo findCollectorLog( FlipInfo fi, Map<String, Object> params)throws BusinessException;
	
	@AjaxAccess
	Map<String, Object> deleteCollectorLogs(Map<String, Object> params)throws BusinessException;
	
	@AjaxAccess
	Map<String, Object> doQuart(Map<String, Object> params)throws BusinessException;
}
