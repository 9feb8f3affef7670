package com.rentedex.ctp.form.formreport.manager;

import com.rentedex.ctp.common.excel.DataRecord;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.po.template.CtpTemplateCategory;
import com.rentedex.ctp.form.bean.FormBean;
import com.rentedex.ctp.form.bean.FormFieldBean;
import com.rentedex.ctp.form.formreport.bo.FormReportBean;
import com.rentedex.ctp.form.formreport.po.ReportDefinition;
import com.rentedex.ctp.form.formreport.po.ReportSave;
import com.rentedex.ctp.form.formreport.vo.ReportTreeBean;
import com.rentedex.ctp.report.chart.bo.Chart;
import com.rentedex.ctp.report.core.bo.Report;
import com.rentedex.ctp.report.design.po.ReportCfg;

import java.util.List;
import java.util.Map;

/**
 * Read side of form reports: definitions, saved queries (ReportSave), chart data, Excel export and
 * permission checks. The portal sections call checkFormReportAuth with isReadOnly false and treat
 * any exception from it as no access, so throwing hides the section rather than showing an error.
 * In findFormReportBeanByIds the ids string pairs a report id with a ReportSave id. In
 * findReportListByFormType the varargs overload returns the same result as the int form; it exists
 * only to provide a second signature.
 */
public interface FormReportViewManager {
/**
	 * 获取表单报表定义数据(其中包含统计配置)
	 * 
	 * @param params
	 * @return
	 * @throws BusinessException
	 */
	public abstract List<ReportDefinition> findSimpleFormReportDefinition(Map<String, Object> params) throws BusinessException;

	/**
	 * 
	 * @param formId
	 * @return
	 * @throws BusinessException
	 */
	public abstract List<FormReportBean> findFormReportBeanByFormId(long formId) throws BusinessException;

	/**
	 * 
	 * @param ids reportId-reportSaveId
	 * @return
	 * @throws BusinessException
	 */
	public abstract List<FormReportBean> findFormReportBeanByIds(String ids) throws BusinessException;
	
	/**
	 * 返回当前组织的所有表单统计(其中包含统计配置)
	 * 
	 * @param params
	 * @return
	 * @throws BusinessException
	 */
	public abstract List<ReportDefinition> findReportList(Map<String, Object> params) throws BusinessException;

	/**
	 * 根据表单类型返回当前单位统计列表
	 * 包含 综合统计 分类统计
	 * 
	 * @param formType
	 * @return
	 * @throws BusinessException
	 */
	public abstract List<ReportDefinition> findReportListByFormType(int formType, Map<String, Object> params) throws BusinessException;
	/**
	 * 根据表单类型返回当前单位统计列表，该方法的形参，是为了重载而形，方法的返回结果与{@link #findReportListByFormType(int, Map)}的相同
	 * @param params
	 * @param formType
	 * @return
	 * @throws BusinessException
	 */
	public abstract List<ReportDefinition> findReportListByFormType(Map<String, Object> params,Integer ... formType) throws BusinessException;
	/**
	 * 根据表单类型返回当前组织的的所有优化统计业务
	 * 
	 * @param formType
	 * @return
	 * @throws BusinessException
	 */
	public abstract List<ReportSave> findReportSaveListByFormType(int formType, Map<String, Object> params) throws BusinessException;

	/**
	 * 获取表单统计分类列表
	 * 
	 * @param params
	 * @return
	 * @throws BusinessException
	 */
	public abstract List<CtpTemplateCategory> findFormReportTopTemplateCategory(Map<String, Object> params) throws BusinessException;

	/**
	 * 获取表单统计报表数据(其中包含统计配置)
	 * 
	 * @param reportId
	 * @return
	 * @throws BusinessException
	 */
	public abstract ReportCfg getReportCfg(Long reportId) throws BusinessException;

	/**
	 * 获取表单统计报表数据(仅包含统计基本信息)
	 * 
	 * @param reportId
	 * @return
	 * @throws BusinessException
	 */
	public abstract Report getReport(Long reportId) throws BusinessException;

	/**
	 * 获取统计管理树
	 * 
	 * @param params
	 * @return
	 * @throws BusinessException
	 */
	public abstract List<ReportTreeBean> findSingleReportListTree(Map<String, Object> params) throws BusinessException;

	/**
	 * 获取自定义统计列表字段（查询过滤条件中用）
	 * 
	 * @param reportCfg
	 * @return
	 * @throws BusinessException
	 */
	public abstract List<FormFieldBean> findCustomReportListField(ReportCfg reportCfg) throws BusinessException;

	/**
	 * 获取自定义表单统计列表使用的显示名称，并进行国际化处理。
	 * 
	 * @param reportCfg
	 * @param queryFieldsList
	 * @return
	 * @throws BusinessException
	 */
	public abstract Map<String, String> findCustomReportTrueNameField(ReportCfg reportCfg, List<FormFieldBean> queryFieldsList) throws BusinessException;

	/**
	 * 获取表单对象
	 * 
	 * @param reportCfg
	 * @return
	 * @throws BusinessException
	 */
	public abstract FormBean getFormByReportCfg(ReportCfg reportCfg) throws BusinessException;

	/**
	 * 获取表单统计图表预览数据
	 * 
	 * @param drawParams
	 * @return
	 * @throws BusinessException
	 */
	public abstract List<Object> findDrawData(String drawParams) throws BusinessException;

	/**
	 * 获取图形数据集
	 * 
	 * @param drawParams
	 * @return
	 * @throws BusinessException
	 */
	public abstract List<Chart> getDrawData(String drawParams) throws BusinessException;

	/**
	 * 获取导出EXCEL要素数据集
	 * 
	 * @param reportId
	 * @return
	 * @throws BusinessException
	 */
	public abstract DataRecord exportToExcelData(Long reportId) throws BusinessException;

	/**
	 * 检查当前登录人员对表单统计管理是否有权限
	 * 
	 * @param loginUserId
	 * @param reportId
	 * @return
	 * @throws BusinessException
	 */
	public abstract Boolean checkUserReportAuth(Long loginUserId, Long reportId) throws BusinessException;

	/**
	 * 统计权限检查
	 * 
	 * @param userId
	 * @param reportId
	 * @param isReadOnly
	 * @return
	 * @throws BusinessException
	 */
	public abstract Boolean checkFormReportAuth(Long userId, Long reportId, boolean isReadOnly) throws BusinessException;
	
	/**
	 * 根据id获取报表（报表、报表配置）
	 * @param reportId
	 * @param filterMap
	 * @return
	 * @throws BusinessException
	 */
	public abstract Report getReport(Long reportId, Map filterMap) throws BusinessException;
	
	/**
	 * 根据id获取报表定义
	 * 
     * @param reportDefinitionId
     * @return
     * @throws BusinessException
     */
    public abstract ReportDefinition getReportDefinition(Long reportDefinitionId) throws BusinessException;
    /**
     * 根据Id获取报表快照。
     * @param reportSaveId
     * @return
     * @throws BusinessException
     */
    public abstract ReportSave getReportSaveById(Long reportSaveId) throws BusinessException;
    
    /**
     * 更新最近使用报表
     * @param reportId
     * @throws BusinessException
     */
    public void updateRecentReport(Long reportId) throws BusinessException;
    
    /**
	 * 返回当前单位的所有表单统计业务（其中包含统计配置）
	 * 
	 * @return
	 * @throws BusinessException
	 */
	public abstract List<ReportDefinition> findReportOfCurrentAccount() throws BusinessException;
	/**
	 * 根据statevalue列表顺序，返回valueIndex
	 * @param form
	 * @return
	 * @throws BusinessException
	 */
	public List<Integer> findStateValuesInFilter(FormBean form, ReportCfg reportCfg, String filterName) throws BusinessException;
	/**
	 * Unlike the other methods here, this may throw any Exception, not just BusinessException, so
	 * callers must catch broadly.
	 */
	public void toDee(Report report) throws Exception;

}
