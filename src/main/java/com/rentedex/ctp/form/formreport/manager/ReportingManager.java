package com.rentedex.ctp.form.formreport.manager;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.form.bean.FormFieldBean;
import com.rentedex.ctp.form.formreport.vo.FormListBean;
import com.rentedex.ctp.form.formreport.vo.ReportBean;
import com.rentedex.ctp.report.design.po.ReportCfg;
import com.rentedex.ctp.util.FlipInfo;

import java.util.List;
import java.util.Map;

/**
 * Report design operations. The JSON conversions come in pairs: bean to params and back, and
 * ReportCfg to params and back. findFormList is overloaded. The FlipInfo variant lists forms page
 * by page from params, and the Long[] variant adds forms by id to the import list. doFirstEdit
 * prepares the parameters for opening an existing report for editing.
 */
public interface ReportingManager {
	/**
	 * 报表list列表
	 * @param flipInfo
	 * @param params
	 * @return
	 * @throws BusinessException
	 */
	FlipInfo findReportList(FlipInfo flipInfo, Map params) throws BusinessException;
	
	/**
	 * 删除多个报表
	 * @param reportIds
	 * @return
	 * @throws BusinessException
	 */
	String deleteReport(String[] reportIds) throws BusinessException;
	
	/**
	 * 表单list列表
	 * @param flipInfo
	 * @param params
	 * @return
	 * @throws BusinessException
	 */
	FlipInfo findFormList(FlipInfo flipInfo, Map params) throws BusinessException;
	
	/**
	 * 往导入表单列表中添加表单
	 * @param formIds
	 * @return
	 * @throws BusinessException
	 */
	List<FormListBean> findFormList(Long[] formIds) throws BusinessException;
	
	/**
	 * 查询某个表单所有字段
	 * @param formId
	 * @return
	 * @throws BusinessException
	 */
	List<FormFieldBean> findFormFields(String formId) throws BusinessException;
	
	/**
	 * 将json格式的字符串转化为bean对象
	 * @param params
	 * @return
	 * @throws BusinessException
	 */
	ReportBean transJsonParamsToBean(Map params) throws BusinessException;
	
	/**
	 * 保存修改
	 * @param bean
	 * @throws BusinessException
	 */
	void saveReportBean(ReportBean bean) throws BusinessException;
	
	/**
	 * 获得报表对象
	 * @param reportId
	 * @return
	 * @throws BusinessException
	 */
	ReportBean getReportBeanById(Long reportId) throws BusinessException;
	
	/**
	 * 将bean对象转化为json格式字符串
	 * @param bean
	 * @return
	 * @throws BusinessException
	 */
	Map transBeanToJsonParams(ReportBean bean) throws BusinessException;
	
	/**
	 * 将json格式字符串转化为ReportCfg对象
	 * @param params
	 * @return
	 * @throws BusinessException
	 */
	ReportCfg transJsonParamsToReportCfg(Map params) throws BusinessException;
	
	/**
	 *  将ReportCfg对象转化为json格式字符串
	 * @param cfg
	 * @return
	 * @throws BusinessException
	 */
	Map transReportCfgToJsonParams(ReportCfg cfg) throws BusinessException;
	
	/**
	 * 报表编辑初始化参数
	 * @param reportId
	 * @return
	 */
	Map doFirstEdit(Long reportId) throws BusinessException;
}
