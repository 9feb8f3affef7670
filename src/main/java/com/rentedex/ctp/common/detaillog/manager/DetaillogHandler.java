package com.rentedex.ctp.common.detaillog.manager;

import com.rentedex.ctp.common.ModuleType;
import com.rentedex.ctp.common.exceptions.BusinessException;

/**
 * 
 * <p>Title: 流程监控</p>
 */
public interface DetaillogHandler {
	/**
	 * 业务处理器类型(各个业务的 ModuleType)
	 * @return
	 */
	public ModuleType getModuleType();
	
	/**
	 * 待应用资源名称
	 * @return
	 */
	public String getAppName();
		
	/**
	 * 获得应用的AccountId
	 * @param processId
	 * @return
	 * @throws BusinessException 
	 */
	public long getFlowPermAccountId(long processId) throws BusinessException;
}
