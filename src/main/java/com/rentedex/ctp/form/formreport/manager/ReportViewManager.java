/*
 * Declares read access to report definitions. It can list them by query parameters, load one
 * definition as a ReportCfg through its XML form, and turn the list into a two-level tree for
 * display under a single fixed root node.
 */
package com.rentedex.ctp.form.formreport.manager;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.form.formreport.po.ReportDefinition;
import com.rentedex.ctp.form.formreport.vo.ReportTreeBean;
import com.rentedex.ctp.report.design.po.ReportCfg;

import java.util.List;
import java.util.Map;

public interface ReportViewManager {
   
	/**
     * 查询出报表列表信息
     * @param map
     * @return List<ReportDefinition>
     * @throws BusinessException
     */
	public List<ReportDefinition> findReportList(Map<String, Object> map) throws BusinessException;
	
	/**
     * 获取单个报表的统计定义信息(XML格式)
     * @param reportId
     * @return ReportCfg
     * @throws BusinessException
     */
	ReportCfg getReportCfg(Long reportId) throws BusinessException;
	
	/**
	 * 查询列表成树
	 */
	List<ReportTreeBean> findReportListTree(Map<String,Object> params) throws BusinessException;
}
