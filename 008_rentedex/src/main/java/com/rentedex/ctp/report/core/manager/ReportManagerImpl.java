/*
 * Builds a report from its configuration and a parameter map. The overloads that take a query or
 * chart name copy them into the map and end in getReport(ReportCfg, Map). That method runs
 * preHandle, fetches a DataSet, runs middlePerform, binds config, params and data into a Report,
 * then runs afterCompletion. Both managers come in through setters and must be set before a report
 * is built.
 */
package com.rentedex.ctp.report.core.manager;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.report.bind.manager.ReportBindManager;
import com.rentedex.ctp.report.core.bo.Report;
import com.rentedex.ctp.report.data.bo.DataSet;
import com.rentedex.ctp.report.data.manager.ReportDataManager;
import com.rentedex.ctp.report.design.po.ReportCfg;
import com.rentedex.ctp.util.StringUtil;

import java.util.Map;

import org.apache.commons.logging.Log;

/**
 * 获得报表实例 需要拦截器机制，提供的拦截器 进行回调。
 */
public class ReportManagerImpl implements ReportManager {

	private static final Log LOGGER = CtpLogFactory.getLog(ReportManagerImpl.class);

	private ReportDataManager reportDataManager;

	private ReportBindManager reportBindManager;

	@Override
	public Report getReport(long reportId) throws BusinessException {
		return null;
	}

	@Override
	public Report getReport(ReportCfg reportCfg) throws BusinessException {
		// A null second argument resolves to the two-argument Map overload, so the full pipeline
		// runs with a null parameter map.
		return this.getReport(reportCfg, null);
	}

	@Override
	public Report getReport(ReportCfg reportCfg, Map params, String... chartName) throws BusinessException {
		// The chartName array is passed on as the varargs of the four-argument overload, with an
		// empty query name.
		return this.getReport(reportCfg, params, "", chartName);
	}

	@Override
	public Report getReport(ReportCfg reportCfg, Map params, String queryName, String... chartName) throws BusinessException {
		// Entries are written into the caller's map, so params must be non-null and mutable
		// whenever one is added.
		if(!StringUtil.checkNull(queryName)){
			params.put("queryName", queryName);
		}
		// A chart name is recorded as statementType only when exactly one is given; zero or
		// several add nothing.
		if(chartName.length == 1){
			params.put("statementType", chartName[0]);
		}
		return this.getReport(reportCfg, params);
	}

	@Override
	public Report getReport(ReportCfg reportCfg, Map params) throws BusinessException {
		// The three hooks are empty and protected, so a subclass can intercept before the data
		// fetch, between fetch and binding, and after binding.
		preHandle(reportCfg, params);
		// 获得报表的数据集

		DataSet dataSet = reportDataManager.getData(reportCfg, params);

		middlePerform(reportCfg, params);
		// 执行绑定的操作
		Report report = reportBindManager.bindData(reportCfg, params, dataSet);
		// 后置操作（例如进行数据的回写）
		afterCompletion(reportCfg, params, report);
		return report;
	}

	@Override
	public Report getReport(ReportCfg reportCfg, Map params, String queryName) throws BusinessException {

		return null;
	}

	protected void preHandle(ReportCfg reportCfg, Map params) throws BusinessException {

	}

	protected void middlePerform(ReportCfg reportCfg, Map params) throws BusinessException {

	}

	protected void afterCompletion(ReportCfg reportCfg, Map params, Report report) throws BusinessException {

	}

	public void setReportDataManager(ReportDataManager reportDataManager) {
		this.reportDataManager = reportDataManager;
	}

	public void setReportBindManager(ReportBindManager reportBindManager) {
		this.reportBindManager = reportBindManager;
	}

}
