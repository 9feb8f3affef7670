package com.rentedex.ctp.form.formreport.manager;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.form.formreport.po.ReportSave;
import com.rentedex.ctp.util.annotation.AjaxAccess;

import java.util.List;
import java.util.Map;

/**
 * Saved statistics queries. Deletion is logical: a deleted row stays stored with a delete flag,
 * and getReportSave hides it by returning null. Callers must therefore null-check the result
 * before use.
 */
public interface ReportSaveManager {

	/**
	 * 保存我的统计查询
	 * @param reportSave 
	 * @throws BusinessException
	 */
	public Object saveReportSave(ReportSave reportSave) throws BusinessException;

	/**
	 * 更新我的统计查询
	 * @param reportSave 
	 * @throws BusinessException
	 */
	public void saveOrUpdateReportSave(ReportSave reportSave) throws BusinessException;

	/**
	 * 根据id获取未删除的统计查询，不存在或已删除时返回null
	 * @param id
	 * @return
	 * @throws BusinessException
	 */
	public ReportSave getReportSave(Long id) throws BusinessException;
	
	/**
	 * 根据条件查询我报表表
	 * @param params
	 * @return
	 */
	public List<ReportSave> getMemberReporSaveAll(Map params);

	/**
	 * 逻辑删除我的统计查询
	 * @param myQueryId
	 */
	@AjaxAccess
	public void deleteMyQuery(Long myQueryId);

	/**
	 * 根据报表ID（reportDefinitionId）删除所有报表（ReportSave）
	 * 
	 * @param reportId
	 */
	public void deleteReportIdAll(Long reportId);

	/**
	 * 根据条件判断报表是否存在，存在返回true
	 * @param params
	 * @return
	 * @throws BusinessException
	 */
	@AjaxAccess
	public boolean existsMyReport(Map params) throws BusinessException ;
	
	
}
