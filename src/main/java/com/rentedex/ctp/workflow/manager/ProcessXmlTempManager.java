package com.rentedex.ctp.workflow.manager;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.workflow.po.ProcessXmlTemp;

/**
 * Ids go in as strings when saving, with count and caseId also strings, but are read back through
 * a Long tempId.
 */
public interface ProcessXmlTempManager {

	/**
	 * Kept apart from startJobToClearProcessXml, so initialising does not itself say the clearing
	 * job is running.
	 */
	public void init();
	
	/**
	 * 启动清除流程模板的任务
	 */
	public void startJobToClearProcessXml();
	
	/**
	 * 保存流程模板
	 * @param templeteId
	 * @param xml
	 * @param count
	 * @param userId
	 * @param caseId
	 * @return
	 * @throws BusinessException
	 */
	public ProcessXmlTemp saveProcessXmlTemp(String templeteId, String xml, String count,
			String userId, String caseId) throws BusinessException ;
	
	/**
	 * 得到流程模板
	 * @param tempId
	 * @return
	 * @throws BusinessException
	 */
	public ProcessXmlTemp getProcessXmlTemp(Long tempId) throws BusinessException;
	
	/**
	 * 清除所有
	 * @throws BusinessException
	 */
	public void deleteAll() throws BusinessException;
}
