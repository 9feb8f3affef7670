package com.rentedex.ctp.form.formreport.dao;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.form.formreport.po.ReportDefinition;
import com.rentedex.ctp.util.FlipInfo;

import java.util.List;
import java.util.Map;

/**
 * Data access for ReportDefinition. Records are soft-deleted through deleteFlag and are not
 * removed.
 */
public interface ReportDefinitionDao {

	/**
	 * 查询报告列表
	 * @param fi
	 * @param deleteFlag 是否包含已删除的数据
	 * @return
	 */
	public List<ReportDefinition> findReportList(FlipInfo fi, Boolean deleteFlag);
	
	/**
	 * The map may be changed in place: keys removed, values converted, and name wrapped in %.
	 */
	public List<ReportDefinition> findReportList(Map<String, Object> params) throws BusinessException;

	/**
	 * Expects the keys updateUser, updateDate and id, where id is a collection of report ids.
	 */
	public void deleteReportList(Map<String, Object> nameParameters);

	public Object save(ReportDefinition po);

	/**
	 * 查询表单统计分类
	 * @param params
	 * @return
	 * @throws BusinessException
	 */
	public List<ReportDefinition> findSimpleFormReportDefinition(Map<String, Object> params) throws BusinessException;

	/**
	 * 根据单位id，查询出单位下所有的ReportDefinition
	 * @param accountId
	 * @return
	 * @throws BusinessException
	 */
	public List<ReportDefinition> findAccountFormReportDefinition(Long accountId) throws BusinessException;

	public void saveOrUpdate(ReportDefinition po);

	public ReportDefinition get(Long id);

	/**
	 * 根据报告类型查询报告列表
	 * @param category 报告类型，1、2、3对应一级、二级、三级分类
	 * @return
	 */
	public List<ReportDefinition> getByCategory(int category);

	/**
	 * Accepts category 1, 2, 3 or 21. Any other value throws BusinessException.
	 */
	List getReportTypeByCategory(int category) throws BusinessException;

	/**
	 * 更新对应表单id的统计的启用/停用状态
	 * @param formIds 表单ids
	 * @param enable 是否启用，true：启用，false：停用
	 */
	public void updateReportUseFlagByFormIds(List<Long> formIds, Boolean enable);

	/**
	 * 根据分类设置，查询对应的数据报表
	 * @param categoryId 分类编号
	 * @param category 报告类型：2表示二级分类设置，3表示三级分类设置
	 * @return
	 */
	public List<ReportDefinition> getReportTree(Integer categoryId,Integer category);

	/**
	 * Returns the first match, or null. Names are not filtered by deleteFlag.
	 */
	public ReportDefinition getReportDefinition(String reportName);
	
	public ReportDefinition findReportDefinition(Long reportId);
	
	public ReportDefinition getReportDefinitionByReportSaveId(Long reportSaveId);
}
