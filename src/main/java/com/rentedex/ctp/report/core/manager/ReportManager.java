package com.rentedex.ctp.report.core.manager;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.report.core.bo.Report;
import com.rentedex.ctp.report.design.po.ReportCfg;

import java.util.Map;

/**
 * 获得一个报表对象的入口
 *
 */
public interface ReportManager {
	
	/**
	 * 通过报表ID获得一个报表对象
	 * @param reportId
	 * @return
	 * @throws BusinessException
	 */
	public Report getReport(long reportId) throws BusinessException;
	
	/**
	 * 根据报表配置信息获得一个报表对象
	 * @param reportCfg
	 * @return
	 */
	public Report getReport(ReportCfg reportCfg) throws BusinessException;
	
	/**
	 * 根据报表配置信息，参数等信息获得一个报表对象
	 * @param reportCfg
	 * @param params
	 * @return
	 * @throws BusinessException
	 */
	public Report getReport(ReportCfg reportCfg, Map params) throws BusinessException;
	
	/**
	 * 根据报表配置信息，参数等信息，指标名称（支持可选参数）获得一个报表对象
	 * @param reportCfg
	 * @param params
	 * @param chartName
	 * @return
	 * @throws BusinessException
	 */
	public Report getReport(ReportCfg reportCfg, Map params, String... chartName) throws BusinessException;
	
	/**
	 * 根据报表配置信息，参数等信息，查询名称获得一个报表对象
	 * @param reportCfg
	 * @param params
	 * @param queryName
	 * @return
	 * @throws BusinessException
	 */
	public Report getReport(ReportCfg reportCfg, Map params, String queryName)throws BusinessException;
	
	/**
	 * 根据报表配置信息，参数等信息，查询名称，指标名称（支持可选参数）获得一个报表对象
	 * @param reportCfg
	 * @param map
	 * @param queryName
	 * @param chartName
	 * @return
	 * @throws BusinessException
	 */
	public Report getReport(ReportCfg reportCfg, Map map, String queryName, String... chartName)throws BusinessException;
}
