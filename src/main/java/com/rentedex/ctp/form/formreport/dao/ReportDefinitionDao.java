package com.rentedex.ctp.form.formreport.dao;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.form.formreport.po.ReportDefinition;
import com.rentedex.ctp.util.FlipInfo;

import java.util.List;
import java.util.Map;

/**
 * Data access for report definitions: lookups by id, code, category or save id, paged and filtered
 * lists, saving, and bulk use-flag updates.
 */
public interface ReportDefinitionDao {
	/**
	 * 查询简单表单类别的报表定义信息
	 * @param params
	 * @return
	 * 		List<ReportDefinition>
	 * @throws BusinessException 
	 */
	List<ReportDefinition> findSimpleFormReportDefinition(Map<String, Object> params) throws BusinessException;
	
	/**
	 * 按报表基础信息分页查询
	 * @param flipInfo
	 * @param isSystem
	 * @return
	 * 		List<ReportDefinition>
	 */
	List<ReportDefinition> findReportList(FlipInfo flipInfo, Boolean isSystem);
	
	/**
	 * 按报表基础信息查询
	 * @param params
	 * @return
	 * 		List<ReportDefinition>
	 * @throws BusinessException 
	 */
	List<ReportDefinition> findReportList(Map<String, Object> params) throws BusinessException;

	/**
	 * 根据单位id，查询出单位下所有的ReportDefinition
	 */
	List<ReportDefinition> findAccountFormReportDefinition(Long accountId) throws BusinessException;
	
	/**
	 * 删除报表列表
	 * @param params
	 */
	void deleteReportList(Map<String, Object> params);
	
	/**
	 * 保存报表
	 * @param reportDefinition		报表实体
	 */
	Object save(ReportDefinition reportDefinition);

	/** 保存或修改表单报表 */
	void saveOrUpdate(ReportDefinition reportDefinition);
	
	/**
	 * 查询报表
	 * @param id 报表ID
	 * @return
	 * 		ReportDefinition		报表实体
	 */
	ReportDefinition get(Long id);
	
	List<ReportDefinition> getByCategory(int category);
	
	/**
	 * Returns a raw list whose element type is not fixed by this signature.
	 */
	List getReportTypeByCategory(int category) throws BusinessException ;
	
	/**
	 * Sets the same use flag on the reports of every form id given, in one call.
	 */
	void updateReportUseFlagByFormIds(List<Long> formIds, Boolean useFlag);

	/**
	 * 查询报表树
	 * @param category 报表类别
	 * @param type
	 * @return List<ReportDefinition> 报表树
	 */
	List<ReportDefinition> getReportTree(Integer category, Integer type);

	/**
	 * 获取报表定义
	 *
	 * @param reportCode
	 * @return
	 */
	ReportDefinition getReportDefinition(String reportCode);

	ReportDefinition findReportDefinition(Long id);

	/**
	 * 通过ReportSaveId获取{@link ReportDefinition}
	 * @param reportSaveId
	 * @return
	 */
	ReportDefinition getReportDefinitionByReportSaveId(Long reportSaveId);
}
