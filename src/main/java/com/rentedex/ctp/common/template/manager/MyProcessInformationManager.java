package com.rentedex.ctp.common.template.manager;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.util.FlipInfo;

import java.util.Map;

/**
 * Counts per category and paged template lists for the work of the current user: items to handle,
 * handled on behalf, informed, supervised and RACI-related. Workflow and template ids cross this
 * interface as Strings, and each find method takes a FlipInfo for paging.
 */
public interface MyProcessInformationManager {
	/**
	 * 各分类的个数
	 */
	public Map<String,Integer> allTypeCount() throws BusinessException;

	/**
	 * 根据分类，得到各类型总条数
	 * @param flag
	 * @return
	 */
	public String processAuthorityCountByType(String flag);

	/**
	 * 根据流程id得到模板id
	 * @param workFlowId
	 * @return
	 * @throws BusinessException
	 */
	public String getTemplateIdByWorkflowId(String workFlowId)throws BusinessException;

	/**
	 * 我待处理的
	 * @param flipInfo
	 * @param conditions
	 * @return
	 */
	public FlipInfo findTemplateMeDeal(FlipInfo flipInfo,
			Map<String, String> conditions)throws BusinessException;

	/**
	 * 我代处理的
	 * @param flipInfo
	 * @param conditions
	 * @return
	 */
	public FlipInfo findTemplateMeAudit(FlipInfo flipInfo,
			Map<String, String> conditions)throws BusinessException;

	/**
	 * 我知会的
	 * @param flipInfo
	 * @param conditions
	 * @return
	 */
	public FlipInfo findTemplateInformMe(FlipInfo flipInfo,
			Map<String, String> conditions)throws BusinessException;

	/**
	 * 我督办的
	 * @param flipInfo
	 * @param conditions
	 * @return
	 */
	public FlipInfo findTemplateInMeSupervise(FlipInfo flipInfo,
			Map<String, String> conditions)throws BusinessException;

	/**
	 * RACI 相关的
	 * @param flipInfo
	 * @param conditions
	 * @return
	 */
	public FlipInfo findTemplateRACIMe(FlipInfo flipInfo,
			Map<String, String> conditions)throws BusinessException;

	}
