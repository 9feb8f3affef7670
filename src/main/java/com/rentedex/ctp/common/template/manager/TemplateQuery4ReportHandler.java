package com.rentedex.ctp.common.template.manager;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.po.template.CtpTemplate;

import java.util.List;

/**
 * DCM报表的查询时使用，每个模块都需要实现
 * 
 *
 */
public interface TemplateQuery4ReportHandler {

	/**
	 * 
	 * @param memberId
	 * @param accountId
	 * @param templateModuleType
	 * @return
	 */
	public List<Long> findAuthorizedTemplateId(Long memberId,Long accountId,Integer templateModuleType) throws BusinessException;

	/**
	 * 
	 * @param memberId
	 * @param accountId
	 * @param templateModuleType
	 * @return
	 */
	public List<CtpTemplate> findAuthorizedTemplate(Long memberId,Long accountId,Integer templateModuleType) throws BusinessException;
}
