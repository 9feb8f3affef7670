/*
 * Produces a report by fetching data and binding it. The parameterised overloads end in
 * getReport(cfg, params). That method calls preHandle, then reportDataManager.getData, then
 * middlePerform, then reportBindManager.bindData, and finally afterCompletion, always in this
 * order. The three hooks are empty and meant to be overridden, and they can reshape params before
 * fetching or binding. Both managers must be injected through their setters before any report is
 * built.
 */
package com.rentedex.ctp.report.core.manager;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.report.bind.manager.ReportBindManager;
import com.rentedex.ctp.report.core.bo.Report;
import com.rentedex.ctp.report.data.bo.DataSet;
import com.rentedex.ctp.report.data.manager.ReportDataManager;
import com.rentedex.ctp.report.design.po.ReportCfg;
import com.rentedex.ctp.util.StringUtil;

import java.util.Map;

import org.apache.log4j.Logger;

/**
 * 报表管理器:取数据后绑定生成报表对象.
 */
public class ReportManagerImpl implements ReportManager {
	private static final Logger LOGGER = Logger.getLogger(ReportManagerImpl.class);
	/** 报表数据管理器 */
	private ReportDataManager reportDataManager;

	/** 报表渲染管理器 */
	private ReportBindManager reportBindManager;
	/**
	 * @see ReportManager#getReport(long)
	 */
	@Override
	public Report getReport(long reportId) throws BusinessException {
		return null;
	}

	/**
	 * @see ReportManager#getReport(ReportCfg)
	 */
	@Override
	public Report getReport(ReportCfg reportCfg) throws BusinessException{
		// Resolves to the two-argument overload with null params, since that is the exact
		// fixed-arity match.
		return getReport(reportCfg, null);
	}

	/**
	 * @see ReportManager#getReport(ReportCfg, Map, String...)
	 */
	@Override
	public Report getReport(ReportCfg reportCfg, Map params, String... chartName) throws BusinessException{
		// Passes the chart names on as an array to the four-argument overload, with an empty query
		// name.
		return getReport(reportCfg, params, "", chartName);
	}

	@Override
	public Report getReport(ReportCfg reportCfg, Map params,String queryName,String... chartName) throws BusinessException {
		// Writes into the caller's map, so params must be non-null whenever a query name or a
		// single chart name is given.
		if(!StringUtil.checkNull(queryName)){
			params.put("queryName", queryName);
		}
		// Only exactly one chart name is recorded as statementType. Zero or several names leave
		// params unchanged.
		if(chartName.length==1){
			params.put("statementType", chartName[0]);
		}
		return getReport(reportCfg, params);
	}
	
	/**
	 * @see ReportManager#getReport(ReportCfg, Map)
	 */
	@Override
	public Report getReport(ReportCfg reportCfg, Map params)throws BusinessException {
		preHandle(reportCfg, params);
		// A BusinessException thrown here stops the chain, so neither later hook nor binding runs.
		DataSet dataSet = reportDataManager.getData(reportCfg, params);
		middlePerform(reportCfg, params);
		Report report = reportBindManager.bindData(reportCfg,params,dataSet);
		afterCompletion(reportCfg, params, report);
		return report;
	}

	/**
	 * @see ReportManager#getReport(ReportCfg, Map, String)
	 */
	@Override
	public Report getReport(ReportCfg reportCfg, Map params, String queryName)throws BusinessException {
		return null;
	}
    
	/**
	 * 前置操作,默认没有任何处理,供子类处理.
	 * @param reportCfg
	 * @param params
	 */
	protected void preHandle(ReportCfg reportCfg, Map params) throws BusinessException{
	}
	
	/**
	 * 渲染前中间操作,默认没有任何处理,供子类处理.
	 * @param reportCfg
	 * @param params
	 */
	protected void middlePerform(ReportCfg reportCfg, Map params) throws BusinessException{
	}
	

	/**
	 * 渲染后操作,默认没有任何处理,供子类处理.
	 * @param report
	 */
	protected void afterCompletion(ReportCfg reportCfg, Map params, Report report) throws BusinessException{
	}

	public void setReportDataManager(ReportDataManager reportDataManager) {
		this.reportDataManager = reportDataManager;
	}

	public void setReportBindManager(ReportBindManager reportBindManager) {
		this.reportBindManager = reportBindManager;
	}
	
}
