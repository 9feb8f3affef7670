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
 * 描述表单统计相关操作
 */
public interface FormReportViewManager {

    /**
     * 根据当前登录帐号以及查询类型获取报表列表
     * @param param
     * @return List<ReportDefinition>
     */
    public List<ReportDefinition> findSimpleFormReportDefinition(Map<String, Object> param) throws BusinessException;

    /**
     * 根据帐号ID获取报表列表,不分页
     * @param accountId
     * @return List<ReportDefinition>
     */
    public List<ReportDefinition> findAccountFormReportDefinition(Long accountId) throws BusinessException;

    /**
     * 取得表单主表关联的统计表
     * @param formId
     * @return
     * @throws BusinessException
     */
    public List<FormReportBean> findFormReportBeanByFormId(long formId) throws BusinessException;

    /**
     * The ids arrive as one string rather than a list. How they are separated is left to the
     * implementation.
     */
    public List<FormReportBean> findFormReportBeanByIds(String reportIds) throws BusinessException;

    /**
     * 获取报表列表
     * @param param
     * @return List<ReportDefinition>
     */
    List<ReportDefinition> findReportList(Map<String, Object> param) throws BusinessException;

    /**
     * 获取表单类的查询报表
     * @param param
     * @param formType
     * @return List<ReportDefinition>
     */
    public List<ReportDefinition> findReportListByFormType(int formType, Map<String, Object> param) throws BusinessException;

    /**
     * Several form types at once, unlike the int overload. The map comes first because a varargs
     * parameter must be last. Passing no types gives an empty array, not null.
     */
    public List<ReportDefinition> findReportListByFormType(Map<String, Object> param, Integer... formTypes) throws BusinessException;

    /**
     * 获取帐号下表单查询条件列表
     * @param formType
     * @param param
     * @return List<ReportSave>
     */
    public List<ReportSave> findReportSaveListByFormType(int formType, Map<String, Object> param) throws BusinessException;

    /**
     * 获取表单开发模板
     * @param param
     * @return List<CtpTemplateCategory>
     */
    public List<CtpTemplateCategory> findFormReportTopTemplateCategory(Map<String, Object> param) throws BusinessException;

    /**
     * 根据表单统计配置获取表对应的xml配置信息
     * @param reportId 报表ID
     * @return
     */
    public ReportCfg getReportCfg(Long reportId) throws BusinessException;

    /**
     * 报表
     * @param reportId
     * @return
     */
    public Report getReport(Long reportId) throws BusinessException;

    /**
     * 根据当前登录人获取报表列表
     * @return
     **/
    public List<ReportTreeBean> findSingleReportListTree(Map<String, Object> param) throws BusinessException;

    /**
     * 根据表单统计配置获取表的字段
     * @param reportCfg 表单统计配置
     * @return List<FormFieldBean>
     * @throws BusinessException
     */
    public List<FormFieldBean> findCustomReportListField(ReportCfg reportCfg) throws BusinessException;

    /**
     * 根据表单统计配置获取表的字段真实名称
     * @param reportCfg 表单统计配置
     * @return
     * @throws BusinessException
     */
    public Map<String, String> findCustomReportTrueNameField(ReportCfg reportCfg, List<FormFieldBean> fieldList) throws BusinessException;

    /**
     * 根据表单统计配置获取表单实体
     * @param reportCfg 表单统计配置
     * @return FormBean
     * @throws BusinessException
     */
    public FormBean getFormByReportCfg(ReportCfg reportCfg) throws BusinessException;

    /**
     * 根据报表编号运行报表
     * @param params
     * @return List<Object>
     * @throws BusinessException
     */
    public List<Object> findDrawData(String params) throws BusinessException;

    /**
     * 根据报表编号运行报表
     * @param params
     * @return List<Chart>
     * @throws BusinessException
     */
    public List<Chart> getDrawData(String params) throws BusinessException;

    /**
     * 根据统计编号导出excel
     */
    public DataRecord exportToExcelData(Long reportId) throws BusinessException;

    /**
     * 判断当前用户对表单是否有查询赋权
     * @param formId
     * @param isRecord
     * @return Boolean
     * @throws BusinessException
     */
    public Boolean checkFormReportAuth(Long userId, Long formId, boolean isRecord) throws BusinessException;

    /**
     * Overload of getReport(Long) that also takes a print map. The map is raw, so its keys and
     * values are not checked at compile time.
     */
    public Report getReport(Long reportId, Map printMap) throws BusinessException;


    /**
     * 取得当前编辑(或查看)的统计文件,从缓存中取得(表单)
     * @param params(reportId)
     */
    ReportDefinition getReportDefinition(Long reportId) throws BusinessException;

    /**
     * 根据统计查询条件ID取得统计查询条件数据对象
     * @param reportSaveId 统计查询条件ID
     */
    ReportSave getReportSaveById(Long reportSaveId) throws BusinessException;
    
    /**
     * 更新最新统计使用
     * @param reportId
     * @throws BusinessException
     */
    public void updateRecentReport(Long reportId) throws BusinessException ;
    
    /**
     * 跳转到反控页面
     **/    
    public void toDee(Report report) throws Exception;
    
    /**
	 * 根据报表的ID,获取关联项目
	 * @param reportId
	 * @return
	 */
	public Map<String,Object> getAssociationReport(Long reportId ,Map<String,Object> params) throws BusinessException ;
	
	/**
	 * Takes no account id; unlike findAccountFormReportDefinition, the account must come from the
	 * current context.
	 */
	public List<ReportDefinition> findReportOfCurrentAccount() throws BusinessException ;
}
